/*
 * Drives the login, register and find-password pages by filling their fields and clicking their
 * buttons, then checks toasts, started pages, the user cache and the server's state. The helpers
 * build on each other: fill and click act on one view, requestCode and fillForm cover the
 * code-then-form steps, and register chains them after openFromLogin. Started pages are read with
 * nextStarted, which consumes each intent, so a test that opens several pages must take them in
 * order.
 */
package brisaro.primary.school.com.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.UserCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and find password, driven through their pages against the stand-in server. */
public class AccountPagesTest extends AppTestBase {

    static void fill(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Static, so the spacing holds across pages and across tests in the same JVM; it starts at 0,
     * so the first click never waits.
     */
    private static long lastClick;

    /** Clicks like a person: xUtils' @Event handler drops a click within 300 ms of the last one. */
    static void click(Activity page, int id) throws InterruptedException {
        // Sleeps only what is left of 310 ms since the last click, 10 ms over the 300 ms window. A
        // last click at 1000 with now at 1100 gives a 210 ms sleep, and any gap over 310 ms gives
        // max(0, negative) = 0.
        Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
        page.findViewById(id).performClick();
        // Set after performClick, so the next gap is measured from the end of this click's
        // synchronous handling.
        lastClick = System.currentTimeMillis();
    }

    static String str(int id) {
        // Expected toasts come from the app's own string resources instead of being copied into
        // the test.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static UserCache cache() {
        // Fetched from the application on each call rather than held, since AppTestBase clears
        // cached singletons between tests.
        return KQApplication.getInstance().getUsrCache();
    }

    /** Waits for the next page the app opens. */
    static Intent nextStarted() throws Exception {
        // The one-slot array lets the lambda hand back the intent. getNextStartedActivity removes
        // what it returns, so each call yields a later started page.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps "send code" and waits until the server accepted the request and the countdown runs. */
    static void requestCode(Activity page, String phone) throws Exception {
        fill(page, R.id.phone_num_id, phone);
        click(page, R.id.send_check_code);
        final TextView button = page.findViewById(R.id.send_check_code);
        // A running countdown disables the button and shows digits followed by S, for example 59S.
        waitFor(() -> !button.isEnabled() && button.getText().toString().matches("\\d+S"));
        // Read without waiting: by the time the countdown shows, the sent-code toast must already
        // be the latest one.
        assertEquals(str(R.string.sms_send_str), ShadowToast.getTextOfLatestToast());
    }

    /** How far a send-code countdown runs down in three seconds, once both taps' replies are in. */
    public static int countdownIn3s(final TextView button) throws Exception {
        Thread.sleep(1000);
        waitFor(() -> button.getText().toString().matches("\\d+S"));
        int from = Integer.parseInt(button.getText().toString().replace("S", ""));
        // Idling after the real-time sleep delivers updates posted to the main thread in the
        // meantime. The result is the start value minus the end value, so 58S followed by 55S
        // gives 3.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        return from - Integer.parseInt(button.getText().toString().replace("S", ""));
    }

    static void fillForm(Activity page, String pwd, String code) {
        // Both password fields get the same value, so the mismatch check passes and only the code
        // decides the outcome.
        fill(page, R.id.pwd_id, pwd);
        fill(page, R.id.pwd_agin_id, pwd);
        fill(page, R.id.check_code_id, code);
    }

    /** Opens a page through its button on the login page. */
    static <T extends Activity> T openFromLogin(Class<T> page, int button) throws Exception {
        // The login page only fires the button; the intent it starts is then built as the
        // requested page class.
        click(start(LoginPage.class, LoginPage.newInstance()), button);
        return start(page, nextStarted());
    }

    /** Registers a user through the login page's register button and returns the register page. */
    private RegisterPage register(String phone, String pwd) throws Exception {
        RegisterPage page = openFromLogin(RegisterPage.class, R.id.register_btn);
        requestCode(page, phone);
        // Cancelling stops the countdown's ticks from running on into later steps. The code is the
        // one the server recorded for that phone.
        page.timer.cancel();
        fillForm(page, pwd, server.smsCode(phone));
        click(page, R.id.send_btn);
        // Returns before the server answers, so callers wait on nextStarted or a toast.
        return page;
    }

    /**
     * A blank phone and then a blank password are each rejected with a toast right after the
     * click, before any request is sent. The password padded with spaces still logs in: the page
     * finishes, and the cache holds user 1, a valid refresh token and the phone used.
     */
    @Test
    public void loginCachesUserAndTokenAndOpensStartPage() throws Exception {
        LoginPage page = start(LoginPage.class, LoginPage.newInstance());
        click(page, R.id.login_btn);
        assertEquals("请输入手机号或用户名", ShadowToast.getTextOfLatestToast());
        fill(page, R.id.phone_num_id, "13800000001");
        click(page, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        fill(page, R.id.pwd_id, " 123456 ");
        click(page, R.id.login_btn);
        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals(1, cache().getUserInfo().getId());
        assertEquals(1, cache().checkRefreshToken());
        assertEquals("13800000001", cache().getLastPhone());
    }

    /**
     * Registering opens StartPage and caches the new user. The server holds no code for the phone
     * afterwards, and the chosen password works for a fresh login.
     */
    @Test
    public void registerCreatesUserAndOpensStartPage() throws Exception {
        RegisterPage page = register("13900000301", "abc123");
        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(str(R.string.register_success_str), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("13900000301", cache().getUserInfo().getPhone());
        assertEquals(1, cache().checkRefreshToken());
        assertNull(server.smsCode("13900000301"));
        assertTrue(login("13900000301", "abc123"));
    }

    /**
     * The StartPage intent from register is consumed first, so the nextStarted inside
     * openFromLogin picks up the find-password page and not that earlier intent. After the reset,
     * only the new password logs in.
     */
    @Test
    public void findPasswordSetsTheNewPassword() throws Exception {
        register("13900000302", "old111");
        nextStarted();
        FindPwdPage page = openFromLogin(FindPwdPage.class, R.id.change_pwd_id);
        requestCode(page, "13900000302");
        page.timer.cancel();
        fillForm(page, "new222", server.smsCode("13900000302"));
        click(page, R.id.send_btn);
        waitForToast(str(R.string.updateinfo_success_str));
        assertTrue(page.isFinishing());
        assertTrue(login("13900000302", "new222"));
        assertFalse(login("13900000302", "old111"));
    }

    /**
     * Each page gets two quick taps on send code. The bound of 4 allows one tick over the three
     * that a once-per-second countdown makes in three seconds.
     */
    @Test
    public void sendCodeTappedTwiceBeforeTheReplyCountsDownOnce() throws Exception {
        FindPwdPage find = start(FindPwdPage.class, FindPwdPage.newInstance());
        RegisterPage register = start(RegisterPage.class, RegisterPage.newInstance());
        for (Activity page : new Activity[]{find, register}) {
            fill(page, R.id.phone_num_id, "13900000305");
            click(page, R.id.send_check_code);
            click(page, R.id.send_check_code);
            assertTrue(countdownIn3s((TextView) page.findViewById(R.id.send_check_code)) <= 4);
        }
        find.timer.cancel();
        register.timer.cancel();
    }

    /**
     * Each click shows the toast for the first check still failing, and the fill after it clears
     * that check: empty phone, empty new password, empty repeat, abc against abc123, then no code.
     * The fifth click fills nothing because values has four entries, and a total of five toasts
     * shows each click made exactly one.
     */
    @Test
    public void registerChecksRunInOrder() throws Exception {
        RegisterPage page = start(RegisterPage.class, RegisterPage.newInstance());
        String[] toasts = {"请输入手机号码", str(R.string.inputnewpwd_str), str(R.string.inputpwd_agin_str),
                str(R.string.pwd_not_equals), str(R.string.getthecheckcode_str)};
        int[] fields = {R.id.phone_num_id, R.id.pwd_id, R.id.pwd_agin_id, R.id.pwd_agin_id};
        String[] values = {"13900000303", "abc123", "abc", "abc123"};
        for (int i = 0; i < toasts.length; i++) {
            click(page, R.id.send_btn);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < values.length) fill(page, fields[i], values[i]);
        }
        assertEquals(5, ShadowToast.shownToastCount());
    }

    @Test
    public void loginErrorCodes() throws Exception {
        // 108: wrong password; 115: banned user. Neither logs in nor leaves the page.
        LoginPage page = start(LoginPage.class, LoginPage.newInstance());
        fill(page, R.id.phone_num_id, "13800000001");
        fill(page, R.id.pwd_id, "wrong");
        click(page, R.id.login_btn);
        waitForToast(str(R.string.username_pwd_error_str));
        fill(page, R.id.phone_num_id, "13800000002");
        fill(page, R.id.pwd_id, "123456");
        click(page, R.id.login_btn);
        waitForToast(str(R.string.userbanned));
        // After both failures the cache still reports no login, and the page started nothing.
        assertFalse(cache().checkLogin());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void registerWithKnownPhoneOrWrongCode() throws Exception {
        // 104: a wrong code fails without a new message and without opening a page.
        RegisterPage page = start(RegisterPage.class, RegisterPage.newInstance());
        // The wrapper keeps the page's own handling while saving the failed result for the code
        // check; it is installed before any request is sent.
        final RequestCallBack pageCallBack = page.requestCallBack;
        final RequestResult[] failure = new RequestResult[1];
        page.requestCallBack = new RequestCallBack() {
            public void requestSuccess(int requestCode, Object result) {
                pageCallBack.requestSuccess(requestCode, result);
            }

            public void requestFiald(int requestCode, Object result) {
                failure[0] = (RequestResult) result;
                pageCallBack.requestFiald(requestCode, result);
            }
        };
        requestCode(page, "13900000304");
        page.timer.cancel();
        String code = server.smsCode("13900000304");
        // Picks a code that must differ from the issued one: 111111 only when the real code is
        // 000000, otherwise 000000.
        fillForm(page, "abc123", code.equals("000000") ? "111111" : "000000");
        click(page, R.id.send_btn);
        waitFor(() -> failure[0] != null);
        assertEquals(104, failure[0].getCode());
        // The single toast is the sent-code one from requestCode, so the failure added none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(cache().checkLogin());

        // A known phone with its right code signs that user in and says it is registered.
        page = register("13800000001", "other1");
        assertEquals(StartPage.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(str(R.string.user_is_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cache().getUserInfo().getId());
        // The original password still works, so registering a known phone did not replace it.
        assertTrue(login("13800000001", "123456"));
    }

    @Test
    public void findPasswordUnknownPhoneAndWrongCode() throws Exception {
        // 106: unknown phone; 104: wrong code (none was requested). The page stays open.
        FindPwdPage page = start(FindPwdPage.class, FindPwdPage.newInstance());
        fill(page, R.id.phone_num_id, "13900000399");
        fillForm(page, "123456", "123456");
        // The code field is already filled, so this click reaches the server and fails on the
        // phone; the next click changes only the phone.
        click(page, R.id.send_btn);
        waitForToast(str(R.string.not_user_str));
        fill(page, R.id.phone_num_id, "13800000001");
        click(page, R.id.send_btn);
        waitForToast(str(R.string.checkcode_error));
        assertFalse(page.isFinishing());
    }
}
