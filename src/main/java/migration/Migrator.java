package migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Applies migrations to one database whose tbl_Stories table already exists.
 */
public class Migrator {
    private final SQLiteDatabase db;

    public Migrator(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Gives the step that adds the stories of that version, new and not yet marked favorite or
     * read.
     */
    public Runnable prepare(Migrations migration) {
        return () -> {
            for (String[] story : migration.stories) {
                db.execSQL("INSERT INTO tbl_Stories (Label, ContentTEXT, IsFavorite, IsReading) "
                        + "VALUES (?, ?, 0, 0)", story);
            }
        };
    }
}
