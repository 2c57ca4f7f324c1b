package brisaro.primary.school.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.xutils.common.task.PriorityExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.RequestCallBack;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per test JVM, before the app reads its server setting, and
 * gives the tests a way to wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static: one server is shared by every test in the JVM.
     */
    protected static StandInServer server;

    static {
        try {
            server = new StandInServer(0);
            server.start();
            // The start command may point the app at a server run alone.
            if (System.getProperty("school.server") == null) System.setProperty("school.server", server.url());
            if (System.getProperty("qiniu.upload.host") == null) System.setProperty("qiniu.upload.host", server.url());
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception. A failure here fails loading
            // the class, and with it every test.
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetServer() {
        // Each test starts with the default lifetimes of one hour and 30 days (2,592,000 s). A
        // test may shorten them.
        server.setTokenTtl(3600, 30 * 24 * 3600);
    }

    @After
    public void resetState() throws Exception {
        // A page's follow-up requests (thumbs, then the new-resource check) may still be under way:
        // answered in the next test, a 401 would log that test's user out. Let them finish here.
        String[][] executors = {{"org.xutils.http.HttpTask", "HTTP_EXECUTOR"}, {"org.xutils.http.HttpTask", "CACHE_EXECUTOR"},
                {"org.xutils.common.task.TaskProxy", "sDefaultExecutor"}, {"brisaro.primary.school.com.connection.Xutils", "DOWNLOADS"}};
        // Gives up after 10 s without failing, so one stuck request cannot hang the suite.
        long end = System.currentTimeMillis() + 10000;
        // Three quiet checks in a row, 50 ms apart, are needed. A task that just ended may queue
        // the next request through the main looper.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idled first so main-thread callbacks that start follow-up requests run before the
            // pools are checked.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (String[] executor : executors) {
                Field field = Class.forName(executor[0]).getDeclaredField(executor[1]);
                field.setAccessible(true);
                ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
                // Busy if any thread is working or any task is still queued.
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
        }
        // The app's singletons outlive one test's application in the shared sandbox; the next
        // application's onCreate runs before @Before, so they are cleared after each test.
        String[][] singletons = {
                {"brisaro.primary.school.com.util.UserCache", "userCache"},
                {"brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper", "sqLiteHelper"},
                {"brisaro.primary.school.com.database.ResourceDetailDataBase", "resourceDetailDataBase"},
                {"brisaro.primary.school.com.database.ResourceDetailDataBase", "db"},
                {"brisaro.primary.school.com.database.SchoolDbHelper", "instance"},
                {"brisaro.primary.school.com.util.PolyvDownloadHelper", "mPolyvDownloadHelper"},
                {"brisaro.primary.school.com.util.PolyvDownloadHelper", "downloadSQLiteHelper"},
                {"brisaro.primary.school.com.util.BosDownloaderHelper", "mBosDownloader"},
                {"brisaro.primary.school.com.util.BosDownloaderHelper", "downloadSQLiteHelper"},
                {"brisaro.primary.school.com.util.EventBusUtils", "mEventBusUtils"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // Nulled so the next getInstance call builds a fresh object for the next application.
            field.set(null, null);
        }
        // xUtils drops an @Event click within 300 ms of the last one: each test starts unthrottled.
        Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // 0 means the first click of the next test is never within 300 ms of the last.
        lastClick.set(null, 0L);
    }

    /** Logs in through the app's own request; true on success, false on failure. */
    protected static boolean login(String phone, String pwd) throws Exception {
        // 0 while waiting, 1 on success, 2 on failure. An array, so the anonymous callback can
        // write to it.
        final int[] outcome = {0};
        RequestUtils.doLogin(phone, pwd, new RequestCallBack() {
            public void requestSuccess(int requestCode, Object result) {
                outcome[0] = 1;
            }

            public void requestFiald(int requestCode, Object result) {
                outcome[0] = 2;
            }
        }, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return outcome[0] != 0;
            }
        });
        return outcome[0] == 1;
    }

    /** Logs seed user 1 in, leaving the cached login that StartPage reads. */
    protected static void login() throws Exception {
        login("13800000001", "123456");
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // One minute, then the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idled before each check, so results posted from worker threads to the main thread
            // are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts. A matching toast followed by another before a
                // check is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> page, Intent intent) {
        // setup() takes the page through create, start, resume and visible.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The texts a person would read on the screen, in layout order. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint counts only while the text is empty. Square brackets mark text and angle
            // brackets mark hints.
            if (text.length() > 0) out.append('[').append(text).append("] ");
            else if (hint != null) out.append('<').append(hint).append("> ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(screenText(group.getChildAt(i)));
        }
        return out.toString();
    }
}
