/*
 * Tests the lesson page end to end. A lesson is stored by letting StartPage sync after a login,
 * the page is opened with it, and DownloadService is created beside it so downloads can run. Waits
 * poll the adapter, the databases and view visibility, and some tests register the class on
 * EventBus to record download events and progress readings. Files are checked under the app's
 * cache folder, and the page and grid fields are replaced each time a page opens.
 */
package brisaro.primary.school.com.pager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.easefun.polyvsdk.PolyvDownloaderManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.service.DownloadService;
import brisaro.primary.school.com.util.FileUtil;
import brisaro.primary.school.com.view.CustomGridView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson page against the stand-in server, with the download service running beside it.
 * Test names stay short: they are part of Robolectric's data folder path, and on a long path
 * xUtils' download lock names (a hash of the save path) collide for parallel thumbnail downloads.
 */
public class LessonsDetailPageTest extends AppTestBase {
    /**
     * Every EventMessage delivered after register(this), in delivery order.
     */
    private final List<EventMessage> events = new ArrayList<>();
    /**
     * The progress bar's value read at each tag-11 event.
     */
    private final List<Integer> progress = new ArrayList<>();
    private LessonsDetailPage page;
    private CustomGridView grid;

    private static PolyvDownloadSQLiteHelper db() {
        return PolyvDownloadSQLiteHelper.getInstance(KQApplication.getInstance());
    }

    /** Logs in and lets the start page store the book, as the app does before the main page. */
    private static LessonsBean lesson(int id) throws Exception {
        login();
        StartPage start = start(StartPage.class, new Intent());
        // 50 ms of looper time runs StartPage's short start delay. Clearing the started intents
        // afterwards keeps them from being mistaken for the lesson page's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor(start::isFinishing);
        shadowOf(KQApplication.getInstance()).clearNextStartedActivities();
        return db().getLessonsById(id);
    }

    /** Opens the lesson page as ChapterView does. */
    private void open(LessonsBean lesson) {
        page = start(LessonsDetailPage.class, LessonsDetailPage.newInstance(lesson));
        grid = page.findViewById(R.id.gridview_list_id);
    }

    /** Waits for the page's list and the stored details of its resources. */
    private void listed(int count) throws Exception {
        // Waits for both the grid's item count and the last item's stored details, since the
        // details arrive after the list.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
                && !ResourceDetailDataBase.getInstance().selecter(item(count - 1)).isEmpty());
    }

    private ResourseBean item(int i) {
        return (ResourseBean) grid.getAdapter().getItem(i);
    }

    private static ServiceController<DownloadService> service() {
        // Only create runs, so the service is set up but receives no start command.
        return Robolectric.buildService(DownloadService.class).create();
    }

    private void downloadAll(int lessonId, int count) throws Exception {
        click(R.id.download_btn);
        // Done when the lesson's download progress equals its resource count and the download
        // controls are hidden.
        waitFor(() -> db().getLessionsDownloadProgess(lessonId) == count
                && page.findViewById(R.id.download_controler).getVisibility() == View.GONE);
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before. */
    private void click(int id) throws InterruptedException {
        // A fixed 300 ms sleep before each click, with no record of the previous click.
        Thread.sleep(300);
        page.findViewById(id).performClick();
    }

    private static boolean exists(String path) {
        return new File(KQApplication.getInstance().getCashFile(), path).exists();
    }

    private String plan() {
        WebView web = page.findViewById(R.id.plan_detail);
        // Empty until HTML has been loaded into the plan web view with a base URL; after that, the
        // last such HTML.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
        // The bar is read as each tag-11 event arrives, so the list shows what the page displayed
        // at that moment.
        if (message.getTag() == 11) {
            progress.add(((ProgressBar) page.findViewById(R.id.download_progess_pg)).getProgress());
        }
    }

    /**
     * Lesson 2 lists resources 10, 11 and 12 in that order, all stored for the lesson. Once
     * res12.png is saved, the third cell's cover has a drawable.
     */
    @Test
    public void open() throws Exception {
        open(lesson(2));
        listed(3);
        waitFor(() -> new File(KQApplication.getInstance().getThumbFilePath(), "res12.png").exists());
        assertEquals(Arrays.asList(10, 11, 12), Arrays.asList(item(0).getId(), item(1).getId(), item(2).getId()));
        assertEquals(3, db().getResourseByLessionId(2).size());
        assertTrue(ResourceDetailDataBase.getInstance().selecter(item(1)).contains("5e4d3c2b1a09f8e7d6c5b4a392817060_5"));
        View cell = grid.getAdapter().getView(2, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.cover_img_id)).getDrawable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_btn).getVisibility());
    }

    @Test
    public void download() throws Exception {
        open(lesson(1));
        listed(9);
        service();
        EventBus.getDefault().register(this);
        // Before any download, a tap on a resource opens nothing.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(page).getNextStartedActivity());

        downloadAll(1, 9);
        // Nine tag-11 events arrive, and the bar reads 8 at both the eighth and the ninth.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 8), progress);
        assertTrue(exists("heat_maps_1/middle.png"));
        assertTrue(exists("multi_angles_9/walk.mp4"));
        assertTrue(PolyvDownloaderManager.getVideoFile("1a2b3c4d5e6f708192a3b4c5d6e7f801_1").isFile());
        String[] actions = {"hotpage", "timelapsepage", "morepoingpage", "vrshow", "pcmplayerpage",
                "morepicturepage", "polyvvideopage", "zoompage", "showmorepostionpage"};
        for (int i = 0; i < 9; i++) {
            // Each downloaded item opens its own action, and the first extra carries the resource
            // whose id is the item's position plus one.
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals("brisaro.primary.school." + actions[i], next.getAction());
            assertEquals(i + 1, ((ResourseBean) next.getExtras().get(next.getExtras().keySet().iterator().next())).getId());
        }
        // Once the first resource's unpacked folder is removed, its tap shows the missing-resource
        // toast instead of opening.
        FileUtil.deleteDirectory(item(0).getZipFilePath());
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("当前资源丢失，请重新下载资源后使用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void banner() throws Exception {
        open(lesson(4));
        listed(1);
        service();
        downloadAll(4, 1);
        click(R.id.close_btn);
        // Setting resource 15 to version 0 makes the stored copy older than the server's, which
        // reads 1 after the new download.
        db().getWritableDatabase().execSQL("update resourse set ver=? where id=?", new Object[]{0, 15});

        open(db().getLessonsById(4));
        waitFor(() -> page.findViewById(R.id.new_resource_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.download_controler).getVisibility());
        click(R.id.new_resource_view);
        // The tap removes the old files and resets progress to 0 at once, before the new download
        // arrives.
        assertFalse(exists("inner_structs_15"));
        assertEquals(0, db().getLessionsDownloadProgess(4));
        waitFor(() -> db().getLessionsDownloadProgess(4) == 1 && db().getResourseById(15).getVer() == 1);
        assertTrue(exists("inner_structs_15/bones.png"));
        assertEquals(View.GONE, page.findViewById(R.id.new_resource_view).getVisibility());
    }

    @Test
    public void delete() throws Exception {
        open(lesson(2));
        listed(3);
        service();
        downloadAll(2, 3);
        File video = PolyvDownloaderManager.getVideoFile("5e4d3c2b1a09f8e7d6c5b4a392817060_5");
        assertTrue(video.isFile() && exists("time_lapses_10") && exists("partials_12"));

        // Confirming in the dialog finishes the page and removes the video, the unpacked folders,
        // the lesson's rows and the stored details.
        click(R.id.del_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(page.isFinishing());
        assertFalse(video.exists() || exists("time_lapses_10") || exists("partials_12"));
        assertEquals(0, db().getResourseByLessionId(2).size());
        assertEquals(0, db().getAll(7).size() + db().getLessionsDownloadProgess(2));
        assertEquals("", ResourceDetailDataBase.getInstance().selecter(item(1)));
    }

    @Test
    public void dropped() throws Exception {
        // Only create runs here, so the network can drop after the list request starts but before
        // the page resumes.
        ActivityController<LessonsDetailPage> controller = Robolectric.buildActivity(LessonsDetailPage.class, LessonsDetailPage.newInstance(lesson(2))).create();
        ConnectivityManager cm = (ConnectivityManager) KQApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // the network drops before the list answers: no details are fetched
        page = controller.start().resume().visible().get();
        grid = page.findViewById(R.id.gridview_list_id);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        click(R.id.del_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(page.isFinishing());
        // Deleting still clears the lesson's rows even though no details were ever stored.
        assertEquals(0, db().getResourseByLessionId(2).size());
    }

    @Test
    public void plans() throws Exception {
        open(lesson(1));
        click(R.id.show_plans);
        waitFor(() -> plan().contains("Parts of a plant"));
        // Takes the asset path from the stylesheet link in the plan HTML and checks that the asset
        // opens with a non-zero first byte.
        String css = plan().replaceAll("(?s).*href=\"file:///android_asset/([^\"]+)\".*", "$1");
        assertTrue(page.getAssets().open(css).read() > 0);
        assertTrue(plan().contains("class=\"ql-editor\""));

        // Choosing the second plan in the dialog shows it and stores 1 as the lesson's
        // teacherplan_id.
        click(R.id.change_teacher_plan);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.the_selct_listview_id)).performItemClick(null, 1, 1);
        assertTrue(plan().contains("Draw a plant"));
        assertEquals(1, db().getLessonsById(1).getTeacherplan_id());

        click(R.id.close_btn);
        // The page is reopened from the database and checked without waiting, so the chosen plan
        // must come from the stored choice.
        open(db().getLessonsById(1));
        click(R.id.show_plans);
        assertTrue(plan().contains("Draw a plant"));
    }

    @Test
    public void onePlan() throws Exception {
        open(lesson(2));
        click(R.id.show_plans);
        waitFor(() -> plan().contains("Growing beans"));
        // With only one plan for the lesson, the change button shows the toast asserted below.
        click(R.id.change_teacher_plan);
        assertEquals("没有更多内容啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offline() throws Exception {
        LessonsBean lesson = lesson(3);
        ConnectivityManager cm = (ConnectivityManager) KQApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open(lesson);
        View noConnection = page.findViewById(R.id.no_connection_view);
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, tapping the no-connection view hides it and loads the lesson's
        // two resources.
        click(R.id.no_connection_view);
        assertEquals(View.GONE, noConnection.getVisibility());
        listed(2);
    }

    @Test
    public void resume() throws Exception {
        open(lesson(4));
        listed(1);
        ServiceController<DownloadService> first = service();
        EventBus.getDefault().register(this);
        // Clearing the user cache logs the user out before the download starts.
        KQApplication.getInstance().getUsrCache().clearCache();
        click(R.id.download_btn);
        // Waits until the last event has tag 12 and carries resource 15; one entry then remains in
        // getAllBos.
        waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).getTag() == 12);
        assertEquals(15, ((ResourseBean) events.get(events.size() - 1).getBundle().getSerializable("DOWNLOADVID")).getId());
        assertEquals(1, db().getAllBos().size());

        // After the first service is destroyed and the user logs in again, a new service finishes
        // the pending download and empties getAllBos.
        first.destroy();
        login();
        service();
        waitFor(() -> page.findViewById(R.id.download_controler).getVisibility() == View.GONE);
        assertTrue(exists("inner_structs_15/skin.png"));
        assertEquals(0, db().getAllBos().size());
    }

    @Test
    public void leftover() throws Exception {
        open(lesson(4));
        listed(1);
        // Leaves a zip at the resource's archive path holding a root file, a folder entry and a
        // nested file. After the download all of it is unpacked into inner_structs_15, and neither
        // a root left.png nor the zip remains.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(item(0).getZipFilePath() + ".zip"));
        zip.putNextEntry(new ZipEntry("left.png"));
        zip.write(1);
        zip.putNextEntry(new ZipEntry("parts/"));
        zip.putNextEntry(new ZipEntry("parts/left.png"));
        zip.write(1);
        zip.close();
        service();
        downloadAll(4, 1);
        assertTrue(exists("inner_structs_15/left.png") && exists("inner_structs_15/parts/left.png"));
        assertFalse(exists("left.png") || exists("inner_structs_15.zip"));
    }

    /** A leftover archive cut short is downloaded again, not taken as the resource's files. */
    @Test
    public void truncated() throws Exception {
        open(lesson(4));
        listed(1);
        File file = new File(item(0).getZipFilePath() + ".zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("skin.png"));
        byte[] bytes = new byte[8192];
        // Seed 1 gives the same bytes on every run. Halving the file below cuts off the end of the
        // archive, where a zip keeps its central directory.
        new Random(1).nextBytes(bytes);
        zip.write(bytes);
        zip.close();
        new RandomAccessFile(file, "rw").setLength(file.length() / 2);
        service();
        downloadAll(4, 1);
        // bones.png was never in the cut archive, so its presence shows the resource was
        // downloaded again.
        assertTrue(exists("inner_structs_15/bones.png"));
    }
}
