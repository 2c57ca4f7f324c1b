package brisaro.primary.school.com.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import brisaro.primary.school.com.bean.ResourseBean;

/**
 * Cache for resource detail JSON, kept in the resourcedetail table of the Polyv download database.
 */
public class ResourceDetailDataBase {
    static ResourceDetailDataBase resourceDetailDataBase;
    static SQLiteDatabase db;


    Gson gson=new Gson();
    /**
     * The helper is fetched with a null context, so it must already have been created with a real
     * context. db is static and is reopened here when it is null or was closed.
     */
    public static ResourceDetailDataBase getInstance() {
        if (resourceDetailDataBase == null) {
            resourceDetailDataBase = new ResourceDetailDataBase();
        }
        if(db==null||!db.isOpen()) {
            PolyvDownloadSQLiteHelper dbHelper = PolyvDownloadSQLiteHelper.getInstance(null);
            db=dbHelper.getWritableDatabase();
        }
        return resourceDetailDataBase;
    }


    /**
     * The row id is the resource type and meta id joined as text, e.g. type 3 and meta 12 give
     * "312". "or IGNORE" keeps the first detail stored for an id.
     */
    public void insert(int res_type, int meta_id, int lesson_id,String detail) {
        String sql = "insert or IGNORE into resourcedetail(id,lesson_id,detail) values(?,?,?)";
        db.execSQL(sql, new Object[]{res_type+""+meta_id, lesson_id, detail});
    }


    /**
     * Ignores its argument and closes the shared db; the next getInstance reopens it.
     */
    public void update(Object object) {

        db.close();
    }


    /**
     * Returns "" when no row matches. The id is built the same way as in insert. If several rows
     * match, the last one read wins.
     */
    public String selecter(ResourseBean resourseBean) {
        String sql = "select * from resourcedetail where id = ?";
        Cursor cursor = null;
        String  detail="";
        try {
            cursor = db.rawQuery(sql, new String[]{resourseBean.getMeta_info().getRes_type()+""+resourseBean.getMeta_info().getMeta_id()});
            while (cursor.moveToNext()) {
                detail= cursor.getString(cursor.getColumnIndex("detail"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    public void closeDB() {
        if(db!=null&&db.isOpen()){
            db.close();
        }
    }
}
