/*
 * Tests the pages that complete and change a teacher's school: PerfectSchoolInfoPage,
 * ShowSchoolInfoPage and the school row of SettingMainPage, against the bundled region database
 * and the server. Each test first makes a fresh account through register, which drives the app's
 * own SMS and register requests. pick chooses regions by opening a picker field and tapping a row
 * of its list. schoolButton reads a school's radio button from the grid's adapter. submitAndWait
 * taps a button and waits until the page finishes with the success toast. Every tap goes through
 * click, which sleeps first so the click framework does not discard it.
 */
package brisaro.primary.school.com.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The school pages against the bundled region database (assets/school.db) and the stand-in server.
 * Each test registers its own new user, so the seed users stay as they are.
 */
public class SchoolPagesTest extends AppTestBase {

    @Test
    public void newUserIsSentFromMainPageToCompleteTheProfile() throws Exception {
        // Each test registers a different phone number, so each works on its own account.
        register("13900008001");
        final StartPage start = start(StartPage.class, new Intent(Intent.ACTION_MAIN));
        // Advancing the main looper 50 ms lets the start page begin its posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final int bookId = KQApplication.getInstance().getUsrCache().getUserInfo().getBook_id();
        // This waits until the grades of the user's book are in the local database, which means
        // the book sync has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PolyvDownloadSQLiteHelper.getInstance(start).getGradesByBookId(bookId).size() > 0;
            }
        });
        // Then the start page opens the main page (at the latest by its 4 s fallback timer).
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the looper clock 100 ms forward, so the start page's delayed
                // switch can fire. Reaching the 4 s fallback takes about 40 polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(start).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(IntentURI.MAINPAGE, next.getAction());
        MainPageView main = start(MainPageView.class, next);
        next = shadowOf(main).getNextStartedActivity();
        // A freshly registered user has no school, so the main page redirects at once to complete
        // the profile.
        assertEquals("brisaro.primary.school.perfectschoolinfopage", next.getAction());

        PerfectSchoolInfoPage page = start(PerfectSchoolInfoPage.class, next);
        ((EditText) page.findViewById(R.id.name_edt_id)).setText("王老师");
        // Province row 1, city row 0 and county row 1 are picked here. The bundled database
        // resolves them to the names checked in the next assertion.
        pick(page, R.id.select_province_id, 1);
        pick(page, R.id.select_city_id, 0);
        pick(page, R.id.select_county_id, 1);
        assertTrue(screenText(page.findViewById(R.id.root_view_id)).contains("[江苏省] [南京市] [秦淮区]"));
        // School row 1 of the grid is chosen. Its name and code 17 must then appear in the saved
        // user.
        schoolButton(page, 1).performClick();
        submitAndWait(page, R.id.submit_btn);

        User user = KQApplication.getInstance().getUsrCache().getUserInfo();
        assertEquals("王老师 江苏省南京市秦淮区 南京市游府西街小学 17", user.getFull_name() + " " + user.getSchool_province()
                + user.getSchool_city() + user.getSchool_county() + " " + user.getSchool_name() + " " + user.getSchool_code());
        // With the profile now complete, a fresh main page must start nothing.
        MainPageView again = start(MainPageView.class, MainPageView.newInstance());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * This saves a school for the logged-in user through the app's change request, then polls the
     * cache until its school code equals code. If the cached code already equals code, it returns
     * at once.
     */
    private static void saveSchool(String province, String city, String county, String name, final int code) throws Exception {
        JSONObject saved = new JSONObject().put("full_name", "李老师").put("school_province", province)
                .put("school_city", city).put("school_county", county).put("school_name", name).put("school_code", code);
        // The callback is ignored because success is detected by polling the cache.
        RequestUtils.changeUser(IGNORE, Collections.singletonList(new JSONObject().put("user", saved)), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return KQApplication.getInstance().getUsrCache().getUserInfo().getSchool_code() == code;
            }
        });
    }

    @Test
    public void settingsShowTheSavedSchoolAndChangeItToATypedOne() throws Exception {
        register("13900008002");
        // The settings label must show the name of the school saved just before.
        saveSchool("北京市", "北京市", "海淀区", "清华大学附属小学", 12);
        SettingMainPage settings = start(SettingMainPage.class, new Intent(IntentURI.SETTINGMAINPAGE));
        TextView schoolLabel = settings.findViewById(R.id.school_id);
        assertEquals("清华大学附属小学", schoolLabel.getText().toString());
        click(settings, R.id.school_layout_id);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("brisaro.primary.school.showschoolinfopage", next.getAction());

        ShowSchoolInfoPage page = start(ShowSchoolInfoPage.class, next);
        assertTrue(screenText(page.findViewById(R.id.root_view_id)).contains("[北京市] [北京市] [海淀区]"));
        // The saved school is the checked radio button at grid position 2.
        assertTrue(schoolButton(page, 2).isChecked());
        assertEquals("清华大学附属小学", schoolButton(page, 2).getText().toString());
        // no_school_btn switches the page to a typed-in school name. Submitting it stores that
        // name with school code 0.
        click(page, R.id.no_school_btn);
        ((EditText) page.findViewById(R.id.custom_school_name_id)).setText("海淀实验小学");
        submitAndWait(page, R.id.custom_school_btn);

        User user = KQApplication.getInstance().getUsrCache().getUserInfo();
        assertEquals("海淀区 海淀实验小学 0", user.getSchool_county() + " " + user.getSchool_name() + " " + user.getSchool_code());
        // The settings page, still open, already shows the new name in its label.
        assertEquals("海淀实验小学", schoolLabel.getText().toString());
        // Opened again, the typed-in school is shown in its own input.
        ShowSchoolInfoPage reopened = start(ShowSchoolInfoPage.class, next);
        assertEquals("海淀实验小学", ((EditText) reopened.findViewById(R.id.custom_school_name_id)).getText().toString());
        // A typed-in school is not in the grid, so row 0 is not checked. Submitting again keeps
        // the typed name and code 0.
        assertFalse(schoolButton(reopened, 0).isChecked());
        submitAndWait(reopened, R.id.submit_btn);
        user = KQApplication.getInstance().getUsrCache().getUserInfo();
        assertEquals("海淀实验小学 0", user.getSchool_name() + " " + user.getSchool_code());
    }

    @Test
    public void aPickStaysWhenItsFieldIsTappedAgain() throws Exception {
        register("13900008004");
        saveSchool("江苏省", "苏州市", "吴中区", "苏州市吴中区木渎实验小学", 23);
        // The same steps run on both page types, each started with a plain intent and filled from
        // the cached user.
        for (Class<? extends Activity> type : Arrays.asList(PerfectSchoolInfoPage.class, ShowSchoolInfoPage.class)) {
            Activity page = start(type, new Intent());
            // The county is changed to row 1 and a school is chosen. Tapping the county field
            // again without picking must leave the picked county shown.
            pick(page, R.id.select_county_id, 1);
            schoolButton(page, 2).performClick();
            click(page, R.id.select_county_id);
            assertTrue(screenText(page.findViewById(R.id.root_view_id)).contains("[江苏省] [苏州市] [姑苏区]"));
            // Picking a city resets the county to its placeholder. Tapping the city field again
            // must keep the new city.
            pick(page, R.id.select_city_id, 0);
            click(page, R.id.select_city_id);
            assertTrue(screenText(page.findViewById(R.id.root_view_id)).contains("[江苏省] [南京市] [区/县]"));
            // Picking a province resets both the city and the county to their placeholders.
            pick(page, R.id.select_province_id, 0);
            click(page, R.id.select_province_id);
            assertTrue(screenText(page.findViewById(R.id.root_view_id)).contains("[北京市] [市] [区/县]"));
        }
    }

    @Test
    public void emptyNameOrNoCountyIsRefusedWithItsToast() throws Exception {
        register("13900008003");
        PerfectSchoolInfoPage page = start(PerfectSchoolInfoPage.class, PerfectSchoolInfoPage.newInstance());
        // Submitting with no name is refused with the name toast and sends nothing.
        click(page, R.id.submit_btn);
        assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.name_edt_id)).setText("王老师");
        pick(page, R.id.select_province_id, 0);
        pick(page, R.id.select_city_id, 0);
        // With a name, a province and a city but no county, the county toast is shown instead.
        click(page, R.id.submit_btn);
        assertEquals("请选择区！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This callback drops both results; the callers detect the outcome by polling state instead.
     */
    private static final RequestCallBack IGNORE = new RequestCallBack() {
        public void requestSuccess(int code, Object obj) {
        }

        public void requestFiald(int code, Object obj) {
        }
    };

    /** xUtils' @Event drops a click that comes within 300 ms (wall clock) of the one before. */
    private static void click(Activity page, int id) throws InterruptedException {
        // The extra 10 ms keeps the gap safely above the 300 ms limit.
        Thread.sleep(310);
        page.findViewById(id).performClick();
    }

    /** Opens a picker (a CitySelecterView added over the page) and taps one of its rows. */
    private static void pick(Activity page, int field, int position) throws InterruptedException {
        click(page, field);
        // The picker is added over the page, so its list is found from the page's own views.
        ListView list = page.findViewById(R.id.the_selct_listview_id);
        // The row view passed in is built fresh from the adapter, and position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static RadioButton schoolButton(Activity page, int position) {
        GridView grid = page.findViewById(R.id.school_view_id);
        // The row is built from the adapter rather than read from the grid's children, so it works
        // before any layout. Each call returns a new view.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.select_school_rbtn);
    }

    private static void submitAndWait(final Activity page, int button) throws Exception {
        click(page, button);
        // The page finishes once the save request has been answered, so waiting on isFinishing
        // waits for the reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A new account through the app's own SMS and register calls: no name and no school yet. */
    private static void register(final String phone) throws Exception {
        // The code is requested through the app, then read back from the server once the server
        // has issued it.
        RequestUtils.getCheckSMS(phone, IGNORE, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode(phone) != null;
            }
        });
        JSONObject sms = new JSONObject().put("phone", phone).put("sms_code", server.smsCode(phone))
                .put("password", "123456").put("nick_name", phone).put("src", "and");
        RequestUtils.register(IGNORE, Collections.singletonList(new JSONObject().put("sms", sms)), 0);
        // Registering also logs the user in, and a cached User shows that it is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return KQApplication.getInstance().getUsrCache().getUserInfo() != null;
            }
        });
    }
}
