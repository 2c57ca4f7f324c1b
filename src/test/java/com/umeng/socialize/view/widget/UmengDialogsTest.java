/*
 * Checks that the three animated dialogs each drive their animation with a timer that runs only
 * while the dialog shows. One shared helper takes a dialog and a probe that reads its counter
 * (tick count or current frame). It waits for the counter to move, draws the content, dismisses
 * the dialog, and then expects the counter to stay fixed.
 */
package com.umeng.socialize.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UmengDialogsTest extends AppTestBase {

    /** Shows the dialog, waits for its timer to move the animation, draws it, and checks dismissing stops the timer. */
    private static void showAnimateDismiss(Dialog dialog, final Callable<Integer> ticks) throws Exception {
        dialog.show();
        // Runs the main-looper work queued by show, so the dialog is attached and laid out before
        // it is checked and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The baseline is taken after showing, so the wait passes only once the timer has advanced
        // it at least once.
        final int first = ticks.call();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return ticks.call() != first; }
        });
        // A zero width would make createBitmap throw, hence the width check. Drawing runs the
        // view's onDraw with the current animation state.
        View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view.getWidth() > 0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Lets a tick already in flight at dismiss land before the stopped value is read.
        Thread.sleep(60);
        int stopped = ticks.call();
        // Five samples 50 ms apart must all equal the stopped value, so any tick after dismissal
        // fails the test.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            assertEquals(stopped, (int) ticks.call());
        }
    }

    @Test
    public void eachDialogShowsAnimatesAndStopsItsTimerWhenDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final LoadingDialog loading = new LoadingDialog.LoadingBuilder(activity).setMessage("loading")
                .setRotateSpeed(50).build();
        showAnimateDismiss(loading, new Callable<Integer>() {
            public Integer call() { return loading.tickCount; }
        });

        final SpinnerDialog spinner = new SpinnerDialog.SpinnerBuilder(activity).setSpeed(50).build();
        showAnimateDismiss(spinner, new Callable<Integer>() {
            public Integer call() { return spinner.tickCount; }
        });

        // The frame dialog counts its position in these seven drawables instead of ticks, so the
        // probe reads currentFrame.
        final FrameAnimDialog frames = new FrameAnimDialog.FrameAnimBuilder(activity)
                .setResIds(R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f,
                        R.drawable.g).setFps(50).build();
        showAnimateDismiss(frames, new Callable<Integer>() {
            public Integer call() { return frames.currentFrame; }
        });
    }
}
