/*
 * Tests the main page that opens after a login and a book sync, run under Robolectric.
 * openMainPage logs in, runs the start page through BookSyncTest.startApp and starts the intent it
 * fires as MainPageView. nextStarted and find then locate what the page launched or shows, by
 * action and by text. The tests share the app-wide user cache, the download database and the
 * server, so the @After hook puts the server's latest APK version back after every test.
 */
package brisaro.primary.school.com.pager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.io.File;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.LessonsBean;
import brisaro.primary.school.com.bean.PolyvDownloadInfo;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.service.VersionCheckService;
import brisaro.primary.school.com.util.UserCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main page after a synced start: chapters of the chosen grade, chooser, buttons, upgrade, profile. */
public class MainPageTest extends AppTestBase {

    @After
    public void restoreApk() throws Exception {
        // This runs after every test, so the raised version in upgradeDownloadsApkAndAsksToInstall
        // and the app's own version in noNewerVersionNoDialog do not carry into the next test.
        server.setLatestApkVersion(2); // the shipped data's version
    }

    /** Logs in, syncs the book through StartPage and opens the main page it leads to. */
    static MainPageView openMainPage() throws Exception {
        login();
        // BookSyncTest.startApp returns the intent the start page fires once the book is synced,
        // and the inherited start launches that intent as MainPageView.
        return start(MainPageView.class, BookSyncTest.startApp());
    }

    /** Waits until the app starts a page with that action, consuming the pages started after it. */
    static Intent nextStarted(final String action) throws Exception {
        // A one-element array lets the lambda hand back the match, because a captured local must
        // be effectively final.
        final Intent[] found = {null};
        waitFor(() -> {
            // Each call removes the intent it returns, so intents with other actions are consumed
            // while scanning. An empty queue returns null, and waitFor simply polls again.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The first TextView showing that text. */
    static View find(View root, String text) {
        // The search is depth-first in child order, and a matching TextView is returned before its
        // children are visited. The match must be exact, so "Insects" does not match "Insects and
        // bees".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means no view in the tree shows that text.
        return null;
    }

    @Test
    public void showsChaptersAndOpensLesson() throws Exception {
        MainPageView page = openMainPage();
        String screen = screenText(page.findViewById(R.id.book_view_id));
        // The book view's text must show the Grade 3 chapters, each followed by its lessons, in
        // this order.
        assertEquals("[Plants] [Parts of a plant] [How seeds grow] [Animals] [Insects] [Fish] ", screen);
        assertEquals("Grade 3", ((TextView) page.findViewById(R.id.course_type_txt)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.chapter_pic_id)).getDrawable() != null); // its thumbnail
        // Tapping a lesson row must start the lesson page with that lesson as the "ARGPARM1"
        // extra. The id check confirms it is the tapped lesson and not its chapter.
        find(page.getWindow().getDecorView(), "Insects").performClick();
        Intent lesson = shadowOf(page).getNextStartedActivity();
        assertEquals(IntentURI.CURRICULUMSOURCEPAGE, lesson.getAction());
        assertEquals(3, ((LessonsBean) lesson.getSerializableExtra("ARGPARM1")).getId());
    }

    @Test
    public void gradeChooserSwitchesAndRemembers() throws Exception {
        MainPageView page = openMainPage();
        page.findViewById(R.id.course_type_txt).performClick();
        // Tapping the grade label opens a dialog, and its list is looked up inside that dialog.
        ListView grades = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.the_selct_listview_id);
        // populateItems makes the ListView build its rows, so getChildAt returns views rather than
        // null.
        shadowOf(grades).populateItems();
        assertEquals("[Grade 3] [Grade 4] ", screenText(grades));
        // Only the current grade, row 0, shows the check mark.
        assertEquals(View.VISIBLE, grades.getChildAt(0).findViewById(R.id.selecter_id).getVisibility());
        assertEquals(View.GONE, grades.getChildAt(1).findViewById(R.id.selecter_id).getVisibility());
        // Choosing row 1 switches to Grade 4 and stores index 1 as the last grade. That is why a
        // fresh MainPageView opens on Grade 4.
        shadowOf(grades).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle(); // lays the new lesson lists out
        assertEquals("[Water] [Ice and steam] [The water cycle] [Earth and sky] [Rocks] [The Moon] ",
                screenText(page.findViewById(R.id.book_view_id)));
        assertEquals(1, KQApplication.getInstance().getUsrCache().getLastGrade());
        MainPageView again = start(MainPageView.class, MainPageView.newInstance());
        assertEquals("Grade 4", ((TextView) again.findViewById(R.id.course_type_txt)).getText().toString());
    }

    @Test
    public void downloadButtonClearsQueueAndSettingsOpens() throws Exception {
        MainPageView page = openMainPage();
        // One queued download row gives the download button something to clear.
        BookSyncTest.db().insert(new PolyvDownloadInfo("v1", "1", 10, 1, "Leaf", 1, "false", "f", 1, 1));
        page.findViewById(R.id.donwload_btn).performClick();
        assertEquals(0, BookSyncTest.db().getAllBos().size());
        Thread.sleep(300); // xUtils' @Event drops a click within 300 ms of the last one
        page.findViewById(R.id.setting_btn).performClick();
        // This only returns once an intent with the settings action has been started.
        nextStarted(IntentURI.SETTINGMAINPAGE);
    }

    @Test
    public void upgradeDownloadsApkAndAsksToInstall() throws Exception {
        // Version 5 is above the app's own version, so the page's check on start finds an upgrade
        // and shows the dialog.
        server.setLatestApkVersion(5);
        openMainPage();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without idling, the button's posted action would not have run before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its button's action
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getNextStartedService(); // DownloadService, started with the page
        // The second started service is the version-check service, and it carries the APK address
        // under "signatureurl".
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VersionCheckService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url() + "files/app-5.apk", service.getStringExtra("signatureurl"));
        // Robolectric only records started services, so the service is built and its command run
        // by hand. That command downloads the file and then asks to install it.
        Robolectric.buildService(VersionCheckService.class, service).create().startCommand(0, 1);
        Intent install = nextStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at a downloaded file that is not empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void noNewerVersionNoDialog() throws Exception {
        // When the server's version equals the app's, the check must report nothing newer.
        server.setLatestApkVersion(KQApplication.getInstance().getAppVersionCode());
        openMainPage();
        final boolean[] none = {false};
        RequestUtils.checkVersion(new RequestCallBack() { // answers after the page's own check
            public void requestSuccess(int code, Object obj) { }
            // Here a failure callback is the answer for no newer version. Once it arrives, the
            // page's earlier check has been answered too, so a missing dialog is final.
            public void requestFiald(int code, Object obj) { none[0] = true; }
        }, 0);
        waitFor(() -> none[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void incompleteProfileOpensSchoolInfo() throws Exception {
        openMainPage(); // seed user 1 has no school
        // The redirect intent must be startable as PerfectSchoolInfoPage.
        assertTrue(start(PerfectSchoolInfoPage.class, nextStarted(IntentURI.PERFECTSCHOOLINFOPAGE)) != null);
    }

    @Test
    public void completeProfileStaysOnMainPage() throws Exception {
        login();
        Intent main = BookSyncTest.startApp();
        // A user with a full name and a school is cached before the main page starts, so the
        // page's profile check finds nothing to complete.
        KQApplication.getInstance().getUsrCache().saveUserInfo(new Gson().fromJson("{\"id\":1,\"book_id\":1,"
                + "\"full_name\":\"T\",\"school_name\":\"S\",\"school_province\":\"P\"}", User.class));
        assertEquals(null, shadowOf(start(MainPageView.class, main)).getNextStartedActivity());
    }

    @Test
    public void upgradedAppLogsInAgainOnce() throws Exception {
        login();
        Intent main = BookSyncTest.startApp();
        UserCache cache = KQApplication.getInstance().getUsrCache();
        int version = KQApplication.getInstance().getAppVersionCode();
        assertEquals(version, cache.currentVersion()); // saved on the first start: no re-login
        // An older saved version makes the page act as after an upgrade. It sends the user to the
        // login page, clears the login and saves the current version.
        cache.saveCurrentVersion(version - 1);
        ActivityController<MainPageView> page = Robolectric.buildActivity(MainPageView.class, main).setup();
        nextStarted(IntentURI.LOGINPAGE);
        // Clearing the queue means the null check further down only sees what the resume starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(false, cache.checkLogin());
        assertEquals(version, cache.currentVersion());
        // Resuming runs the check again, and with the saved version now current no second login
        // page opens.
        page.pause().resume();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
