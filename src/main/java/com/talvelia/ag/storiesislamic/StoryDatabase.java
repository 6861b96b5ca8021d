/*
 * Opens the Stories.db SQLite database at schema version 10 and runs Migrator steps against it. On
 * first creation it builds the stories table and applies every migration, and on upgrade it
 * applies only the steps past the old version. queryStories runs a select whose condition the
 * caller extends and maps each row into a StoryItem, while execSql runs any statement on the
 * writable database.
 */
package com.talvelia.ag.storiesislamic;

import migration.Migrations;
import migration.Migrator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class StoryDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Stories.db";
    /**
     * Versions above 10 have no case in onUpgrade and no step in onCreate, so raising this number
     * alone runs no migration.
     */
    private static final int DATABASE_VERSION = 10;
    /**
     * Set in onCreate or onUpgrade and bound to the database passed to whichever of them runs
     * first on this helper.
     */
    private Migrator migrator;

    StoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS tbl_Stories (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Label TEXT," +
                "ContentTEXT TEXT," +
                "IsFavorite INTEGER," +
                "IsReading INTEGER);";

        db.execSQL(createTableQuery);
        migrator = new Migrator(db);
        // Unlike onUpgrade, which has no case for V1, creation applies V1 first and then each
        // later step in version order.
        migrator.prepare(Migrations.V1).run();
        migrator.prepare(Migrations.V2).run();
        migrator.prepare(Migrations.V3).run();
        migrator.prepare(Migrations.V4).run();
        migrator.prepare(Migrations.V5).run();
        migrator.prepare(Migrations.V6).run();
        migrator.prepare(Migrations.V7).run();
        migrator.prepare(Migrations.V8).run();
        migrator.prepare(Migrations.V9).run();
        migrator.prepare(Migrations.V10).run();
    }

    // The caller's fragment is appended to the WHERE clause as is
    ArrayList queryStories(String searchQuery) {
        ArrayList stories = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();


        // The 1=1 lets the fragment begin with AND or ORDER BY, for example " AND IsFavorite = 1".
        // An empty fragment selects every row.
        String query = "Select * From tbl_Stories Where 1=1 " + searchQuery;

        Cursor cursor = db.rawQuery(query, null);
        // On an empty result isAfterLast is already true, so the loop never runs and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int labelIndex = cursor.getColumnIndex("Label");
            int contentIndex = cursor.getColumnIndex("ContentTEXT");
            int idIndex = cursor.getColumnIndex("Id");
            int isFavoriteIndex = cursor.getColumnIndex("IsFavorite");
            int isReadingIndex = cursor.getColumnIndex("IsReading");

            String label = cursor.getString(labelIndex);
            String content = cursor.getString(contentIndex);
            int isFavorite = cursor.getInt(isFavoriteIndex);
            int id = cursor.getInt(idIndex);
            int isReading = cursor.getInt(isReadingIndex);

            StoryItem story = new StoryItem(id, label, content, isFavorite, isReading);
            stories.add(story);
            cursor.moveToNext();
        }
        cursor.close();
        return stories;
    }

    void execSql(String query){
        // Opening the writable handle can itself trigger onCreate or onUpgrade on first use.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) return;

        // Reuses the migrator made by onCreate on this helper, or else binds a new one to the
        // given db.
        if (migrator == null) {
            migrator = new Migrator(db);
        }

        // Steps one version at a time so no migration is skipped. For example, going from 7 to 10
        // runs V8, V9 and V10 in that order.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    migrator.prepare(Migrations.V2).run();
                    break;
                case 3:
                    migrator.prepare(Migrations.V3).run();
                    break;
                case 4:
                    migrator.prepare(Migrations.V4).run();
                    break;
                case 5:
                    migrator.prepare(Migrations.V5).run();
                    break;
                case 6:
                    migrator.prepare(Migrations.V6).run();
                    break;
                case 7:
                    migrator.prepare(Migrations.V7).run();
                    break;
                case 8:
                    migrator.prepare(Migrations.V8).run();
                    break;
                case 9:
                    migrator.prepare(Migrations.V9).run();
                    break;
                case 10:
                    migrator.prepare(Migrations.V10).run();
                    break;
            }
        }
    }


}
