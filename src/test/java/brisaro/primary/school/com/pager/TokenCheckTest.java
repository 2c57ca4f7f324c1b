/*
 * Drives the token check StartPage runs at launch against the test server in the inherited server
 * field. Before each login, server.setTokenTtl sets token lifetimes so the stored tokens come out
 * fresh or already expired. The asserts read checkRefreshToken as a code: 1 after a fresh login, 2
 * when the refresh token is unexpired but the access token has expired, and 0 when both have
 * expired. Each test then optionally marks the device offline, starts the app, and checks the next
 * page's action and what the cache holds. The last two tests call refershUserData to see a 401
 * reply or a blocked account end the session.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.linstener.RequestCallBack;

import static brisaro.primary.school.com.pager.AccountPagesTest.cache;
import static brisaro.primary.school.com.pager.AccountPagesTest.nextStarted;
import static brisaro.primary.school.com.pager.AccountPagesTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The token check StartPage runs (Xutils.checkToken over UserCache.checkRefreshToken) and the end of a
 * session on a 401.
 */
public class TokenCheckTest extends AppTestBase {

    /**
     * Starts the app as the launcher does and returns the action of the first page it opens. The clock
     * stands still, so StartPage's 4-second fallback to the main page doesn't run.
     */
    private static String startApp() throws Exception {
        start(StartPage.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // 50 ms runs the check's main-thread steps but stays far below the 4-second fallback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return nextStarted().getAction();
    }

    /**
     * The device reports no network, so a passed check opens the main page at once from what is stored
     * instead of syncing the book first (requests still reach the server).
     */
    private static void offline() {
        // Clearing the active network info makes ConnectivityManager report no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void validAccessTokenPassesWithoutRefresh() throws Exception {
        assertTrue(login("13800000001", "123456"));
        // Both tokens are saved before launch so the asserts below can tell whether the check
        // replaced them.
        String access = cache().getAccess_token(), refresh = cache().getRefreshToken();
        offline();
        assertEquals(IntentURI.MAINPAGE, startApp());
        assertEquals(access, cache().getAccess_token());
        assertEquals(refresh, cache().getRefreshToken());
        // The check opened the main page first: the 4-second fallback then opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndSaved() throws Exception {
        // The first lifetime applies to the access token and the second to the refresh token, in
        // seconds. Tokens issued now have an access token that is already expired and a refresh
        // token good for an hour, which is why the check then reads 2.
        server.setTokenTtl(0, 3600);
        assertTrue(login("13800000001", "123456"));
        String access = cache().getAccess_token(), refresh = cache().getRefreshToken();
        assertEquals(2, cache().checkRefreshToken());
        // Restoring normal lifetimes makes the tokens issued by the refresh during launch valid,
        // so the check reads 1 afterwards.
        server.setTokenTtl(3600, 3600);
        offline();
        assertEquals(IntentURI.MAINPAGE, startApp());
        assertNotEquals(access, cache().getAccess_token());
        // Both tokens change, so the refresh also replaces the refresh token.
        assertNotEquals(refresh, cache().getRefreshToken());
        assertEquals(1, cache().checkRefreshToken());
    }

    @Test
    public void aRefreshAnsweredAfterTheFallbackOpensNoSecondPage() throws Exception {
        server.setTokenTtl(0, 3600);
        assertTrue(login("13800000001", "123456"));
        server.setTokenTtl(3600, 3600);
        offline();
        StartPage start = start(StartPage.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the fallback opens the main page first
        assertEquals(IntentURI.MAINPAGE, shadowOf(start).getNextStartedActivity().getAction());
        // The refresh still completes after the fallback has opened the main page. Waiting for the
        // check to read 1 proves its answer was received and saved.
        waitFor(() -> cache().checkRefreshToken() == 1);
        // No second page is opened once that late answer arrives.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void bothExpiredOrRefusedRefreshOpensLogin() throws Exception {
        // With both lifetimes at 0, the check reads 0 and launch goes straight to login.
        server.setTokenTtl(0, 0);
        assertTrue(login("13800000001", "123456"));
        assertEquals(0, cache().checkRefreshToken());
        assertEquals(IntentURI.LOGINPAGE, startApp());

        // A refresh token the server doesn't know (still unexpired here) is refused with 401.
        long later = System.currentTimeMillis() / 1000 + 3600;
        // saveTokenInfo takes a RequestResult, built here from JSON with the expiry fields given
        // as strings.
        cache().saveTokenInfo(new Gson().fromJson("{\"access_token\":\"old\",\"access_exp\":\"1\","
                + "\"refresh_token\":\"unknown\",\"refresh_exp\":\"" + later + "\"}", RequestResult.class));
        assertEquals(2, cache().checkRefreshToken());
        assertEquals(IntentURI.LOGINPAGE, startApp());
    }

    @Test
    public void unauthorizedRequestEndsTheSession() throws Exception {
        // The access token expires at issue, so the request refershUserData sends is answered with
        // 401.
        server.setTokenTtl(0, 3600);
        assertTrue(login("13800000001", "123456"));
        final AtomicBoolean failed = new AtomicBoolean();
        RequestUtils.refershUserData(new RequestCallBack() {
            public void requestSuccess(int requestCode, Object result) {
            }

            public void requestFiald(int requestCode, Object result) {
                failed.set(true);
            }
        }, 0);
        Intent next = nextStarted();
        assertEquals(IntentURI.LOGINPAGE, next.getAction());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login page replace the existing task instead of
        // stacking on it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(str(R.string.login_other_str), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.get());
        assertFalse(cache().checkLogin());
        // The login is cleared but the last phone number is kept.
        assertEquals("13800000001", cache().getLastPhone());
    }

    @Test
    public void bannedUserIsLoggedOutAndMutedUserWarned() throws Exception {
        assertTrue(login("13800000001", "123456"));
        RequestCallBack ignore = new RequestCallBack() {
            public void requestSuccess(int requestCode, Object result) {
            }

            public void requestFiald(int requestCode, Object result) {
            }
        };
        // The finally block unblocks the account even when an assertion fails.
        try {
            // From the asserts, code 116 only warns with a toast and keeps the login, while code
            // 115 logs the user out.
            server.setBlocked("13800000001", 116);
            RequestUtils.refershUserData(ignore, 0);
            // The warning toast arrives asynchronously, hence the wait; the logout case is read
            // through nextStarted instead.
            waitForToast(str(R.string.usermuted_str));
            assertTrue(cache().checkLogin());
            server.setBlocked("13800000001", 115);
            RequestUtils.refershUserData(ignore, 0);
            assertEquals(IntentURI.LOGINPAGE, nextStarted().getAction());
            assertEquals(str(R.string.userbanned), ShadowToast.getTextOfLatestToast());
            assertFalse(cache().checkLogin());
        } finally {
            server.setBlocked("13800000001", 0);
        }
    }
}
