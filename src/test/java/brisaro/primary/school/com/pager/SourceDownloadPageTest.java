/*
 * Checks the downloads page against lessons stored the same way the app stores them. openPage logs
 * in through RequestUtils and lets StartPage write the book into PolyvDownloadSQLiteHelper. It
 * then stores the resources of lessons 2 and 3 and opens SourceDownloadPage. The shared answers
 * list collects request results in arrival order, so each waitFor(answered(n)) counts every reply
 * so far. One test starts the DownloadService the page asked for and reads the grid's counters as
 * they change. The other registers the test on EventBus and records the tags posted while the
 * download button is clicked twice.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.service.DownloadService;
import brisaro.primary.school.com.util.EventBusUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SourceDownloadPageTest extends AppTestBase {
    /**
     * Every callback appends here, in arrival order. A failure appends the string "failed", so it
     * still counts toward answered() but would break the List cast in openPage.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Filled by onEvent only after a test registers this instance on EventBus; only
     * downloadButtonTogglesStartAndStop does.
     */
    private final List<Integer> tags = new ArrayList<>();

    private final RequestCallBack callBack = new RequestCallBack() {
        public void requestSuccess(int code, Object obj) { answers.add(obj); }
        public void requestFiald(int code, Object obj) { answers.add("failed"); }
    };

    /**
     * The count is cumulative over the whole test: 1 means the login has answered, 3 means the
     * login and both resource lists have.
     */
    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() { return answers.size() >= count; }
        };
    }

    /** Logs in, lets StartPage store the book, and stores lessons 2 and 3's resources as LessonsDetailPage does. */
    @SuppressWarnings("unchecked")
    private SourceDownloadPage openPage() throws Exception {
        RequestUtils.doLogin("13800000001", "123456", callBack, 0);
        waitFor(answered(1));
        start(StartPage.class, new Intent());
        // Advancing the main looper by 20 ms runs what StartPage has posted so far. Its sync
        // finishes off the main thread, which is why the next step polls the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        final PolyvDownloadSQLiteHelper helper = PolyvDownloadSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        // Two stored lessons for chapter 2 is the sign that StartPage's sync has written the book
        // the grid is built from.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return helper.getLessonsByChpaterId(2).size() == 2; }
        });
        RequestUtils.getResourseByLessonId(callBack, 0, 2);
        RequestUtils.getResourseByLessonId(callBack, 0, 3);
        waitFor(answered(3));
        // Index 0 is the login reply. Indexes 1 and 2 are the two resource lists, in either order,
        // and every bean in them is stored so later lookups such as getResourseById(13) find it.
        for (Object list : answers.subList(1, 3)) {
            for (ResourseBean bean : (List<ResourseBean>) list) helper.insertResourse(bean);
        }
        // The page is started with the action IntentURI.SOURCEDOWNLOADPAGE, and the created
        // activity is returned.
        return start(SourceDownloadPage.class, new Intent(IntentURI.SOURCEDOWNLOADPAGE));
    }

    /**
     * getChildAt counts only the grid's laid-out children, so position is a visible row; all four
     * rows of these lessons are visible.
     */
    private static View row(SourceDownloadPage page, int position, int id) {
        GridView grid = (GridView) page.findViewById(R.id.gridview_list_id);
        return grid.getChildAt(position).findViewById(id);
    }

    @Test
    public void listsGradeOneAndDownloadsThroughTheService() throws Exception {
        final SourceDownloadPage page = openPage();
        // Robolectric only records the service the page started. Building and creating
        // DownloadService from that intent is what makes the download run.
        Robolectric.buildService(DownloadService.class, shadowOf(page).getNextStartedService()).create();
        final GridView grid = (GridView) page.findViewById(R.id.gridview_list_id);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row gives four bracketed texts: name, unit, a downloaded/total counter and a last
        // label. Every counter starts at 0; for example row 1 reads 0/3 before its download and
        // 3/3 after.
        assertEquals("[Parts of a plant] [Plants] [资源数(0/9)] [删除] [How seeds grow] [Plants] [资源数(0/3)] [删除] "
                + "[Insects] [Animals] [资源数(0/2)] [删除] [Fish] [Animals] [资源数(0/1)] [删除] ", screenText(grid));

        row(page, 1, R.id.download_btn).performClick(); // lesson 2 holds a Polyv video
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return screenText(grid).contains("[资源数(3/3)]"); }
        });

        // One resource of lesson 3, as the lesson page downloads it: the lesson is partly done.
        EventBusUtils.newInstance().addDownload(PolyvDownloadSQLiteHelper.getInstance(page).getResourseById(13));
        // Storing resource 13 alone moves lesson 3's counter from 0/2 to 1/2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return screenText(grid).contains("[资源数(1/2)]"); }
        });
        // A partly downloaded row shows its progress view in place of the download button, while
        // the untouched row 0 keeps its button.
        assertEquals(View.VISIBLE, row(page, 2, R.id.downloading_id).getVisibility());
        assertEquals(View.GONE, row(page, 2, R.id.download_btn).getVisibility());
        assertEquals(View.VISIBLE, row(page, 0, R.id.download_btn).getVisibility());
    }

    /**
     * Under EventBus's default mode, subscribers run on the posting thread, so tags fill
     * synchronously inside each performClick.
     */
    @Subscribe
    public void onEvent(EventMessage message) {
        tags.add(message.getTag());
    }

    @Test
    public void downloadButtonTogglesStartAndStop() throws Exception {
        SourceDownloadPage page = openPage();
        // Registering only after openPage means only events from the two clicks below are
        // recorded.
        EventBus.getDefault().register(this);
        View button = row(page, 1, R.id.download_btn);
        button.performClick();
        assertTrue(button.isSelected());
        button.performClick();
        assertFalse(button.isSelected());
        // The first click posts tag 14 three times and the second posts tag 15 three times, in
        // that order.
        assertEquals("[14, 14, 14, 15, 15, 15]", tags.toString());
    }
}
