/*
 * Keeps per-user highscores and settings in a local SQLite database managed by SQLiteOpenHelper.
 * The current user is a static field shared by every instance and starts as DEFAULT_USER, which
 * stands for no logged-in user; highscore reads and writes use it, while getAllHighscores takes a
 * user explicitly. Settings are matched on settingId alone. Writes first query for an existing
 * row, then update or insert. setCurrentUser links the parts: for a real user it records login
 * settings, then merges the default user's highscores into that user's, keeping the higher score
 * for each level.
 */
package telritro.telritro.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Persistence extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 7;

    // Database Name
    private static final String DATABASE_NAME = "persistency";
    /**
     * Sentinel user name meaning nobody is logged in; scores saved before a login are stored under
     * it.
     */
    public static final String DEFAULT_USER = "sdfjasidhfasdfasdf4asd4f6a4f6a5s45as4f5a4sdf654asdf4as6";

    /**
     * Static, so the chosen user is shared by all Persistence instances for the life of the
     * process.
     */
    private static String currentUser = DEFAULT_USER;

    public Persistence(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    //creating the tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The composite key allows one highscore row per level and user.
        String CREATE_HIGHSCORE_TABLE = "CREATE TABLE highscores (" +
                "levelId INTEGER, " +
                "user TEXT, " +
                "highscore INTEGER, " +
                "PRIMARY KEY (levelId, user))";
        db.execSQL(CREATE_HIGHSCORE_TABLE);

        // Rows carry a user column, but the setting queries below match on settingId only, and
        // setSetting leaves user unset.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE settings (" +
                "settingId TEXT, " +
                "user TEXT, " +
                "numericValue INTEGER, " +
                "stringValue TEXT, " +
                "PRIMARY KEY (settingId, user))";
        db.execSQL(CREATE_SETTINGS_TABLE);
    }

    //dropping the tables to create new ones
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop old tables
        db.execSQL("DROP TABLE IF EXISTS settings");
        // Raising DATABASE_VERSION therefore discards all stored highscores and settings before
        // onCreate rebuilds empty tables.
        db.execSQL("DROP TABLE IF EXISTS highscores");


        // Create tables again
        onCreate(db);
    }

    /**
     * Stores the value for the current user as given, without comparing it to the stored one. A
     * query first decides between update and insert, since the row may not exist yet.
     */
    public void setHighscore(int levelId, int highscore) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("highscore", highscore);

        String selectQuery = "SELECT highscore FROM highscores WHERE levelId = " + levelId + " AND user = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {currentUser});
        if (cursor.moveToFirst()) {
            db.update("highscores", values, "levelId = ? AND user = ?",new String[] {Integer.toString(levelId), currentUser});
        }
        else {
            // A new row needs its key columns, which the update path only matches in its WHERE
            // clause.
            values.put("user", currentUser);
            values.put("levelId", levelId);
            db.insert("highscores", null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns the current user's stored score for the level, and throws LevelDoesNotExist when
     * that user has no row for it.
     */
    public int getHighscore(int levelId) throws LevelDoesNotExist {
        SQLiteDatabase db = this.getWritableDatabase();
        int highscore;

        String selectQuery = "SELECT highscore FROM highscores WHERE levelId = " + levelId + " AND user = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {currentUser});
        if (cursor.moveToFirst()) {
            highscore = cursor.getInt(0);
            cursor.close();
            return highscore;
        }
        else {
            cursor.close();
            throw new LevelDoesNotExist();
        }

    }

    /**
     * Row holder for getAllHighscores. As a non-static inner class, each instance is tied to a
     * Persistence object.
     */
    public class Highscore {
        public int levelId;
        public int highscore;
        Highscore(int levelId, int highscore) {
            this.levelId = levelId;
            this.highscore = highscore;
        }
    }

    /**
     * Reads every level's score for the given user, who need not be currentUser. It returns an
     * empty list when there are none.
     */
    public List<Highscore> getAllHighscores(String user) {
        List<Highscore> highscores = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT levelId, highscore FROM highscores WHERE user = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[] {user});
        if (cursor.moveToFirst()) {
            do {
                Highscore hs = new Highscore(cursor.getInt(0),cursor.getInt(1));
                highscores.add(hs);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return highscores;
    }

    public class LevelDoesNotExist extends Exception {

    }

    public class SettingDoesNotExist extends Exception {

    }

    /**
     * Returns numericValue from the first row with this settingId, whatever its user. It throws
     * SettingDoesNotExist when there is none, which Settings uses to fall back to defaults.
     */
    public int getNumberSetting(String settingId) throws SettingDoesNotExist {
        SQLiteDatabase db = this.getWritableDatabase();
        int setting;

        String selectQuery = "SELECT numericValue FROM settings WHERE settingId = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {settingId});
        if (cursor.moveToFirst()) {
            setting = cursor.getInt(0);
        }
        else {
            cursor.close();
            throw new SettingDoesNotExist();
        }
        cursor.close();
        return setting;
    }

    /**
     * Same lookup as getNumberSetting, but returns the stringValue column.
     */
    public String getStringSettings(String settingId) throws SettingDoesNotExist {
        SQLiteDatabase db = this.getWritableDatabase();
        String setting;

        String selectQuery = "SELECT stringValue FROM settings WHERE settingId = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {settingId});
        if (cursor.moveToFirst()) {
            setting = cursor.getString(0);
        }
        else {
            cursor.close();
            throw new SettingDoesNotExist();
        }
        cursor.close();
        return setting;
    }

    /**
     * Both columns are written every time, so saving a number with "" also overwrites any stored
     * string.
     */
    public void setSetting(String settingId, int numericValue, String stringValue) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("numericValue", numericValue);
        values.put("stringValue", stringValue);

        String selectQuery = "SELECT numericValue FROM settings WHERE settingId = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {settingId});
        if (cursor.moveToFirst()) {
            db.update("settings", values, "settingId = ?",new String[] {settingId});
        }
        else {
            values.put("settingId", settingId);
            db.insert("settings", null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * True once setCurrentUser has been given any name other than DEFAULT_USER.
     */
    public Boolean hasCurrentUser() {
        return !DEFAULT_USER.equals(currentUser);
    }

    /**
     * Sets the shared user first, so the merge below targets it. For a real user, each
     * default-user highscore is moved over: the user's row is inserted if missing or replaced if
     * lower. For example, default 500 and user 400 on a level leave the user with 500, while
     * default 300 and user 400 leave 400.
     */
    public void setCurrentUser(String email) {
        currentUser = email;
        if (!email.equals(DEFAULT_USER)) {
            this.setSetting("lastConnectedUser",0, email);
            this.setSetting("login", 0, "yes");

            // move the highscores of the default user over to the logged in user, keeping the best ones
            List<Highscore> defaultHighscores = this.getAllHighscores(DEFAULT_USER);
            // Read before any change, so comparisons use the user's scores from before the merge.
            List<Highscore> userHighscores = this.getAllHighscores(currentUser);
            if (defaultHighscores.size() > 0) {
                SQLiteDatabase db = this.getWritableDatabase();
                for (Highscore h : defaultHighscores) {
                    // The default row is removed in every case, so after the merge the default
                    // user has no highscores.
                    db.delete("highscores", "levelId=? AND user=?", new String[] { Integer.toString(h.levelId), DEFAULT_USER});
                    Boolean match = false;
                    for (Highscore currH : userHighscores) {
                        if (currH.levelId == h.levelId) {
                            match = true;
                            if (currH.highscore < h.highscore) {
                                ContentValues values = new ContentValues();
                                // Replacing is done as a delete followed by an insert of the full
                                // row.
                                db.delete("highscores", "levelId=? AND user=?", new String[] {Integer.toString(h.levelId), currentUser});
                                values.put("highscore", h.highscore);
                                values.put("levelId", h.levelId);
                                values.put("user", currentUser);
                                db.insert("highscores", null, values);

                            }
                        }
                    }
                    // The user has no score for this level, so the default score is copied as it
                    // is.
                    if (!match) {
                        ContentValues values = new ContentValues();
                        values.put("highscore", h.highscore);
                        values.put("levelId", h.levelId);
                        values.put("user", currentUser);
                        db.insert("highscores", null, values);
                    }
                }
                db.close();
            }
        }
    }
}
