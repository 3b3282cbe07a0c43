/*
 * Opens a local SQLite database through Android's SQLiteOpenHelper and defines five tables:
 * industries, skills, my_skills, rating and timeline. The constructor builds every CREATE and DROP
 * statement into instance fields. The framework calls onCreate to run the CREATE strings when the
 * database file is first made. It calls onUpgrade when DATABASE_VERSION rises, and that method
 * drops every table and recreates it, so all stored rows are lost on an upgrade. getDatabase opens
 * one writable connection on first use and caches it for later calls.
 */
package com.dorrevia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which discards
     * all data.
     */
    static int DATABASE_VERSION = 1;
    static String DATABASE_NAME = "heroskill.db";

    /**
     * These are filled in the constructor, which finishes before the framework can call onCreate
     * or onUpgrade, so they are set by the time they are used.
     */
    String SQL_CREATE_INDUSTRIES_TABLE, SQL_CREATE_SKILLS_TABLE, SQL_CREATE_RATING_TABLE, SQL_CREATE_TIMELINE_TABLE, SQL_CREATE_MY_SKILLS_TABLE;
    String SQL_DELETE_INDUSTRIES_TABLE, SQL_DELETE_SKILLS_TABLE, SQL_DELETE_MY_SKILLS_TABLE, SQL_DELETE_RATING_TABLE, SQL_DELETE_TIMELINE_TABLE;

    private SQLiteDatabase db;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        String TEXT_TYPE = " TEXT";
        String INTEGER_TYPE = " INTEGER";
        String COMMA_SEP = ",";
        String UNIQUE = "UNIQUE";

        // ON CONFLICT IGNORE means an insert whose server_id already exists is skipped silently
        // instead of failing. The same rule applies to SkillName in skills and to SkillId in
        // my_skills.
        SQL_CREATE_INDUSTRIES_TABLE = "CREATE TABLE " + "industries" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_id" + INTEGER_TYPE + COMMA_SEP +
                "name" + TEXT_TYPE + COMMA_SEP +
                UNIQUE + "(" + "server_id" + ") ON CONFLICT IGNORE" + " )";

        SQL_CREATE_SKILLS_TABLE = "CREATE TABLE " + "skills" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SkillName" + TEXT_TYPE + COMMA_SEP +
                "Server_ID" + INTEGER_TYPE + COMMA_SEP +
                UNIQUE + "(" + "SkillName" + ") ON CONFLICT IGNORE" + " )";

        SQL_CREATE_MY_SKILLS_TABLE = "CREATE TABLE " + "my_skills" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SkillId" + INTEGER_TYPE + COMMA_SEP +
				"is_Synced" + INTEGER_TYPE + COMMA_SEP +
                UNIQUE + "(" + "SkillId" + ") ON CONFLICT IGNORE" + " )";

        // Unlike the three tables above, rating and timeline declare no UNIQUE constraint, so
        // duplicate rows are kept.
        SQL_CREATE_RATING_TABLE = "CREATE TABLE " + "rating" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "connectionId" + INTEGER_TYPE + COMMA_SEP +
                "skillId" + INTEGER_TYPE + COMMA_SEP +
                "ZeroHero" + INTEGER_TYPE + COMMA_SEP +
                "Comments" + TEXT_TYPE + COMMA_SEP +
				"isSynced" + INTEGER_TYPE + ")";

        SQL_CREATE_TIMELINE_TABLE = "CREATE TABLE " + "timeline" + " (" +
				"_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_id" + INTEGER_TYPE + COMMA_SEP +
                "type" + INTEGER_TYPE + COMMA_SEP +
                "timestamp" + INTEGER_TYPE + COMMA_SEP +
                "data" + TEXT_TYPE + COMMA_SEP +
				"is_read" + INTEGER_TYPE + ")";

        SQL_DELETE_INDUSTRIES_TABLE = "DROP TABLE IF EXISTS " + "industries";

        SQL_DELETE_SKILLS_TABLE = "DROP TABLE IF EXISTS " + "skills";

        SQL_DELETE_MY_SKILLS_TABLE = "DROP TABLE IF EXISTS " + "my_skills";

        SQL_DELETE_RATING_TABLE = "DROP TABLE IF EXISTS " + "rating";

        SQL_DELETE_TIMELINE_TABLE = "DROP TABLE IF EXISTS " + "timeline";
    }

    /**
     * The first call opens the database with getWritableDatabase, which may trigger onCreate or
     * onUpgrade; later calls return the cached instance.
     */
    public SQLiteDatabase getDatabase() {
        if (db == null) {
            db = this.getWritableDatabase();
        }

        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_INDUSTRIES_TABLE);
        db.execSQL(SQL_CREATE_SKILLS_TABLE);
        db.execSQL(SQL_CREATE_MY_SKILLS_TABLE);
        db.execSQL(SQL_CREATE_RATING_TABLE);
        db.execSQL(SQL_CREATE_TIMELINE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps these drops from failing when a table is missing, and with no foreign
        // keys declared, the drop order does not matter.
        db.execSQL(SQL_DELETE_INDUSTRIES_TABLE);
        db.execSQL(SQL_DELETE_SKILLS_TABLE);
        db.execSQL(SQL_DELETE_MY_SKILLS_TABLE);
        db.execSQL(SQL_DELETE_RATING_TABLE);
        db.execSQL(SQL_DELETE_TIMELINE_TABLE);

        // Recreates the same empty schema after the drops.
        onCreate(db);
    }
}
