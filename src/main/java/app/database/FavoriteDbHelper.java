/*
 * Stores favourite cards in a single SQLite table and reads them back. addFavorite first asks
 * countByUrl whether the card's caption is already stored and inserts a row only if it is not,
 * removeByUrl deletes by that same column, and getAllFavorites rebuilds CardInfo objects by column
 * position. Each write method opens the database and closes it before returning, so calls run one
 * after another rather than sharing a connection. Any change of version drops and recreates the
 * table, discarding all saved rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import c.c.a.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * favourite.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "TattooIdeas";

    private static final String TABLE_FAVORITE = "tattoo";

    // Table column names
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_LINK = "link";
    /**
     * This column holds the card's caption, not its url; countByUrl and removeByUrl match on it,
     * so the caption serves as the duplicate key.
     */
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DOWNLOADS = "downloads";


    public FavoriteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Adds a favourite unless one with the same url is already stored
    public void addFavorite(CardInfo cardInfo) {

        // The caption is the value checked, matching what is written to COLUMN_URL below.
        // countByUrl closes the database it opened, so a fresh writable handle is fetched next.
        if(countByUrl(cardInfo.getCaption())==0) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_CATEGORY, cardInfo.getSubtitle()); // category type
            values.put(COLUMN_NAME, cardInfo.getName());
            values.put(COLUMN_LINK, cardInfo.getUrl()); // Tattoo Link
            values.put(COLUMN_URL,  cardInfo.getCaption());
            values.put(COLUMN_DOWNLOADS,  cardInfo.getThumbUrl());

            // Inserting Row
            db.insert(TABLE_FAVORITE, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection


        }else {
            Log.e("Fav Existance", "Already Exist");
        }

    }

    /**
     * Returns how many rows hold the given value in the url column, or 0 when none do. The value
     * is bound as a query parameter, and String.valueOf turns a null argument into the text
     * "null", which is then matched literally.
     */
    public int countByUrl(String url) {

        int count = 0;
        String countQuery = "select count(*) from "+TABLE_FAVORITE+" WHERE url=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor=null;
        try {
            cursor = db.rawQuery(countQuery, new String[]{String.valueOf(url)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return count;
    }

    /**
     * Deletes every row whose url column equals the argument, so any duplicates go together;
     * nothing happens when no row matches.
     */
    public void removeByUrl(String url) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_FAVORITE+" WHERE "+COLUMN_URL+"=?", new Object[]{String.valueOf(url)});
        db.close();
    }

    // Getting all favourites
    public List<CardInfo> getAllFavorites() {
        List<CardInfo> favorites = new ArrayList<CardInfo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CardInfo cardInfo = new CardInfo();
                // Indexes follow the column order in onCreate: 0 is id (not read), 1 category, 2
                // name, 3 link, 4 url, 5 downloads. Adding or reordering columns there shifts
                // these.
                cardInfo.subtitle = cursor.getString(1);
                cardInfo.name = cursor.getString(2);
                cardInfo.url = cursor.getString(3);
                cardInfo.caption = cursor.getString(4);
                cardInfo.thumbUrl = cursor.getString(5);
                // Adding favourite to list
                favorites.add(cardInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return favorites;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the indexes read in getAllFavorites. id is INTEGER PRIMARY KEY,
        // so SQLite assigns it on insert when it is left out.
        String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_CATEGORY + " TEXT,"
                + COLUMN_NAME + " TEXT," + COLUMN_LINK + " TEXT," + COLUMN_URL + " TEXT,"
                + COLUMN_DOWNLOADS + " TEXT"+ ")";
        Log.d("Tag==",CREATE_FAVORITE_TABLE);
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);

        // Create tables again
        onCreate(db);
    }
}
