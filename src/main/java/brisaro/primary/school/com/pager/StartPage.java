/*
 * Splash screen that decides where the user goes next. After a short delay it checks the login
 * cache and, if the user is logged in, the token. A valid token starts a fetch of the user's book;
 * its chapter thumbnails are then downloaded, and its grade, chapter and lesson tree is written to
 * the local database. Each of those two jobs raises downloadProgess by one, and the main page
 * opens when the counter reaches downloadThumbAndZipSuccess (2); with no network the counter is
 * set straight to 2. A separate one-second tick opens the main page after about four seconds, and
 * isFinishing() checks keep the paths from opening a second page.
 */
package brisaro.primary.school.com.pager;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ChaptersBean;
import brisaro.primary.school.com.bean.GradesBean;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.SysBookBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.connection.Xutils;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.linstener.CheckTokenCallBack;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.DownloadThumbUtil;
import brisaro.primary.school.com.view.KQToast;

import org.xutils.x;

public class StartPage extends ParentsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page_view);
        x.view().inject(this);
        // The login check runs holderTime (10) ms after creation, while the fallback tick runs on
        // its own schedule.
        handler.postDelayed(runnable,holderTime);
        threeSecondFinish();
    }
    private void goMainPage(){
        // Both jobs must have reported. Thumbnails finished (1) plus book stored or already
        // current (2) passes; with only one done, the fallback timer is what leaves this page.
        if (downloadProgess>=downloadThumbAndZipSuccess&&!isFinishing()){
            startActivity(MainPageView.newInstance());
            finish();
        }
    }

    private void goNext(){
        Xutils.getInstance().checkToken(checkTokenCallBack);
    }

    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (!KQApplication.getInstance().getUsrCache().checkLogin()){
                jumpLogin();
                finish();
                return;
            }
            goNext();
        }
    };
    private void jumpLogin(){
        // The fallback may have opened the main page already.
        if (isFinishing()) return;
        startActivity(LoginPage.newInstance());
        finish();
    }

    CheckTokenCallBack checkTokenCallBack=new CheckTokenCallBack() {
        @Override
        public void success() {
            syncData();
        }

        @Override
        public void fiald() {
            jumpLogin();
        }
    };

    /**
     * Offline nothing is fetched, and forcing the counter to its target lets goMainPage go ahead
     * without waiting for either job.
     */
    private void syncData(){
        if (KQApplication.getInstance().checkNetworkState()){
            initData();
        }else {
            downloadProgess=downloadThumbAndZipSuccess;
            goMainPage();
        }
    }

    private void initData(){
        getUserInfo();
        // A missing user only shows the toast and sends no request, so the page waits for the
        // fallback timer.
        if (userInfo==null){
            KQToast.makeText(mContext,"获取用户信息失败，请重新登录!").show();;
        }else {
            int bookId=userInfo.getBook_id();
            RequestUtils.getUserBooks(syncDataCallback,1,bookId);
        }
    }

    RequestCallBack syncDataCallback=new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            // Only SYSBOOKDATA (1) is handled. The thumbnail download is started before the
            // database step, and each reports completion through addDownloadProgess.
            switch (requestCode){
                case SYSBOOKDATA:
                    bookData= (SysBookBean) result;
                    downloadThumbs();
                    insertBookData();
                    break;
            }

        }

        @Override
        public void requestFiald(int requestCode, Object result) {

        }
    };


    private final int START=0;
    private final int SYSBOOKDATA=1;
    int holderTime=10;
    SysBookBean bookData=null;

    PolyvDownloadSQLiteHelper polyvDownloadHelper;

    private void insertBookData(){
        if (bookData==null||bookData.getGrades()==null) return;
        polyvDownloadHelper=PolyvDownloadSQLiteHelper.getInstance(mContext);
        SysBookBean book= polyvDownloadHelper.getBookInfo(bookData.getId());
        // A stored book with the same id and ver counts as done without rewriting anything; a
        // different ver falls through to rewrite the whole tree.
        if (book!=null&&book.getId()==bookData.getId()&&book.getVer()==bookData.getVer()){
            addDownloadProgess();
            return;
        }
        int bookId=bookData.getId();
        try {
            // Grades stored under this book id are deleted, then the book, grades, chapters and
            // lessons are inserted in nesting order, with chapters and lessons tagged with the
            // book id.
            polyvDownloadHelper.deleteGrade(bookId);
            polyvDownloadHelper.insertBook(bookData);
            for (GradesBean gradesBean:bookData.getGrades()){
                polyvDownloadHelper.insertGrade(gradesBean);
                for (ChaptersBean chaptersBean:gradesBean.getChapters()){
                    polyvDownloadHelper.insertChapter(chaptersBean,bookId);
                    for (LessonsBean lessonsBean:chaptersBean.getPublic_lessons()){
                        polyvDownloadHelper.insertLesson(lessonsBean,bookId);
                    }
                }
            }
            // If any insert throws, the catch skips this increment, so the counter stays below 2
            // and the fallback timer opens the main page.
            addDownloadProgess();
        }catch (Exception e){

        }
    }

    int chapterCount=0;
    List<String> thumps=new ArrayList<>();
    private void downloadThumbs(){
        if (bookData==null||bookData.getGrades()==null) return;
        for (GradesBean gradesBean:bookData.getGrades()){
            // Chapters are counted and their thumbnail URLs gathered in grade then chapter order,
            // one per chapter: 2 grades with 3 and 4 chapters give 7 entries and chapterCount 7.
            chapterCount+=gradesBean.getChapters().size();
            for (ChaptersBean chaptersBean:gradesBean.getChapters()){
                thumps.add(chaptersBean.getThumb());
            }
        }
        DownloadThumbUtil downloadThumbUtil=new DownloadThumbUtil(downloadThumbCallBack,thumps);
        downloadThumbUtil.startDownload();
    }
    DownloadThumbUtil.DownloadThumbCallBack downloadThumbCallBack=new DownloadThumbUtil.DownloadThumbCallBack() {
        @Override
        public void finish() {
            addDownloadProgess();
        }

        @Override
        public void fiald() {

        }
    };

    /**
     * Number of completions goMainPage waits for: the thumbnail download and the database step.
     */
    private int downloadThumbAndZipSuccess=2;
    private int downloadProgess=0;
    private void addDownloadProgess(){
        downloadProgess++;
        goMainPage();

    }


    Runnable threeSecondRunable=new Runnable() {
        @Override
        public void run() {
            // Counter is raised first, then the next tick is queued; on the fourth tick, about
            // four seconds in, the queued tick is removed and the main page opens, unless the
            // token check has opened a page already.
            threeSecond++;
            handler.postDelayed(this,1000);
            if (threeSecond>=4){
                handler.removeCallbacks(this);
                if (isFinishing()) return;
                startActivity(MainPageView.newInstance());
                finish();
                return;
            }
        }
    };


    /**
     * Created on the activity's thread, so both runnables run on the main thread, where they can
     * start activities.
     */
    Handler handler=new Handler();
    private void threeSecondFinish(){
        handler.postDelayed(threeSecondRunable,1000);
    }
    int threeSecond=0;

    @Override
    protected void onDestroy() {
        // Removing the tick keeps the fallback from opening the main page after this page is gone.
        super.onDestroy();
        try {
            handler.removeCallbacks(threeSecondRunable);
        }catch (Exception e){

        }

    }
}
