/*
 * Looks up provinces, cities and schools by building a column list and a parameterised parentid or
 * county_id filter and passing them to DBManager. getInstance must run first, since each query
 * builds DBManager lazily from the stored context and asks it for the database by package name
 * before querying.
 */
package brisaro.primary.school.com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import brisaro.primary.school.com.bean.City;
import brisaro.primary.school.com.bean.School;

/**
 * Reads cities and schools through DBManager. Each call stores the application context of the
 * context passed, so no page is kept.
 */
public class SchoolDbHelper {

    private static SchoolDbHelper instance;
    DBManager dbManager;
    /**
     * Static and replaced on every getInstance call; DBManager is built only from whichever value
     * is present at the first query.
     */
    private static  Context context;
    public static SchoolDbHelper getInstance(Context context1) {
        if (instance == null) {
            instance = new SchoolDbHelper();
        }
        context=context1.getApplicationContext();
        return instance;
    }

    public List<City> getCityProvinces(){
        if(dbManager==null){
            dbManager=new DBManager(context);
        }
        // initDBManager runs on every call, and the database it returns is what the query reads.
        SQLiteDatabase sqLiteDatabase=dbManager.initDBManager(context.getPackageName());
        String[] coumns={"id","name","parentid","level","first","ismunicipality","hasschool"};
        String selection=" parentid=?";
        // Provinces are the rows whose parentid is 1.
        String[] selectionArgs={"1"};
        return dbManager.queryCitys(sqLiteDatabase,coumns,selection,selectionArgs);
    }

    public List<City> getCityByProId(int parId){
        if(dbManager==null){
            dbManager=new DBManager(context);
        }
        SQLiteDatabase sqLiteDatabase=dbManager.initDBManager(context.getPackageName());
        String[] coumns={"id","name","parentid","level","first","ismunicipality","hasschool"};
        String selection=" parentid=?";
        // The id is passed as a string bind argument, so 5 becomes "5" and is never spliced into
        // the SQL text.
        String[] selectionArgs={parId+""};
        return dbManager.queryCitys(sqLiteDatabase,coumns,selection,selectionArgs);
    }

    public List<School> getSchoolByCountyId(int contryId){

        if(dbManager==null){
            dbManager=new DBManager(context);
        }
        SQLiteDatabase sqLiteDatabase=dbManager.initDBManager(context.getPackageName());
        String[] coumns={"id","schoolname","city_id","school_type","first_py","py","county_id","province_id","status","sctype","user_define"};
        String selection=" county_id=?";
        String[] selectionArgs={contryId+""};
        return dbManager.querySchool(sqLiteDatabase,coumns,selection,selectionArgs);
    }

}
