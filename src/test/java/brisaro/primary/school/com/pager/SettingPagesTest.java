/*
 * Tests SettingMainPage: the user-center tab with its name, user name, phone and avatar dialogs,
 * the password, feedback and about tabs, and logout, recreate and close. request wraps one of the
 * app's request calls in a callback and blocks until it answers. Accounts come from
 * loginSeedTeacher or from newTeacher, which registers a new phone from a static counter. The page
 * field is set by open or by a controller, and press, dialogOf and tab act on it. Every tap goes
 * through click, which spaces taps at least 310 ms apart across the whole class, dialogs included.
 */
package brisaro.primary.school.com.pager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.EventBusUtils;
import brisaro.primary.school.com.util.UserCache;
import server.StandInServer;

import static brisaro.primary.school.com.pager.AccountPagesTest.countdownIn3s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings page (SettingMainPage) and its four tabs and dialogs, against the stand-in server.
 */
public class SettingPagesTest extends AppTestBase {
    /**
     * This counter lives for the whole test JVM and makes each registered phone unique. Tests also
     * reuse its current value to build a second, matching phone.
     */
    private static int teachers;
    /**
     * This is the wall-clock time of the last tap. It is static, so the spacing holds across
     * tests, pages and dialogs.
     */
    private static long lastClick;
    private SettingMainPage page;

    /** Runs one of the app's requests and waits for its callback; true on success. */
    private static boolean request(Consumer<RequestCallBack> call) throws Exception {
        // Null means no answer yet; the callback then sets true or false, and waitFor polls until
        // it is no longer null.
        final Boolean[] ok = {null};
        call.accept(new RequestCallBack() {
            public void requestSuccess(int requestCode, Object result) { ok[0] = true; }
            public void requestFiald(int requestCode, Object result) { ok[0] = false; }
        });
        waitFor(() -> ok[0] != null);
        return ok[0];
    }

    private static void loginSeedTeacher() throws Exception {
        assertTrue(request(cb -> RequestUtils.doLogin("13800000001", "123456", cb, 0)));
    }

    /** Registers a new teacher (password 123456) with the app's calls, so changes leave the seed users alone. */
    private static String newTeacher() throws Exception {
        // The counter is raised before formatting into four digits, so the first call gives
        // 13770070001 and the tenth 13770070010.
        final String phone = String.format("1377007%04d", ++teachers);
        assertTrue(request(cb -> RequestUtils.getCheckSMS(phone, cb, 0)));
        // The server's code can be read here because the SMS request has already succeeded.
        final List<JSONObject> sms = Collections.singletonList(new JSONObject().put("sms", new JSONObject().put("phone", phone)
                .put("sms_code", server.smsCode(phone)).put("password", "123456").put("nick_name", "t" + phone).put("src", "and")));
        assertTrue(request(cb -> RequestUtils.register(cb, sms, 0)));
        return phone;
    }

    private static UserCache cache() {
        return KQApplication.getInstance().getUsrCache();
    }

    private static String text(int resId) {
        return KQApplication.getInstance().getString(resId);
    }

    private void open() {
        page = start(SettingMainPage.class, SettingMainPage.newInstance());
    }

    private String userCenter() {
        // The fragment field is read directly, which works because the test sits in the page's
        // package.
        return screenText(page.userCenterFragment.getView());
    }

    /** Clicks a view of the page, then returns the dialog that is on top. */
    private Dialog dialogOf(int id) throws Exception {
        press(id);
        return ShadowDialog.getLatestDialog();
    }

    private View avatarSheet() throws Exception {
        return dialogOf(R.id.arvtar_view_id).getWindow().getDecorView();
    }

    /** Opens a tab of the page and returns its fragment's view. */
    private View tab(int id, Fragment fragment) throws Exception {
        press(id);
        // Idling runs the fragment transaction started by the tap, so getView returns the new
        // tab's view.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private void press(int id) throws Exception {
        click(page.getWindow().getDecorView(), id);
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before (its quick-click guard). */
    private static void click(View parent, int id) throws Exception {
        // Only the rest of the 310 ms is slept. A tap 100 ms after the last one waits 210 ms, and
        // one more than 310 ms later waits 0.
        Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
        // The time is stored before the tap, so the next gap is measured from the moment of
        // tapping.
        lastClick = System.currentTimeMillis();
        parent.findViewById(id).performClick();
    }

    @Test
    public void profileShowsTheCachedUserAndReloadsOnEvent19() throws Exception {
        loginSeedTeacher();
        open();
        // The first argument is the failure message, so a failed check prints what the screen
        // actually showed.
        assertTrue(userCenter(), userCenter().contains("[Demo Teacher] [修改] [用户名] [teacher] [手机号] [13800000001] [学校] [退出"));

        // The cached user is overwritten, then an event with tag 19 makes the user center reload.
        // Its text must then show the new values.
        cache().saveUserInfo(new Gson().fromJson("{id:1,phone:'13800000001',name:'teacher',full_name:'Li',school_name:'实验小学'}", User.class));
        EventMessage event = new EventMessage();
        event.setTag(19);
        EventBusUtils.newInstance().refreshUserInfo(event, 19);
        assertTrue(userCenter(), userCenter().contains("[姓名] [Li] [修改] [用户名] [teacher] [手机号] [13800000001] [学校] [实验小学]"));
    }

    @Test
    public void changingTheFullNameSavesItAndShowsIt() throws Exception {
        newTeacher();
        open();
        Dialog dialog = dialogOf(R.id.change_name_btn);
        type(dialog.getWindow().getDecorView(), R.id.name_id, "王老师");
        click(dialog.getWindow().getDecorView(), R.id.sure_change_name_btn);
        waitForToast("修改成功！");
        // A successful change closes the dialog and stores the new full name in the cache.
        assertFalse(dialog.isShowing());
        assertEquals("王老师", cache().getUserInfo().getFull_name());
        assertTrue(userCenter(), userCenter().contains("[姓名] [王老师]"));
    }

    @Test
    public void aUserNameFollowsThePatternAndChangesOnlyOnce() throws Exception {
        newTeacher();
        open();
        View dialog = dialogOf(R.id.user_name_view).getWindow().getDecorView();
        // "abcd" is too short for the user-name rule, so the change is refused with a toast and
        // the dialog stays open.
        type(dialog, R.id.name_id, "abcd");
        click(dialog, R.id.sure_change_name_btn);
        assertEquals("用户名由字母开头的6到15位英文字符组成！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        type(dialog, R.id.name_id, "teacher_7");
        click(dialog, R.id.sure_change_name_btn);
        waitForToast("修改成功！");
        assertTrue(userCenter(), userCenter().contains("[用户名] [teacher_7]"));

        // A second user-name change is refused, and the cache keeps the first new name.
        dialog = dialogOf(R.id.user_name_view).getWindow().getDecorView();
        type(dialog, R.id.name_id, "teacher_8");
        click(dialog, R.id.sure_change_name_btn);
        waitForToast("用户名只能修改一次！");
        assertEquals("teacher_7", cache().getUserInfo().getName());
    }

    @Test
    public void changingThePhoneTakesAnSmsCodeAndSavesTheNewPhone() throws Exception {
        newTeacher();
        open();
        Dialog dialog = dialogOf(R.id.user_phone_id);
        View view = dialog.getWindow().getDecorView();
        // The counter still holds the number of the teacher just registered, so teacher 3 gets
        // 13770080003 as its new phone.
        final String phone = String.format("1377008%04d", teachers);
        type(view, R.id.newphone_id, phone);
        click(view, R.id.send_check_code);
        waitFor(() -> server.smsCode(phone) != null);
        type(view, R.id.code_id, server.smsCode(phone));
        click(view, R.id.sure_change_name_btn);
        waitForToast(text(R.string.updateinfo_success_str));
        assertFalse(dialog.isShowing());
        assertEquals(phone, cache().getUserInfo().getPhone());
        // Logging in with the new phone and the old password shows the server has changed the
        // account.
        assertTrue(request(cb -> RequestUtils.doLogin(phone, "123456", cb, 0)));
    }

    @Test
    public void twoQuickTapsOnSendCodeRunOneCountdown() throws Exception {
        newTeacher();
        open();
        View view = dialogOf(R.id.user_phone_id).getWindow().getDecorView();
        final String phone = String.format("1377009%04d", teachers);
        type(view, R.id.newphone_id, phone);
        // The threads alive before the taps are recorded, so only timer threads the taps start are
        // counted.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        final int toasts = ShadowToast.shownToastCount();
        // These taps bypass click's spacing, so both land before the first reply arrives.
        view.findViewById(R.id.send_check_code).performClick();
        view.findViewById(R.id.send_check_code).performClick(); // before the first answer
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2); // each sent code says so
        int running = 0;
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default java.util.Timer name prefix are counted.
            if (!timer.getName().startsWith("Timer-") || before.contains(timer)) continue;
            timer.join(2000); // a cancelled timer's thread ends
            if (timer.isAlive()) running++;
        }
        // Exactly one countdown timer may still be running.
        assertEquals(1, running);
    }

    @Test
    public void aNewAvatarIsUploadedToQiniuAndShown() throws Exception {
        newTeacher();
        open();
        click(avatarSheet(), R.id.select_photo_btn);
        ShadowActivity shadow = shadowOf(page);
        // Without the storage permission, the page asks for it with request code 7. Robolectric
        // records that request as a started permission activity.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // With the permission granted, the same tap opens the content picker instead.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(avatarSheet(), R.id.select_photo_btn);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File picture = png(new File(page.getFilesDir(), "me.png"));
        // The 8x8 PNG is handed back as the picker's result and then uploaded.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("上传头像成功！");
        final ImageView head = page.findViewById(R.id.head_img_id);
        // A width of 8 matches the generated picture, which shows that the uploaded image is the
        // one displayed.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 8);
        assertTrue(cache().getUserInfo().getAvatar_url().startsWith(server.url() + "files/avatars/"));
    }

    @Test
    public void theCameraPictureIsUploadedAndOtherFilesAreRefused() throws Exception {
        newTeacher();
        open();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(avatarSheet(), R.id.select_photo_btn);
        // A picker result pointing at a .gif file is refused with its own toast.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(page.getFilesDir(), "me.gif"))));
        waitForToast("选择图片文件不正确");

        // The provider is registered before the camera intent is started, because starting it goes
        // through MediaStore.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(avatarSheet(), R.id.select_camera_btn);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started for a result with request code 3.
        assertEquals(3, camera.requestCode);
        Environment.getExternalStorageDirectory().mkdirs();
        // A picture is written to temp.png in external storage before the camera result arrives,
        // and that result carries no data.
        png(new File(Environment.getExternalStorageDirectory(), "temp.png"));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast("上传头像成功！");
        waitFor(() -> cache().getUserInfo().getAvatar_url().startsWith(server.url() + "files/avatars/"));
    }

    /**
     * Android's media provider, absent under Robolectric: with targetSdk 23 (below 30) starting the camera
     * intent has the platform scan its file:// EXTRA_OUTPUT through MediaStore.scanFile; this answers the file's Uri.
     */
    public static class MediaProvider extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The answer is a file Uri built from the path given in arg, returned under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining methods return empty values, and only call is expected to be used.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 ARGB bitmap is written as PNG at quality 100; try-with-resources closes the
            // stream even if compress throws.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theSchoolRowsOpenTheSchoolPage() throws Exception {
        loginSeedTeacher();
        open();
        // The action is read from newInstance, so the check follows whatever action the school
        // page uses.
        String school = ShowSchoolInfoPage.newInstance().getAction();
        press(R.id.school_layout_id);
        assertEquals(school, shadowOf(page).getNextStartedActivity().getAction());
        press(R.id.school_id);
        assertEquals(school, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutClearsTheCacheKeepsTheVersionAndClosesEveryPage() throws Exception {
        loginSeedTeacher();
        // A second settings page is open as well, so logout has to finish both pages.
        SettingMainPage other = start(SettingMainPage.class, SettingMainPage.newInstance());
        open();
        press(R.id.logout_btn);
        assertNull(cache().getUserInfo());
        assertFalse(cache().checkLogin());
        // Logout clears the user and the login but keeps the saved app version.
        assertEquals(KQApplication.getInstance().getAppVersionCode(), cache().currentVersion());
        assertTrue(page.isFinishing() && other.isFinishing());
        Intent next = shadowOf(KQApplication.getInstance()).getNextStartedActivity();
        assertEquals(IntentURI.LOGINPAGE, next.getAction());
        // The login page starts with FLAG_ACTIVITY_CLEAR_TASK set, so no earlier page stays in the
        // task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void changingThePasswordResetsItAndReturnsToLogin() throws Exception {
        final String phone = newTeacher();
        open();
        View tab = tab(R.id.change_pwd_id, page.changePwdFragment);
        // The password tab shows the logged-in teacher's phone.
        assertTrue(screenText(tab), screenText(tab).contains(phone));
        click(tab, R.id.send_check_code);
        waitFor(() -> server.smsCode(phone) != null);
        type(tab, R.id.code_id, server.smsCode(phone));
        type(tab, R.id.newPwdId, "654321");
        type(tab, R.id.newPwdId_agin, "654321");
        click(tab, R.id.send_btn);
        waitForToast(text(R.string.updateinfo_success_str));
        // After the change the cached user is cleared, the login page opens, and the new password
        // must work on the server.
        assertNull(cache().getUserInfo());
        assertEquals(IntentURI.LOGINPAGE, shadowOf(KQApplication.getInstance()).getNextStartedActivity().getAction());
        assertTrue(request(cb -> RequestUtils.doLogin(phone, "654321", cb, 0)));
    }

    @Test
    public void theCodeButtonTappedTwiceBeforeTheReplyCountsDownOnce() throws Exception {
        newTeacher();
        open();
        View tab = tab(R.id.change_pwd_id, page.changePwdFragment);
        click(tab, R.id.send_check_code);
        click(tab, R.id.send_check_code);
        // Both taps come before the reply, yet the label may advance only as far as one countdown
        // would in 3 s; 4 is the bound this test allows.
        assertTrue(countdownIn3s((TextView) tab.findViewById(R.id.send_check_code)) <= 4);
    }

    @Test
    public void thePasswordFormChecksItsInputAndTheCode() throws Exception {
        newTeacher();
        open();
        View tab = tab(R.id.change_pwd_id, page.changePwdFragment);
        // Each row gives the code, the new password, the repeated password and the expected toast.
        // In order they check an empty password, an empty repeat, two passwords that differ, and a
        // missing code.
        String[][] steps = {{"", "", "", text(R.string.inputnewpwd_str)},
                {"", "654321", "", text(R.string.inputpwd_agin_str)},
                {"", "654321", "654320", text(R.string.pwd_not_equals)},
                {"", "654321", "654321", text(R.string.getthecheckcode_str)}};
        for (String[] step : steps) {
            type(tab, R.id.code_id, step[0]);
            type(tab, R.id.newPwdId, step[1]);
            type(tab, R.id.newPwdId_agin, step[2]);
            click(tab, R.id.send_btn);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // With valid passwords, a wrong code reaches the server and is answered with the
        // code-error toast.
        type(tab, R.id.code_id, "999999");
        click(tab, R.id.send_btn);
        waitForToast(text(R.string.checkcode_error));
    }

    @Test
    public void feedbackIsSentAndStoredByTheServer() throws Exception {
        loginSeedTeacher();
        open();
        View tab = tab(R.id.help_re_id, page.helpReFragment);
        assertTrue(screenText(tab), screenText(tab).contains("[13800000001]"));
        type(tab, R.id.sendmesssage_edt, "投影时图片太暗");
        click(tab, R.id.btnSubmit);
        waitForToast(text(R.string.send_success));
        assertEquals("", ((TextView) tab.findViewById(R.id.sendmesssage_edt)).getText().toString());
        // The server keeps its feedback in a private list, read here by reflection; its last entry
        // is the one just sent.
        Field stored = StandInServer.class.getDeclaredField("feedbacks");
        stored.setAccessible(true);
        List<?> feedbacks = (List<?>) stored.get(server);
        JsonObject last = (JsonObject) feedbacks.get(feedbacks.size() - 1);
        assertEquals("投影时图片太暗", last.get("text").getAsString());
        assertEquals("13800000001", last.get("phone").getAsString());
    }

    @Test
    public void feedbackRefusesEmptyTextAndABadPhoneAndReportsAFailedSend() throws Exception {
        // These token lifetimes make the send at the end be answered as a failure, which the last
        // toast checks.
        server.setTokenTtl(-60, 3600);
        loginSeedTeacher();
        open();
        View tab = tab(R.id.help_re_id, page.helpReFragment);
        click(tab, R.id.btnSubmit);
        assertEquals(text(R.string.pleaseinput_feedback_alt), ShadowToast.getTextOfLatestToast());
        type(tab, R.id.sendmesssage_edt, "声音太小");
        // "12345" is not a valid phone, so the send is refused before any request.
        type(tab, R.id.phone_num_id, "12345");
        click(tab, R.id.btnSubmit);
        assertEquals(text(R.string.sms_phone_invalid_str), ShadowToast.getTextOfLatestToast());
        // An empty phone passes the check, so the send goes out and its failure is reported.
        type(tab, R.id.phone_num_id, "");
        click(tab, R.id.btnSubmit);
        waitForToast(text(R.string.send_fiald));
    }

    @Test
    public void aboutUsShowsTheAppNameAndVersion() throws Exception {
        open();
        View tab = tab(R.id.about_us_id, page.aboutUsFragment);
        // Opening the about tab hides the user center.
        assertFalse(page.userCenterFragment.isVisible());
        assertEquals("[" + text(R.string.app_name) + "] [V" + KQApplication.getInstance().getAppVersionCode() + "] ", screenText(tab));
    }

    @Test
    public void aRecreatedPageShowsOnlyTheUserCenter() throws Exception {
        loginSeedTeacher();
        ActivityController<SettingMainPage> controller = Robolectric.buildActivity(SettingMainPage.class, SettingMainPage.newInstance()).setup();
        page = controller.get();
        press(R.id.change_pwd_id);
        // The page is recreated after switching tabs, and its container must then hold a single
        // child, the user center, with no leftover or duplicate fragment.
        page = controller.recreate().get();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.fl_main_content)).getChildCount());
    }

    @Test
    public void closeFinishesThePage() throws Exception {
        open();
        press(R.id.close_btn);
        assertTrue(page.isFinishing());
    }
}
