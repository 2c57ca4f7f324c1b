/*
 * Gives read-only access to a prebuilt SQLite database of regions and schools that ships in the
 * app's assets. initDBManager must be called before the query methods. It copies the asset to the
 * app's database path when no file is there yet, opens that file read-only and caches the handle,
 * so later calls return the same SQLiteDatabase. queryCitys and querySchool take that handle,
 * query the city or school table ordered by id, and turn each row into a City or School bean.
 */
package brisaro.primary.school.com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.com.bean.City;
import brisaro.primary.school.com.bean.School;

/**
 * Opens the region and school database shipped in assets/school.db, copying it into the app's
 * databases folder the first time.
 */
public class DBManager {

    /**
     * The same name is used for the asset and for the file under the app's databases folder.
     */
    private static final String DB_NAME = "school.db";
    private Context context;
    /**
     * This is null until initDBManager succeeds. After that, every call returns this handle
     * without checking the file again.
     */
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    /**
     * The copy lands in /data/data/packageName/databases, which is where getDatabasePath points.
     * SchoolDbHelper calls this before every query, so the opened database is kept and reused.
     */
    public SQLiteDatabase initDBManager(String packageName) {
        if (database != null) {
            return database;
        }
        File dbFile = context.getDatabasePath(DB_NAME);
        // The copy happens only when no file exists. A file that is already present is opened as
        // it is and is never refreshed from the asset.
        if (!dbFile.exists()) {
            // getDatabasePath only builds the path, so the databases folder may not exist yet on a
            // fresh install.
            dbFile.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open(DB_NAME);
                FileOutputStream out = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                int count;
                // The asset is copied in 8192-byte chunks, and only count bytes are written each
                // time. For example, a 20000-byte asset is written as 8192, 8192 and then 3616
                // bytes.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                // The IOException is wrapped in an unchecked exception that names the package, so
                // callers need no throws clause. The database field stays null.
                throw new RuntimeException("cannot copy " + DB_NAME + " for " + packageName, e);
            }
        }
        // Because the database is opened read-only, any insert or update through the returned
        // handle throws.
        database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }

    public List<City> queryCitys(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs) {
        List<City> citys = new ArrayList<>();
        // columns must be null (meaning all columns) or must include every column read below.
        // getColumnIndex gives -1 for a column that was not selected.
        Cursor cursor = db.query("city", columns, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            citys.add(new City(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("parentid")),
                    cursor.getInt(cursor.getColumnIndex("level")),
                    cursor.getString(cursor.getColumnIndex("first")),
                    cursor.getInt(cursor.getColumnIndex("ismunicipality")),
                    cursor.getInt(cursor.getColumnIndex("hasschool"))));
        }
        // A query that matches no rows returns an empty list, never null.
        cursor.close();
        return citys;
    }

    public List<School> querySchool(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs) {
        List<School> schools = new ArrayList<>();
        // The same pattern applies to the school table. The column list must cover the eleven
        // fields that are mapped into School.
        Cursor cursor = db.query("school", columns, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            schools.add(new School(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("schoolname")),
                    cursor.getInt(cursor.getColumnIndex("city_id")),
                    cursor.getInt(cursor.getColumnIndex("school_type")),
                    cursor.getString(cursor.getColumnIndex("first_py")),
                    cursor.getString(cursor.getColumnIndex("py")),
                    cursor.getInt(cursor.getColumnIndex("county_id")),
                    cursor.getInt(cursor.getColumnIndex("province_id")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    cursor.getInt(cursor.getColumnIndex("sctype")),
                    cursor.getInt(cursor.getColumnIndex("user_define"))));
        }
        cursor.close();
        return schools;
    }
}
