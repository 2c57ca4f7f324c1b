/*
 * Tests the settings menu from DialogUtils against a test server that AppTestBase reaches through
 * login, server and the waitFor helpers. Each test logs in with the seeded account, then opens a
 * menu item through menuItem, which returns the dialog that item opened. The first test sends
 * feedback and changes the password twice through the code-by-SMS reset dialog. The second checks
 * that a double tap on the code button does not speed up its countdown.
 */
package brisaro.primary.school.com.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;

import static brisaro.primary.school.com.pager.AccountPagesTest.countdownIn3s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingDialogTest extends AppTestBase {
    /**
     * Opens the settings menu and taps one item. The item must close the menu. The latest dialog
     * after the tap is the one the item opened.
     */
    private static Dialog menuItem(Activity activity, int item) {
        DialogUtils.getInstance(activity).setting();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(item).performClick();
        assertFalse(menu.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuSendsFeedbackAndResetsPassword() throws Exception {
        assertTrue(login("13800000001", "123456"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Dialog feedback = menuItem(activity, R.id.send_msg_id);
        // The feedback form is prefilled with the phone number of the logged-in account.
        assertEquals("13800000001", ((EditText) feedback.findViewById(R.id.phone_num_id)).getText().toString());
        ((EditText) feedback.findViewById(R.id.sendmesssage_edt)).setText("The heat map is too dark");
        feedback.findViewById(R.id.send_btn).performClick();
        waitForToast(activity.getString(R.string.send_success));
        assertFalse(feedback.isShowing());

        resetPassword(activity, "654321");
        assertTrue(login("13800000001", "654321"));
        // The server outlives this test: the seed password goes back for the other tests.
        resetPassword(activity, "123456");
        assertTrue(login("13800000001", "123456"));
    }

    @Test
    public void codeTappedTwiceBeforeTheReplyCountsDownOnce() throws Exception {
        assertTrue(login("13800000001", "123456"));
        // A fresh activity is enough here, since the dialog comes from DialogUtils and not from
        // the activity's layout.
        Dialog reset = menuItem(Robolectric.buildActivity(Activity.class).setup().get(), R.id.change_pwd_id);
        reset.findViewById(R.id.send_check_code).performClick();
        reset.findViewById(R.id.send_check_code).performClick();
        // Both taps are made before any reply. The countdown helper's reading over its 3-second
        // window must stay at 4 or less.
        assertTrue(countdownIn3s((TextView) reset.findViewById(R.id.send_check_code)) <= 4);
    }

    /**
     * Changes the logged-in account's password through the reset dialog, using the code that the
     * test server recorded for the number.
     */
    private void resetPassword(Activity activity, String password) throws Exception {
        final Dialog reset = menuItem(activity, R.id.change_pwd_id);
        reset.findViewById(R.id.send_check_code).performClick();
        // The button shows "60S" only once the code request has been answered, so the server holds
        // a code before it is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "60S".equals(((TextView) reset.findViewById(R.id.send_check_code)).getText().toString());
            }
        });
        ((EditText) reset.findViewById(R.id.code_id)).setText(server.smsCode("13800000001"));
        ((EditText) reset.findViewById(R.id.newPwdId)).setText(password);
        ((EditText) reset.findViewById(R.id.newPwdId_agin)).setText(password);
        // The previous reset call shows the same success text, so the toast record is cleared to
        // stop that old toast from satisfying the wait below.
        ShadowToast.reset();
        reset.findViewById(R.id.send_btn).performClick();
        waitForToast(activity.getString(R.string.updateinfo_success_str));
        assertFalse(reset.isShowing());
    }
}
