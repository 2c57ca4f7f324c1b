/*
 * Keeps an on-device SQLite store of a course catalogue and its download queue behind one shared
 * helper obtained through getInstance. Catalogue rows form a chain of book, grade, chapter and
 * lesson, with lesson resources, resource details and teaching plans hanging off the lesson, and
 * each link is held in an id column that the getters filter on. Grades, chapters and lessons also
 * come back ordered by the_index. Download rows are keyed by resourceid and change status from
 * 'false' to 'true' when a finish method runs, which also posts a lesson event through
 * EventBusUtils once the reported percent equals total. Every insert here uses OR IGNORE, so
 * saving an existing key leaves the stored row unchanged, and every query closes its cursor in a
 * finally block.
 */
package brisaro.primary.school.com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import brisaro.primary.school.com.bean.ChaptersBean;
import brisaro.primary.school.com.bean.GradesBean;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.SysBookBean;
import brisaro.primary.school.com.bean.TeacherPlanBean;
import brisaro.primary.school.com.util.EventBusUtils;

/**
 * As a SQLiteOpenHelper subclass, the tables are built by onCreate the first time a database
 * handle is opened on a fresh file, and onUpgrade runs when VERSION is higher than the version
 * stored in that file.
 */
public class PolyvDownloadSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Shared helper, null until the first getInstance call creates it; afterwards every caller
     * gets this same object and therefore the same underlying database connection.
     */
    private static PolyvDownloadSQLiteHelper sqLiteHelper = null;

    /**
     * Double-checked creation: the outer null test avoids taking the class lock once the helper
     * exists, and the inner test stops two threads that both saw null from each building a helper.
     * The application context is wrapped so the long-lived singleton does not keep a short-lived
     * context such as an Activity reachable.
     */
    public static PolyvDownloadSQLiteHelper getInstance(Context context) {
        if (sqLiteHelper == null) {
            synchronized (PolyvDownloadSQLiteHelper.class) {
                if (sqLiteHelper == null)
                    sqLiteHelper = new PolyvDownloadSQLiteHelper(context.getApplicationContext(), DATABASENAME, null, VERSION);
            }
        }
        return sqLiteHelper;
    }

    /**
     * File name of the database inside the app's private database directory; changing it starts an
     * empty store and abandons the old file.
     */
    private static final String DATABASENAME = "downloadlist.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already hold
     * version 1.
     */
    private static final int VERSION = 1;

    /**
     * Protected so that outside this package and its subclasses the helper is obtained through
     * getInstance rather than constructed directly.
     */
    protected PolyvDownloadSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // resourceid is the only primary key, so at most one queue row exists per resource and a
        // second insert for it is ignored. percent and total start at 0 and type at 0 when not
        // supplied. status is free text that later queries compare against the strings 'true' and
        // 'false', so a null status matches neither.
        String downloadListSql = "create table if not exists downloadlist(" +
                "uid varchar(30)," +
                "type int default 0, " +
                "status varchar(10),"+
                "bannerUrl varchar(150),"+
                "lessionsid int, "+
                "vid varchar(300),"+
                "title varchar(100)," +
                "duration varchar(20)," +
                "filename varchar(100),"+
                "filesize int," +
                "bitrate int," +
                "percent int default 0," +
                "total int default 0," +
                "resourceid  int,"+
                "primary key (resourceid)"+")";
        db.execSQL(downloadListSql);

        // The key is (id, name), so the same id stored with a different name becomes a second row;
        // getBookInfo then returns whichever of them the cursor yields last.
        String book_sql = "create table if not exists book(id int,name varchar(30),thumb varchar(200),brief varchar(200),ver int ,primary key (id,name))";
        db.execSQL(book_sql);

        // book_id ties a grade to its book, and the_index gives the display order used by
        // getGradesByBookId.
        String grade_sql = "create table if not exists grade(id int,name varchar(30),thumb varchar(200),brief varchar(200),book_id int,the_index int,primary key (id, name))";
        db.execSQL(grade_sql);

        // grade_id ties a chapter to its grade for reading, while book_id is stored so deleteGrade
        // can remove every chapter of a book in one statement.
        String chapter_sql = "create table if not exists chapter(id int,name varchar(30),thumb varchar(200),brief varchar(200),grade_id int,the_index int,book_id int, primary key(id,name))";
        db.execSQL(chapter_sql);

        // Keyed by id alone. teacherplan_id is written as -1 by insertLesson and replaced later by
        // updatePlan.
        String lessons_sql="create table if not exists lesson(id int,name varchar(30),thumb varchar(200),brief varchar(200),res_ver int,res_count int,chapter_id int,book_id int,the_index int,teacherplan_id int,primary key(id))";
        db.execSQL(lessons_sql);

        // Flattens a resource and its nested meta_info object into one row: meatinfo_id and the
        // columns from res_type through zip_url hold meta_info fields, with meta_create and
        // meta_update carrying its timestamps.
        String lessons_resource="create table if not exists resourse(id int,ver int,lesson_id int,name varchar(50),brief varchar(300),intro varchar(300),created_at varchar(40),updated_at varchar(40)," +
                "mindex int,meatinfo_id int,res_type int,meta_name varchar(30),tag varchar(20),thumb varchar(40),file_size int,md5 varchar(30),meta_type varchar(20),meta_id int,meta_create varchar(40),meta_update varchar(40),zip_url varchar(300),primary key(id))";
        db.execSQL(lessons_resource);


        // Holds one detail text per id; deleteResource removes its rows for a lesson together with
        // that lesson's resources.
        String partial="create table if not exists resourcedetail(id int,lesson_id int,detail text,primary key(id))";
        db.execSQL(partial);

        // Plans are linked to a lesson only through lesson_id; the lesson row points back to one
        // of them through teacherplan_id.
        String teaching_plans="create table if not exists teachingPlans(id int,title carchar(50),brief varchar(50),lesson_id int," +
                "content text,created_at varchar(100),updated_at varchar(100) ,primary key(id))";
        db.execSQL(teaching_plans);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the download queue is dropped. Because every statement in onCreate uses "if not
        // exists", the call below recreates downloadlist while the catalogue tables keep both
        // their rows and their existing column layout.
        String string = "drop table if exists downloadlist";
        db.execSQL(string);
        onCreate(db);
    }

    /**
     * Stores the plan under the lessionId argument, not a lesson id read from the bean. A plan
     * whose id is already present is skipped entirely, so edited content is not saved until
     * deletePlan removes the old row.
     */
    public void insertTeachingPlans(TeacherPlanBean teacherPlanBean,int lessionId){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert or IGNORE into teachingPlans(id,title,content,brief,lesson_id,created_at,updated_at) values(?,?,?,?,?,?,?)";
        database.execSQL(sql,new Object[]{teacherPlanBean.getId(),teacherPlanBean.getTitle(),teacherPlanBean.getContent(),
                teacherPlanBean.getBrief(),lessionId,teacherPlanBean.getCreated_at(),teacherPlanBean.getUpdated_at()});
    }

    /**
     * Removes every plan of the lesson but leaves lesson.teacherplan_id as it was, so that value
     * can still name a plan that is gone.
     */
    public void deletePlan(int lessonId){
        SQLiteDatabase database=getWritableDatabase();
        String deleteResource="delete from teachingPlans where lesson_id=?";
        database.execSQL(deleteResource,new Object[]{lessonId});
    }

    /**
     * Writes planIndex into the lesson's teacherplan_id; when no lesson has lessionId the update
     * matches nothing and nothing changes.
     */
    public void updatePlan(int planIndex,int lessionId){
        SQLiteDatabase database=getWritableDatabase();
        String sql="update lesson set teacherplan_id=? where id =?";
        database.execSQL(sql,new Object[]{planIndex,lessionId});
    }

    /**
     * Returns an empty list, never null, when the lesson has no plans. There is no ORDER BY, so
     * the order is whatever SQLite returns.
     */
    public List<TeacherPlanBean> getTeacherPlansByLessionId(int lessionId){
        List<TeacherPlanBean> teacherPlanBeens=new ArrayList<>();

        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,title,content,brief,lesson_id,created_at,updated_at from teachingPlans where lesson_id=?";

        Cursor cursor=null;
        try{
            // The id is bound as text; because lesson_id is declared int it has integer affinity,
            // and SQLite converts the text '12' to 12 before comparing, so numeric rows still
            // match.
            cursor=database.rawQuery(sql,new String[]{String.valueOf(lessionId)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String content=cursor.getString(cursor.getColumnIndex("content"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int lesson_id=cursor.getInt(cursor.getColumnIndex("lesson_id"));
                String created_at=cursor.getString(cursor.getColumnIndex("created_at"));
                String updated_at=cursor.getString(cursor.getColumnIndex("updated_at"));

                TeacherPlanBean teacherPlanBean=new TeacherPlanBean();
                teacherPlanBean.setId(id);
                teacherPlanBean.setBrief(brief);
                teacherPlanBean.setContent(content);
                teacherPlanBean.setCreated_at(created_at);
                teacherPlanBean.setUpdated_at(updated_at);
                teacherPlanBean.setLesson_id(lesson_id);
                teacherPlanBean.setTitle(title);
                teacherPlanBeens.add(teacherPlanBean);
            }
        }finally {
            // Closing in finally releases the cursor even when a getter throws, for example when a
            // column name is absent and getColumnIndex returns -1.
            if(cursor!=null)
                cursor.close();
        }

        return teacherPlanBeens;
    }

    /**
     * Every meta_info getter below is called directly, so the bean's meta_info must be non-null or
     * this throws before anything is written. An existing resource id is ignored, so a newer
     * version of a resource is stored only after deleteResource has cleared the lesson.
     */
    public void insertResourse(ResourseBean resourseBean){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert or IGNORE into resourse(id,ver,lesson_id,name,brief,intro,created_at,updated_at," +
                "mindex,meatinfo_id,res_type,meta_name,tag,thumb,file_size,md5,meta_type,meta_id,meta_create," +
                "meta_update,zip_url) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Argument order must match the column list above one for one; getIndex fills mindex, and
        // meta_info's created_at and updated_at fill meta_create and meta_update.
        database.execSQL(sql,new Object[]{resourseBean.getId(),resourseBean.getVer(),resourseBean.getLesson_id(),
                resourseBean.getName(),resourseBean.getBrief(),resourseBean.getIntro(),resourseBean.getCreated_at(),resourseBean.getUpdated_at(),
                resourseBean.getIndex(),resourseBean.getMeta_info().getId(),resourseBean.getMeta_info().getRes_type(),resourseBean.getMeta_info().getName(),
                resourseBean.getMeta_info().getTag(),resourseBean.getMeta_info().getThumb(),resourseBean.getMeta_info().getFile_size(),resourseBean.getMeta_info().getMd5(),
                resourseBean.getMeta_info().getMeta_type(),resourseBean.getMeta_info().getMeta_id(),resourseBean.getMeta_info().getCreated_at(),resourseBean.getMeta_info().getUpdated_at(),
                resourseBean.getMeta_info().getZip_url()});
    }

    /**
     * Clears all cached data for one lesson across three tables. The queue table names its lesson
     * column lessionsid, which is why the third statement differs from the first two.
     */
    public void deleteResource(int lessonId){
        SQLiteDatabase database=getWritableDatabase();
        String deleteResource="delete from resourse where lesson_id=?";
        database.execSQL(deleteResource,new Object[]{lessonId});

        deleteResource="delete from resourcedetail where lesson_id=?";
        database.execSQL(deleteResource,new Object[]{lessonId});

        deleteResource="delete from downloadlist where lessionsid=?";
        database.execSQL(deleteResource,new Object[]{lessonId});
    }

    /**
     * Returns null when no book has bookId. With the (id, name) key several rows can share an id,
     * and each loop pass overwrites bookBean, so the last row read is returned.
     */
    public SysBookBean getBookInfo(int bookId){

        SysBookBean bookBean=null;
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,name,thumb,brief,ver from book where id=?";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(bookId)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int ver=cursor.getInt(cursor.getColumnIndex("ver"));

                bookBean=new SysBookBean();
                bookBean.setId(id);
                bookBean.setName(name);
                bookBean.setBrief(brief);
                bookBean.setThumb(thumb);
                bookBean.setVer(ver);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return bookBean;
    }

    /**
     * Returns the book's grades sorted by the_index ascending, or an empty list when there are
     * none.
     */
    public List<GradesBean> getGradesByBookId(int bookId){

        List<GradesBean> gradesBeen=new ArrayList<GradesBean>();
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,name,thumb,brief,book_id,the_index from grade where book_id=? order by the_index asc";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(bookId)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int book_id=cursor.getInt(cursor.getColumnIndex("book_id"));
                int index=cursor.getInt(cursor.getColumnIndex("the_index"));

                GradesBean gradesBean=new GradesBean();
                gradesBean.setId(id);
                gradesBean.setName(name);
                gradesBean.setBrief(brief);
                gradesBean.setThumb(thumb);
                gradesBean.setBook_id(book_id);
                gradesBean.setIndex(index);
                gradesBeen.add(gradesBean);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return gradesBeen;
    }

    /**
     * Returns the grade's chapters sorted by the_index. The book_id column is not read, so it is
     * never set on the returned beans.
     */
    public List<ChaptersBean> getChapterByGradeId(int grade_id){

        List<ChaptersBean> chaptersBeen=new ArrayList<ChaptersBean>();
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,name,thumb,brief,grade_id,the_index from chapter where grade_id=? order by the_index asc";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(grade_id)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int gradeId=cursor.getInt(cursor.getColumnIndex("grade_id"));
                int index=cursor.getInt(cursor.getColumnIndex("the_index"));

                ChaptersBean chaptersBean=new ChaptersBean();
                chaptersBean.setId(id);
                chaptersBean.setName(name);
                chaptersBean.setBrief(brief);
                chaptersBean.setThumb(thumb);
                chaptersBean.setGrade_id(gradeId);
                chaptersBean.setIndex(index);
                chaptersBeen.add(chaptersBean);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return chaptersBeen;
    }

    /**
     * Returns null when no lesson has lessonId. teacherplan_id comes back as -1 for a lesson that
     * updatePlan never touched.
     */
    public LessonsBean getLessonsById(int lessonId){

        LessonsBean lessonsBean=null;
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,name,thumb,brief,chapter_id,the_index,res_ver,res_count," +
                "  teacherplan_id  from lesson where id=?";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(lessonId)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int chapterId=cursor.getInt(cursor.getColumnIndex("chapter_id"));
                int index=cursor.getInt(cursor.getColumnIndex("the_index"));
                int res_ver=cursor.getInt(cursor.getColumnIndex("res_ver"));
                int res_count=cursor.getInt(cursor.getColumnIndex("res_count"));
                int teacherplan_id=cursor.getInt(cursor.getColumnIndex("teacherplan_id"));

                lessonsBean=new LessonsBean();
                lessonsBean.setId(id);
                lessonsBean.setTeacherplan_id(teacherplan_id);
                lessonsBean.setName(name);
                lessonsBean.setBrief(brief);
                lessonsBean.setThumb(thumb);
                lessonsBean.setChapter_id(chapterId);
                lessonsBean.setIndex(index);
                lessonsBean.setRes_count(res_count);
                lessonsBean.setRes_ver(res_ver);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return lessonsBean;
    }

    /**
     * Same mapping as getLessonsById, but over every lesson of the chapter, ordered by the_index
     * ascending, with an empty list when the chapter has none.
     */
    public List<LessonsBean> getLessonsByChpaterId(int chapter_Id){

        List<LessonsBean> lessonsBeen=new ArrayList<LessonsBean>();
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,name,thumb,brief,chapter_id,the_index,res_ver,res_count," +
                "  teacherplan_id  from lesson where chapter_id=? order by the_index asc";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(chapter_Id)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                int chapterId=cursor.getInt(cursor.getColumnIndex("chapter_id"));
                int index=cursor.getInt(cursor.getColumnIndex("the_index"));
                int res_ver=cursor.getInt(cursor.getColumnIndex("res_ver"));
                int res_count=cursor.getInt(cursor.getColumnIndex("res_count"));
                int teacherplan_id=cursor.getInt(cursor.getColumnIndex("teacherplan_id"));

                LessonsBean lessonsBean=new LessonsBean();
                lessonsBean.setId(id);
                lessonsBean.setTeacherplan_id(teacherplan_id);
                lessonsBean.setName(name);
                lessonsBean.setBrief(brief);
                lessonsBean.setThumb(thumb);
                lessonsBean.setChapter_id(chapterId);
                lessonsBean.setIndex(index);
                lessonsBean.setRes_count(res_count);
                lessonsBean.setRes_ver(res_ver);
                lessonsBeen.add(lessonsBean);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return lessonsBeen;
    }

    /**
     * Rebuilds each resource from its flattened row, or returns an empty list. The setters are
     * called on getMeta_info() of a freshly constructed bean, so that getter must return an object
     * for a new ResourseBean.
     */
    public List<ResourseBean> getResourseByLessionId(int lession_id){
        List<ResourseBean> resourseBeen=new ArrayList<>();
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,ver,lesson_id,name,brief,intro,created_at,updated_at," +
                "mindex,meatinfo_id,res_type,meta_name,tag,thumb,file_size,md5,meta_type,meta_id,meta_create," +
                "meta_update,zip_url from resourse where lesson_id=?";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(lession_id)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int ver=cursor.getInt(cursor.getColumnIndex("ver"));
                int lesson_id=cursor.getInt(cursor.getColumnIndex("lesson_id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                String intro=cursor.getString(cursor.getColumnIndex("intro"));
                String created_at=cursor.getString(cursor.getColumnIndex("created_at"));
                String updated_at=cursor.getString(cursor.getColumnIndex("updated_at"));
                int mindex=cursor.getInt(cursor.getColumnIndex("mindex"));
                int meatinfo_id=cursor.getInt(cursor.getColumnIndex("meatinfo_id"));
                int res_type=cursor.getInt(cursor.getColumnIndex("res_type"));
                String meta_name=cursor.getString(cursor.getColumnIndex("meta_name"));
                String tag=cursor.getString(cursor.getColumnIndex("tag"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                int file_size=cursor.getInt(cursor.getColumnIndex("file_size"));
                String md5=cursor.getString(cursor.getColumnIndex("md5"));
                String meta_type=cursor.getString(cursor.getColumnIndex("meta_type"));
                int meta_id=cursor.getInt(cursor.getColumnIndex("meta_id"));
                String meta_create=cursor.getString(cursor.getColumnIndex("meta_create"));
                String meta_update=cursor.getString(cursor.getColumnIndex("meta_update"));
                String zip_url=cursor.getString(cursor.getColumnIndex("zip_url"));

                // A new bean per row keeps the list entries independent; reusing one bean would
                // leave every list entry pointing at the last row.
                ResourseBean resourseBean=new ResourseBean();
                resourseBean.setId(id);
                resourseBean.setVer(ver);
                resourseBean.setLesson_id(lesson_id);
                resourseBean.setName(name);
                resourseBean.setBrief(brief);
                resourseBean.setIntro(intro);
                resourseBean.setCreated_at(created_at);
                resourseBean.setUpdated_at(updated_at);
                resourseBean.setIndex(mindex);
                resourseBean.getMeta_info().setId(meatinfo_id);
                resourseBean.getMeta_info().setRes_type(res_type);
                resourseBean.getMeta_info().setName(meta_name);
                resourseBean.getMeta_info().setTag(tag);
                resourseBean.getMeta_info().setThumb(thumb);
                resourseBean.getMeta_info().setFile_size(file_size);
                resourseBean.getMeta_info().setMd5(md5);
                resourseBean.getMeta_info().setMeta_type(meta_type);
                resourseBean.getMeta_info().setMeta_id(meta_id);
                resourseBean.getMeta_info().setCreated_at(meta_create);
                resourseBean.getMeta_info().setUpdated_at(meta_update);
                resourseBean.getMeta_info().setZip_url(zip_url);

                resourseBeen.add(resourseBean);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return resourseBeen;
    }

    /**
     * Unlike getLessonsById this never returns null: when resourceId is not stored, the result is
     * a freshly constructed bean whose fields hold only the values its constructor gives them.
     */
    public ResourseBean getResourseById(int resourceId){

        ResourseBean resourseBean=new ResourseBean();
        SQLiteDatabase database=getWritableDatabase();
        String sql="select id,ver,lesson_id,name,brief,intro,created_at,updated_at," +
                "mindex,meatinfo_id,res_type,meta_name,tag,thumb,file_size,md5,meta_type,meta_id,meta_create," +
                "meta_update,zip_url from resourse where id=?";
        Cursor cursor=null;

        try{
            cursor=database.rawQuery(sql,new String[]{String.valueOf(resourceId)});
            while(cursor.moveToNext()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int ver=cursor.getInt(cursor.getColumnIndex("ver"));
                int lesson_id=cursor.getInt(cursor.getColumnIndex("lesson_id"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String brief=cursor.getString(cursor.getColumnIndex("brief"));
                String intro=cursor.getString(cursor.getColumnIndex("intro"));
                String created_at=cursor.getString(cursor.getColumnIndex("created_at"));
                String updated_at=cursor.getString(cursor.getColumnIndex("updated_at"));
                int mindex=cursor.getInt(cursor.getColumnIndex("mindex"));
                int meatinfo_id=cursor.getInt(cursor.getColumnIndex("meatinfo_id"));
                int res_type=cursor.getInt(cursor.getColumnIndex("res_type"));
                String meta_name=cursor.getString(cursor.getColumnIndex("meta_name"));
                String tag=cursor.getString(cursor.getColumnIndex("tag"));
                String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
                int file_size=cursor.getInt(cursor.getColumnIndex("file_size"));
                String md5=cursor.getString(cursor.getColumnIndex("md5"));
                String meta_type=cursor.getString(cursor.getColumnIndex("meta_type"));
                int meta_id=cursor.getInt(cursor.getColumnIndex("meta_id"));
                String meta_create=cursor.getString(cursor.getColumnIndex("meta_create"));
                String meta_update=cursor.getString(cursor.getColumnIndex("meta_update"));
                String zip_url=cursor.getString(cursor.getColumnIndex("zip_url"));

                resourseBean.setId(id);
                resourseBean.setVer(ver);
                resourseBean.setLesson_id(lesson_id);
                resourseBean.setName(name);
                resourseBean.setBrief(brief);
                resourseBean.setIntro(intro);
                resourseBean.setCreated_at(created_at);
                resourseBean.setUpdated_at(updated_at);
                resourseBean.setIndex(mindex);
                resourseBean.getMeta_info().setId(meatinfo_id);
                resourseBean.getMeta_info().setRes_type(res_type);
                resourseBean.getMeta_info().setName(meta_name);
                resourseBean.getMeta_info().setTag(tag);
                resourseBean.getMeta_info().setThumb(thumb);
                resourseBean.getMeta_info().setFile_size(file_size);
                resourseBean.getMeta_info().setMd5(md5);
                resourseBean.getMeta_info().setMeta_type(meta_type);
                resourseBean.getMeta_info().setMeta_id(meta_id);
                resourseBean.getMeta_info().setCreated_at(meta_create);
                resourseBean.getMeta_info().setUpdated_at(meta_update);
                resourseBean.getMeta_info().setZip_url(zip_url);
            }
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return resourseBean;
    }

    /**
     * A book already present with the same (id, name) pair is left unchanged, including its ver.
     */
    public void insertBook(SysBookBean bookBean){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert OR IGNORE into book (id,name,thumb,brief,ver) values(?,?,?,?,?)";
        database.execSQL(sql,new Object[]{bookBean.getId(),bookBean.getName(),bookBean.getThumb(),bookBean.getBrief(),bookBean.getVer()});
    }

    /**
     * A grade already stored with the same (id, name) is skipped, so a changed the_index or
     * book_id is not saved over it.
     */
    public void insertGrade(GradesBean gradesBean){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert OR IGNORE into grade(id,name,thumb,brief,book_id,the_index) values(?,?,?,?,?,?)";
        database.execSQL(sql,new Object[]{gradesBean.getId(),gradesBean.getName(),gradesBean.getThumb(),gradesBean.getBrief(),
                gradesBean.getBook_id(),gradesBean.getIndex()});
    }

    /**
     * Removes the book row with bookId and every grade, chapter and lesson stored under that
     * book_id. Resources, resource details, teaching plans and download rows are left in place.
     */
    public void deleteGrade(int bookId){
        SQLiteDatabase database=getWritableDatabase();
        String delBook="delete from book where id=?";
        String delGread="delete from grade where book_id=?";
        String delChapter="delete from chapter where book_id=?";
        String delLesson="delete from lesson where book_id=?";

        database.execSQL(delBook,new Object[]{bookId});
        database.execSQL(delGread,new Object[]{bookId});
        database.execSQL(delChapter,new Object[]{bookId});
        database.execSQL(delLesson,new Object[]{bookId});
    }

    /**
     * book_id comes from the argument, not from the bean, so chapters are grouped under whatever
     * book the caller passes.
     */
    public void insertChapter(ChaptersBean chaptersBean,int book_id){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert OR IGNORE into chapter(id,name,thumb,brief,grade_id,the_index,book_id) values(?,?,?,?,?,?,?)";
        database.execSQL(sql,new Object[]{chaptersBean.getId(),chaptersBean.getName(),chaptersBean.getThumb(),chaptersBean.getBrief(),
        chaptersBean.getGrade_id(),chaptersBean.getIndex(),book_id});
    }

    /**
     * New lessons start with teacherplan_id -1. Because an existing id is ignored, re-inserting a
     * lesson keeps the plan id that updatePlan set earlier.
     */
    public void insertLesson(LessonsBean lessonsBean,int book_id){
        SQLiteDatabase database=getWritableDatabase();
        String sql="insert OR IGNORE into lesson(id,name,thumb,brief,res_ver,res_count,chapter_id,the_index,book_id,teacherplan_id) values(?,?,?,?,?,?,?,?,?,?)";

        database.execSQL(sql,new Object[]{lessonsBean.getId(),lessonsBean.getName(),lessonsBean.getThumb(),lessonsBean.getBrief(),
        lessonsBean.getRes_ver(),lessonsBean.getRes_count(),lessonsBean.getChapter_id(),lessonsBean.getIndex(),book_id,-1});
    }

    /**
     * getAuther fills the uid column. If the resourceid already has a row the insert is ignored,
     * so queuing the same resource twice keeps the first row's status and progress. For getAll to
     * list the row, getStatus must produce the text 'false'.
     */
    public void insert(PolyvDownloadInfo info){
        SQLiteDatabase database = getWritableDatabase();
        String string = "insert OR IGNORE  into downloadlist(vid,title,duration,filesize,bitrate,uid,bannerUrl,type,status,filename,lessionsid,resourceid)" +
                " values(?,?,?,?,?,?,?,?,?,?,?,?)";
        database.execSQL(string, new Object[]{info.getVid(),info.getTitle(),info.getDuration(),info.getFilesize(),info.getBitrate(),
        info.getAuther(),info.getBannerUrl(),info.getType(),info.getStatus(),info.getFileName(),info.getLessionsId(),info.getResourceId()});
    }

    /**
     * Matches on both vid and bitrate, so a row for the same vid at another bitrate stays in the
     * queue.
     */
    public void delete(PolyvDownloadInfo info){
        SQLiteDatabase database = getWritableDatabase();
        String sql = "delete from downloadlist where vid=? and bitrate=?";
        database.execSQL(sql, new Object[]{info.getVid(), info.getBitrate()});
    }

    /**
     * Stores progress only; status is not touched, so the row stays pending for getAll until a
     * finish method runs.
     */
    public void updateProgess(PolyvDownloadInfo info, long percent, long total){
        SQLiteDatabase database = getWritableDatabase();
        String sql = "update downloadlist set percent=?,total=? where vid=? and bitrate=?";
        database.execSQL(sql, new Object[]{percent, total, info.getVid(), info.getBitrate()});
    }
    /***
     *保利威视下载完成
     */
    public void polyDownloadFinish(PolyvDownloadInfo info, long percent, long total){
        // Sets status to 'true' for the vid and bitrate row whatever the numbers are, and only
        // then lets checkDownloadSuccess decide whether the lesson event is posted.
        SQLiteDatabase database = getWritableDatabase();
        String sql = "update downloadlist set percent=?,total=?,status =? where vid=? and bitrate=?";
        database.execSQL(sql, new Object[]{percent, total, "true", info.getVid(), info.getBitrate()});
        checkDownloadSuccess(1,percent,total,info.getLessionsId());
    }

    /***
     * 百度BOS下载完成
     */
    public void bosDownloadSuccess(String vidId,long percent, long total,int lessionsId){
        // Matches on vid alone, so every queue row holding that vid is marked finished. The lesson
        // id for the event comes from the argument rather than from a stored row.
        SQLiteDatabase database = getWritableDatabase();
        String sql = "update downloadlist set percent=?,total=?,status =? where vid=?";
        database.execSQL(sql, new Object[]{percent, total, "true", vidId});
        checkDownloadSuccess(2,percent,total,lessionsId);
    }

    /**
     * Posts the lesson's success event only when the two values are equal: percent 5120 with total
     * 5120 posts for lessionsId, while 5119 with 5120 posts nothing although the row was already
     * marked 'true'.
     */
    private void checkDownloadSuccess(int type,long percent, long total,int lessionsId){
        if(percent==total){
            EventBusUtils.newInstance().downloadSuccess(lessionsId);
        }
    }

    /**
     * True when any queue row already has this resource's id; with resourceid as the primary key
     * the count is 0 or 1. The title and count are written to the error log on every call.
     */
    public boolean isAdd(PolyvDownloadInfo info){
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid ,duration,filesize,bitrate from downloadlist where resourceid=?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(string, new String[]{info.getResourceId() +""});
            int count = cursor.getCount();
            Log.e("GAG",info.getTitle()+" 是否已经插入了--"+count);
            return count > 0 ;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * True only when the lesson has exactly one queue row: zero rows give false, and so do two or
     * more, for example a lesson with three queued resources.
     */
    public boolean isAdd(int lessisonId){
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid ,duration,filesize,bitrate from downloadlist where lessionsid=?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(string, new String[]{lessisonId +""});
            int count = cursor.getCount();
            return count == 1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Looks up by resourceId only; currentVid plays no part in the query. Returns null when the
     * resource is not queued, otherwise the single row keyed by that id, with percent and total
     * set after construction.
     */
    public PolyvDownloadInfo getDownloadInfo(String currentVid, int resourceId) {
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid,title,duration,filesize,bitrate,percent,total,uid," +
                "lessionsid,bannerUrl,type,status,filename,resourceid from downloadlist where resourceid=?";
        Cursor cursor = null;
        PolyvDownloadInfo info = null;
        try {
            // The int is turned into text by concatenating an empty string; integer affinity on
            // resourceid still makes '42' match 42.
            cursor = database.rawQuery(string, new String[]{resourceId +""});
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                long filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
                long percent = cursor.getInt(cursor.getColumnIndex("percent"));
                long total = cursor.getInt(cursor.getColumnIndex("total"));
                long uid = cursor.getInt(cursor.getColumnIndex("uid"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                int lessionsid = cursor.getInt(cursor.getColumnIndex("lessionsid"));
                int resourceid = cursor.getInt(cursor.getColumnIndex("resourceid"));
                info = new PolyvDownloadInfo(vid, duration, filesize, bitrate , title , type,status,filename,lessionsid,resourceid);
                info.setPercent(percent);
                info.setTotal(total);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * Empties the whole download queue, for every type and status.
     */
    public void  clearDownloadList( ){
        SQLiteDatabase database = getWritableDatabase();
        String string = "delete from downloadlist";
        database.execSQL(string);
    }

    /**
     * Counts the lesson's rows with status 'true' by stepping through the cursor one row at a
     * time; zero finished rows give 0. The int id is appended into the SQL text instead of bound.
     */
    public int checkDownloadProgessByLessionId(int lessionId) {

        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid,title,duration,filesize,bitrate,percent,total,uid,lessionsid,bannerUrl,type,status,filename" +
                " from downloadlist where status='true' and lessionsid="+lessionId;
        Cursor cursor = null;
        int downloadCount = 0;
        try {
            cursor = database.rawQuery(string, null);
            while (cursor.moveToNext()) {
                downloadCount ++ ;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return downloadCount;
    }

    /**
     * Returns pending rows ('false' status) of one type in the order the cursor yields them, each
     * appended to the tail so callers can poll from the head.
     */
    public LinkedList<PolyvDownloadInfo> getAll( int sourceType) {
        LinkedList<PolyvDownloadInfo> infos = new LinkedList<>();
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid,title,duration,filesize,bitrate,percent,total,uid,lessionsid,bannerUrl,type,status,filename,resourceid" +
                " from downloadlist where status='false' and type ="+sourceType;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(string, null);
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                long filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
                long percent = cursor.getInt(cursor.getColumnIndex("percent"));
                long total = cursor.getInt(cursor.getColumnIndex("total"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                int lessionsid = cursor.getInt(cursor.getColumnIndex("lessionsid"));
                int resourceid = cursor.getInt(cursor.getColumnIndex("resourceid"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                PolyvDownloadInfo info = new PolyvDownloadInfo(vid, duration, filesize, bitrate , title , type,status,filename,lessionsid,resourceid);
                info.setPercent(percent);
                info.setTotal(total);
                infos.addLast(info);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infos;
    }
    /**
     * Same as getAll, but takes every pending row whose type is anything other than 7, in one
     * list.
     */
    public  LinkedList<PolyvDownloadInfo> getAllBos() {
        LinkedList<PolyvDownloadInfo> infos = new LinkedList<>();
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid,title,duration,filesize,bitrate,percent,total,uid,lessionsid,bannerUrl,type,status,filename,resourceid" +
                " from downloadlist where status='false' and type !=7";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(string, null);
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                long filesize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
                long percent = cursor.getInt(cursor.getColumnIndex("percent"));
                long total = cursor.getInt(cursor.getColumnIndex("total"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                int lessionsid = cursor.getInt(cursor.getColumnIndex("lessionsid"));
                int resourceid = cursor.getInt(cursor.getColumnIndex("resourceid"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                PolyvDownloadInfo info = new PolyvDownloadInfo(vid, duration, filesize, bitrate , title , type,status,filename,lessionsid,resourceid);
                info.setPercent(percent);
                info.setTotal(total);
                infos.addLast(info);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infos;
    }

    /***
     * 获取某个课程资源下载完成的条数
     */
    public int getLessionsDownloadProgess(int lessionsId){
        // Returns the number of the lesson's queue rows whose status is 'true', taken from the
        // cursor's row count rather than by iterating.
        SQLiteDatabase database = getWritableDatabase();
        String string = "select vid,title,lessionsid " +
                " from downloadlist where status='true' and lessionsid="+lessionsId;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(string, null);
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /***
     * 检测资源是否可以删除
     */
    public boolean checkResourceCanDel(String vid) {
        // Replacing a null or empty vid with "" means rawQuery is never handed a null bind value,
        // which Android's SQLite binding rejects with an exception.
        if (TextUtils.isEmpty(vid))
            vid = "";
        SQLiteDatabase database = getWritableDatabase();
        String string = "select * from downloadlist where vid =?";
        Cursor cursor = null;
        try {
            int count = 0 ;
            cursor = database.rawQuery(string, new String[]{vid});
            if (cursor!=null)
                count = cursor.getCount();
            // True only when exactly one queue row uses this vid: no row gives false, and so do
            // two resources sharing the same vid.
            return count==1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
