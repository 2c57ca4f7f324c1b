/*
 * Runs StartPage the way the launcher does after a login, then checks where it sends the user and
 * what it stores. startApp returns the intent of the page StartPage opens, and db gives the
 * download database that the sync fills. The tests cover a full sync with chapter thumbnails, no
 * network, a book already stored at the same version, and expired tokens.
 */
package brisaro.primary.school.com.pager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.SysBookBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartPage with a cached login: token check, book sync into the database, thumbnails, main page. */
public class BookSyncTest extends AppTestBase {

    /** Starts the app as the launcher does and returns the page StartPage opens. */
    static Intent startApp() throws Exception {
        final StartPage start = Robolectric.buildActivity(StartPage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // its 10 ms start delay, not the 4 s fallback
        // peek waits without consuming the intent, so the get that follows still returns it.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    static PolyvDownloadSQLiteHelper db() {
        return PolyvDownloadSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void syncsBookAndThumbs() throws Exception {
        login();
        assertEquals(IntentURI.MAINPAGE, startApp().getAction());
        assertEquals(1, db().getBookInfo(1).getVer());
        assertEquals(2, db().getGradesByBookId(1).size());
        assertEquals("Earth and sky", db().getChapterByGradeId(2).get(1).getName());
        assertEquals("The Moon", db().getLessonsByChpaterId(4).get(1).getName());
        // Chapters 1 to 4 must each have a non-empty thumbnail named chapter followed by its
        // number and .png.
        for (int chapter = 1; chapter <= 4; chapter++) {
            File thumb = new File(KQApplication.getInstance().getThumbFilePath() + "chapter" + chapter + ".png");
            assertTrue(thumb.getName(), thumb.length() > 0);
        }
    }

    @Test
    public void offlineOpensAtOnceFromStore() throws Exception {
        login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(IntentURI.MAINPAGE, startApp().getAction());
        // With no active network the main page still opens, and the book is never fetched.
        assertEquals(null, db().getBookInfo(1));
    }

    @Test
    public void sameIdAndVersionIsNotRewritten() throws Exception {
        login();
        SysBookBean stored = new SysBookBean();
        stored.setId(1);
        stored.setVer(1);
        stored.setName("Stored");
        // A book stored as id 1, version 1 under another name keeps that name, and its grades stay
        // empty, so the sync skipped this book entirely.
        db().insertBook(stored);
        assertEquals(IntentURI.MAINPAGE, startApp().getAction());
        assertEquals("Stored", db().getBookInfo(1).getName());
        assertEquals(0, db().getGradesByBookId(1).size());
    }

    @Test
    public void expiredLoginGoesToLogin() throws Exception {
        // Negative lifetimes make the tokens from the next login expire at once; resetServer
        // restores the lifetimes before the next test.
        server.setTokenTtl(-60, -60);
        login();
        assertEquals(IntentURI.LOGINPAGE, startApp().getAction());
    }
}
