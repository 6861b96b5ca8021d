/*
 * Builds an older Stories.db by hand. It creates tbl_Stories, fills it with the V1 to V3 migration
 * rows through Migrator, marks story 4 read and sets the schema version to 3. Opening it through
 * StoryDatabase must then give twelve stories, keep story 4's read flag and place the later
 * stories after the existing ones.
 */
package com.talvelia.ag.storiesislamic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import migration.Migrations;
import migration.Migrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryDatabaseTest {
    @Test
    public void upgradeFromAnOlderVersionAddsOnlyTheLaterVersionsRows() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("Stories.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE tbl_Stories (Id INTEGER PRIMARY KEY AUTOINCREMENT, Label TEXT,"
                + " ContentTEXT TEXT, IsFavorite INTEGER, IsReading INTEGER)");
        Migrator migrator = new Migrator(old);
        for (Migrations version : new Migrations[]{Migrations.V1, Migrations.V2, Migrations.V3}) {
            migrator.prepare(version).run();
        }
        old.execSQL("Update tbl_Stories set IsReading = 1 where Id = 4");
        old.setVersion(3);
        old.close();

        List<?> stories = new StoryDatabase(app).queryStories("");
        assertEquals(12, stories.size());
        StoryItem kept = (StoryItem) stories.get(3);
        assertEquals("قصة نبي الله يوسف", kept.getLabel());
        // The upgrade keeps existing rows and their flags rather than rebuilding the table. Index
        // 3 holds story 4.
        assertEquals(1, kept.getIsReading());
        assertEquals("قصة الهجرة النبوية", ((StoryItem) stories.get(5)).getLabel());
        assertEquals("قصة إبراهيم والنار", ((StoryItem) stories.get(11)).getLabel());
    }
}
