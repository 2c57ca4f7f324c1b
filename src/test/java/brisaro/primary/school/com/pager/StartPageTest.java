/*
 * Launches StartPage with the launcher's MAIN intent when no token is stored and checks that it
 * asks for LoginPage. It then opens that page from the recorded intent, confirms the phone and
 * password fields exist, and prints the screen text.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.constant.IntentURI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and prints the screen it reaches (the README's start command).
 */
public class StartPageTest extends AppTestBase {

    @Test
    public void firstStartWithoutTokenOpensLogin() {
        StartPage start = Robolectric.buildActivity(StartPage.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 50 ms of main-looper time lets StartPage's token check post its navigation. Robolectric
        // records the started intent rather than opening the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(IntentURI.LOGINPAGE, next.getAction());

        // Starting LoginPage from the recorded intent gives it the same action and extras
        // StartPage sent.
        LoginPage login = start(LoginPage.class, next);
        assertNotNull(login.findViewById(R.id.phone_num_id));
        assertNotNull(login.findViewById(R.id.pwd_id));
        System.out.println("Screen reached: " + login.getClass().getSimpleName() + "\n"
                + screenText(login.getWindow().getDecorView()));
    }
}
