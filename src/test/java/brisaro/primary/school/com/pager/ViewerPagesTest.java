/*
 * Opens each resource viewer on a downloaded resource of lesson 1 and works its controls.
 * downloaded logs in, fetches lesson 1's resource list and the chosen resource's detail, then
 * fetches its files: type 7 resources through PolyvDownloaderManager and the rest through
 * BosDownloader. open resolves the page class from the manifest and checks the remark panel. Tests
 * drive the viewers with touch events, seek bars and clicks, and read private fields by reflection
 * through field. They assert on a shown bitmap's pixel, video state, or a frame player rebuilt
 * after the surface returns. One answer field carries each asynchronous result to answer(), so
 * requests must be made and read one at a time.
 */
package brisaro.primary.school.com.pager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import brisaro.primary.school.R;
import brisaro.primary.school.com.AppTestBase;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.CurriculumSourceBean;
import brisaro.primary.school.com.bean.PolyvBean;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.database.PolyvDownloadSQLiteHelper;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.BosDownloader;
import brisaro.primary.school.com.view.PinchImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens each resource viewer, with the intent LessonsDetailPage builds, on a resource of lesson 1
 * downloaded from the stand-in server, and uses its controls. Robolectric has no media or GL
 * engine: MediaPlayer.create gives null unless a test gives the file's duration (the pages fall
 * back to their default durations), the FramePlayer's MediaExtractor finds no track (nothing is
 * decoded; it still reports run(0)), VideoView only records its source and play state, and the
 * panoramas are flat stand-in views.
 */
public class ViewerPagesTest extends AppTestBase {

    /**
     * Written from request and download callbacks and polled by answer(); null means still
     * pending.
     */
    private Object answer;

    private final RequestCallBack callBack = new RequestCallBack() {
        // A successful call with a null result is stored as "ok" so it differs from pending.
        public void requestSuccess(int code, Object result) { answer = result == null ? "ok" : result; }
        public void requestFiald(int code, Object result) { answer = "failed"; }
    };

    /**
     * Resets answer to null after reading, so the next request starts as pending. Two requests
     * issued before a read would overwrite each other's result.
     */
    private Object answer() throws Exception {
        waitFor(new Callable<Boolean>() { public Boolean call() { return answer != null; } });
        Object result = answer;
        answer = null;
        return result;
    }

    /** Logs in, fetches lesson 1's resources and this one's detail, and downloads its files as the app does. */
    private ResourseBean downloaded(int resourceId) throws Exception {
        // Creates the database helper with the application context before any request or page uses
        // it.
        PolyvDownloadSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        RequestUtils.doLogin("13800000001", "123456", callBack, 0);
        answer();
        RequestUtils.getResourseByLessonId(callBack, 0, 1);
        // Resource ids map to list positions, so id n is element n-1; for example downloaded(9)
        // takes index 8.
        ResourseBean bean = ((List<ResourseBean>) answer()).get(resourceId - 1);
        ResourseBean.MetaInfo meta = bean.getMeta_info();
        RequestUtils.getResourceDetail(callBack, 0, meta.getRes_type(), meta.getMeta_id(), bean.getLesson_id());
        // The detail request succeeds with no result; the detail is stored in
        // ResourceDetailDataBase, where selecter reads it back.
        assertEquals("ok", answer());
        // Type 7 details parse as a PolyvBean. The video is fetched at the chaoQing bit rate, and
        // the wait ends once checkFileExist reports the file.
        if (meta.getRes_type() == 7) {
            final PolyvBean video = new Gson().fromJson(ResourceDetailDataBase.getInstance().selecter(bean), PolyvBean.class);
            PolyvDownloaderManager.getPolyvDownloader(video.getVid(), PolyvBitRate.chaoQing.getNum()).start();
            waitFor(new Callable<Boolean>() { public Boolean call() { return video.checkFileExist(); } });
            return bean;
        }
        // Other types go through BosDownloader, and only onResponse is used to signal completion.
        BosDownloader downloader = BosDownloader.newInstance(bean, null);
        downloader.setmBosDownLoadCallBack(new BosDownloader.BosDownLoadCallBack() {
            public void onLoading(long total, long current, boolean isDownloading) {}
            public void onResponse(File file) { answer = "ok"; }
            public void onError(RequestResult error) {}
            public void onFinished() {}
        });
        downloader.start();
        answer();
        return bean;
    }

    /** Starts the page the manifest declares for the intent; a resource's page shows its name and intro. */
    private <T extends Activity> T open(Intent intent, ResourseBean bean) throws Exception {
        // The manifest entry matching the intent names the page class, so the intent from each
        // page's newInstance decides which page opens.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        T page = start((Class<T>) Class.forName(name), intent);
        if (bean == null) return page;
        // Opening the remark panel and reading its bracketed texts confirms the page received the
        // resource's name and intro.
        page.findViewById(R.id.show_remark_btn).performClick();
        String text = screenText(page.findViewById(R.id.remak_navbar));
        assertTrue(text, text.contains("[" + bean.getName() + "]") && text.contains("[" + bean.getIntro() + "]"));
        return page;
    }

    /** A swipe across the middle of the screen, sent through the window as a finger's would be. */
    private static void swipe(Activity page, float fromX, float toX) {
        View window = page.getWindow().getDecorView();
        // The swipe runs at half the window height. No UP event is sent; the asserts right after
        // each swipe show the pages react to the move itself.
        float y = window.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
    }

    /** A finger's tap on the middle of the view, sent through its window. */
    private static void tap(Activity page, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, the same ones the decor view reads touches
        // in. For example, a 100 × 40 view at (20, 300) is tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = page.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling that the UP event posted.
        shadowOf(page.getMainLooper()).idle();
    }

    private static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    /** The placeholder pictures are each of one colour, so a pixel tells which file is shown. */
    private static void assertShows(ResourseBean bean, String file, View imageView) {
        // The expected file is decoded with the app's shared options, so the pixel (0, 0) compared
        // below has the same format the pages use.
        Bitmap expected = BitmapFactory.decodeFile(bean.getZipFilePath() + "/" + file, KQApplication.getInstance().options);
        assertEquals(file, expected.getPixel(0, 0), shown(imageView).getPixel(0, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // named field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static View latestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void heatMapSliderRevealsTopLayerAndTemperature() throws Exception {
        ResourseBean bean = downloaded(1);
        HotPage page = open(HotPage.newInstance(bean), bean);
        View slider = page.findViewById(R.id.move_btn);
        View top = page.findViewById(R.id.top_view_id);
        // The revealed width below is measured from the screen width in pixels.
        int width = KQApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        float x = slider.getX() + slider.getWidth() / 2f;
        // Touches go straight to the page's onTouchEvent: down on the slider's centre, then a drag
        // to x = 40.
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 100, 0));
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 100, 0));
        // Waits for the layout pass that resizes the top layer before its width is read.
        waitFor(new Callable<Boolean>() { public Boolean call() { return !top.isLayoutRequested(); } });
        // The top layer spans from the slider's centre to the right edge; for example, a 480-pixel
        // screen with the slider centred at 60 reveals 420.
        int revealed = width - (int) (slider.getX() + slider.getWidth() / 2);
        assertEquals(revealed, top.getWidth());
        assertEquals(revealed, shown(top).getWidth());

        // A touch 20 pixels from the right edge makes the top view's wave show a temperature, read
        // by reflection and accepted in the range (12.5, 36].
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 20, 100, 0));
        String text = (String) field(field(top, "wave"), "text");
        double temperature = Double.parseDouble(text.replace("°C", ""));
        assertTrue(temperature > 12.5 && temperature <= 36);
    }

    @Test
    public void timeLapseSwipeAndSeekBarMoveFrames() throws Exception {
        ResourseBean bean = downloaded(2);
        TimeLapsePage page = open(TimeLapsePage.newInstance(bean), bean);
        SurfaceView surface = page.findViewById(R.id.playMovie_surface);
        page.surfaceCreated(surface.getHolder()); // Robolectric's SurfaceView never creates its surface
        SeekBar bar = page.findViewById(R.id.seekbar);
        shadowOf(page.getMainLooper()).idle();
        assertEquals(4, ((List<?>) field(bar, "waves")).size()); // the time labels
        // A 100-pixel leftward swipe moves progress to 100000, and the reverse swipe brings it
        // back to 0.
        swipe(page, 200, 100);
        assertEquals(100000, bar.getProgress());
        swipe(page, 100, 200);
        assertEquals(0, bar.getProgress());
        bar.setProgress(bar.getMax());
        // Setting the bar to its maximum hands that same value to the frame player's targetUs.
        assertEquals((long) bar.getMax(), field(field(page, "framePlayer"), "targetUs"));
        Object player = field(page, "framePlayer");
        page.surfaceDestroyed(surface.getHolder()); // the page went to the background and back
        page.surfaceCreated(surface.getHolder());
        // A new surface gets a new frame player instead of reusing the old one.
        assertNotSame(player, field(page, "framePlayer"));
    }

    @Test
    public void pointTagsOpenPictureAndVideo() throws Exception {
        ResourseBean bean = downloaded(3);
        MorePointTagPage page = open(MorePointTagPage.newInstance(bean), bean);
        ViewGroup layout = page.findViewById(R.id.image_view);
        assertEquals(3, layout.getChildCount()); // the picture and its two tags
        View pictureTag = layout.getChildAt(1);
        // The picture tag's centre must sit within one pixel of 30% of the layout's width; for
        // example 300 on a 1000-pixel layout.
        assertEquals(layout.getWidth() * 0.30, pictureTag.getTranslationX() + pictureTag.getWidth() / 2f, 1);
        pictureTag.performClick();
        // The picture tag opens a zoom dialog showing petal.png from the resource's folder.
        assertShows(bean, "petal.png", latestDialog(R.id.zoom_image_view));

        layout.getChildAt(2).performClick();
        // The video tag opens a dialog whose VideoView starts playing bee.mp4 from the same
        // folder.
        VideoView video = (VideoView) latestDialog(R.id.videoView);
        assertEquals(bean.getZipFilePath() + "/bee.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        latestDialog(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());
        ShadowDialog.getLatestDialog().onBackPressed(); // closing with back releases the player
        // Idling lets the dialog's dismissal run, which leaves the video stopped.
        shadowOf(page.getMainLooper()).idle();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void panoramasSwitchFarAndNear() throws Exception {
        ResourseBean bean = downloaded(4);
        final VrPanoramaActivity vr = open(VrPanoramaActivity.newInstance(bean), bean);
        // The first panorama loads asynchronously; the page's loadImageSuccessful flag marks its
        // arrival.
        waitFor(new Callable<Boolean>() { public Boolean call() { return vr.loadImageSuccessful; } });
        final ViewGroup pano = vr.findViewById(R.id.pano_view);
        assertShows(bean, "far.png", pano.getChildAt(0));
        vr.findViewById(R.id.action_btn).performClick();
        final int far = shown(pano.getChildAt(0)).getPixel(0, 0);
        // The switch to the near panorama also loads asynchronously, so the wait polls until the
        // shown pixel changes.
        waitFor(new Callable<Boolean>() { public Boolean call() { return shown(pano.getChildAt(0)).getPixel(0, 0) != far; } });
        assertShows(bean, "near.png", pano.getChildAt(0));

        VRPanoramaGL gl = open(VRPanoramaGL.newInstance(bean), bean);
        final ViewGroup layout = gl.findViewById(R.id.vr_layout_id);
        // VRPanoramaGL adds its single child only once loading completes.
        waitFor(new Callable<Boolean>() { public Boolean call() { return layout.getChildCount() == 1; } });
        assertShows(bean, "far.png", layout.getChildAt(0));
        gl.findViewById(R.id.action_btn).performClick();
        assertShows(bean, "near.png", layout.getChildAt(0));
        waitFor(new Callable<Boolean>() { public Boolean call() { // the loader thread ends
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack) if (frame.getClassName().startsWith(VRPanoramaGL.class.getName())) return false;
            return true;
        } });

        // left before the loaded panoramas are shown
        ActivityController<VRPanoramaGL> left = Robolectric.buildActivity(VRPanoramaGL.class, VRPanoramaGL.newInstance(bean)).create().start().resume();
        // Waits up to ten real seconds for the loader to queue message 0 on the page's handler, so
        // the page is destroyed with loaded panoramas not yet shown.
        for (long end = System.currentTimeMillis() + 10000; !left.get().handler.hasMessages(0) && System.currentTimeMillis() < end; ) Thread.sleep(20);
        left.pause().stop().destroy();
        // Running that queued message after destruction must throw nothing for the test to pass.
        shadowOf(gl.getMainLooper()).idle();
    }

    @Test
    public void rotationSwipesAroundAndMagnifies() throws Exception {
        ResourseBean bean = downloaded(5);
        PcmPlayer360Page page = open(PcmPlayer360Page.newInstance(bean), bean);
        SurfaceView surface = page.findViewById(R.id.playMovie_surface);
        page.surfaceCreated(surface.getHolder());
        SeekBar bar = page.findViewById(R.id.seekbar);
        swipe(page, 100, 200); // rewinding from the start wraps to the end
        assertEquals(bar.getMax(), bar.getProgress());
        tap(page, page.findViewById(R.id.action_btn)); // under its word 放大
        // The tap opens a zoom dialog showing back.png.
        assertShows(bean, "back.png", latestDialog(R.id.zoom_image_view));
        Object player = field(page, "framePlayer");
        page.surfaceDestroyed(surface.getHolder()); // the page went to the background and back
        page.surfaceCreated(surface.getHolder());
        assertNotSame(player, field(page, "framePlayer"));
    }

    @Test
    public void seekBarsStepThroughInnerStructureAndZoomLevels() throws Exception {
        ResourseBean inner = downloaded(6);
        MorePicturePage pictures = open(MorePicturePage.newInstance(inner), inner);
        SeekBar bar = pictures.findViewById(R.id.seekbar);
        // A maximum of 2 gives three layers, so progress 2 shows the third, layer3.png.
        assertEquals(2, bar.getMax());
        bar.setProgress(2);
        assertShows(inner, "layer3.png", pictures.findViewById(R.id.image_view));

        ResourseBean zoomIn = downloaded(8);
        ZoomPage zoom = open(ZoomPage.newInstance(zoomIn), zoomIn);
        View image = zoom.findViewById(R.id.the_image);
        assertShows(zoomIn, "zoom1.png", image);
        SeekBar levels = zoom.findViewById(R.id.chagne_id);
        levels.setProgress(250); // 200 steps per picture
        assertShows(zoomIn, "zoom2.png", image);
        // step is the screen width divided by 200 with integer division; for example 480 / 200 =
        // 2.
        int step = KQApplication.getInstance().getResources().getDisplayMetrics().widthPixels / 200;
        int full = BitmapFactory.decodeFile(zoomIn.getZipFilePath() + "/zoom2.png").getWidth();
        // 250 is 50 steps into the second picture, so it shrinks by 50 steps: with a 400-pixel
        // picture and step 2 it shows 300 pixels wide.
        assertEquals(full - 50 * step, shown(image).getWidth());
        levels.setProgress(levels.getMax());
        // The maximum shows zoom7.png, the last picture.
        assertShows(zoomIn, "zoom7.png", image);
    }

    @Test
    public void innerStructureOfOnePicture() throws Exception {
        ResourseBean inner = downloaded(6);
        // The stored detail is rewritten to keep only its first image.
        JsonObject detail = new Gson().fromJson(ResourceDetailDataBase.getInstance().selecter(inner), JsonObject.class);
        JsonArray images = new JsonArray();
        images.add(detail.getAsJsonArray("images").get(0));
        detail.add("images", images);
        // The row id is res_type and meta_id joined as strings; for example type 3 with meta id 12
        // gives "312".
        PolyvDownloadSQLiteHelper.getInstance(null).getWritableDatabase().execSQL("update resourcedetail set detail=? where id=?",
                new Object[]{detail.toString(), inner.getMeta_info().getRes_type() + "" + inner.getMeta_info().getMeta_id()});
        MorePicturePage page = open(MorePicturePage.newInstance(inner), inner);
        // With one image, the seek bar has one label and the page shows layer1.png.
        assertEquals(1, ((List<?>) field(page.findViewById(R.id.seekbar), "waves")).size());
        assertShows(inner, "layer1.png", page.findViewById(R.id.image_view));
    }

    @Test
    public void zoomInWithASmallerLaterPicture() throws Exception {
        ResourseBean zoomIn = downloaded(8);
        File second = new File(zoomIn.getZipFilePath(), "zoom2.png");
        Bitmap full = BitmapFactory.decodeFile(second.getPath());
        // zoom2.png is replaced on disk by a copy scaled to three quarters of its size.
        try (FileOutputStream out = new FileOutputStream(second)) {
            Bitmap.createScaledBitmap(full, full.getWidth() * 3 / 4, full.getHeight() * 3 / 4, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZoomPage zoom = open(ZoomPage.newInstance(zoomIn), zoomIn);
        ((SeekBar) zoom.findViewById(R.id.chagne_id)).setProgress(250);
        View image = zoom.findViewById(R.id.the_image);
        assertShows(zoomIn, "zoom2.png", image);
        int step = KQApplication.getInstance().getResources().getDisplayMetrics().widthPixels / 200;
        // The expected width is the smaller width scaled by the same fraction, in integer
        // arithmetic from left to right. For example, full width 400 and step 2 give 300 * 300 /
        // 400 = 225.
        assertEquals(full.getWidth() * 3 / 4 * (full.getWidth() - 50 * step) / full.getWidth(), shown(image).getWidth());
    }

    @Test
    public void multiAngleListSwitchesPictureAndVideo() throws Exception {
        ResourseBean bean = downloaded(9);
        ShowMorePostionPage page = open(ShowMorePostionPage.newInstance(bean), bean);
        PinchImageView picture = page.findViewById(R.id.postion_img_id);
        assertShows(bean, "north.png", picture);
        ListView list = page.findViewById(R.id.the_postion_lsit_id);
        // The list has two angle entries; choosing the second plays walk.mp4 and hides the still
        // picture.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.postion_img_id).performClick();
        VideoView video = page.findViewById(R.id.videoView);
        assertEquals(bean.getZipFilePath() + "/walk.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, picture.getVisibility());
    }

    @Test
    public void aVideoPreparedAgainKeepsOneProgressTimer() throws Exception {
        ResourseBean bean = downloaded(9);
        ShowMorePostionPage page = open(ShowMorePostionPage.newInstance(bean), bean);
        ((ListView) page.findViewById(R.id.the_postion_lsit_id)).getChildAt(1).findViewById(R.id.postion_img_id).performClick();
        // The listener is called by hand, since Robolectric's VideoView never prepares a player
        // itself.
        MediaPlayer.OnPreparedListener prepared = shadowOf((VideoView) page.findViewById(R.id.videoView)).getOnPreparedListener();
        // Giving walk.mp4 a 2000 ms duration lets the hand-made MediaPlayer take that data source
        // and report a duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("walk.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("walk.mp4");
        prepared.onPrepared(player);
        // Reflection reads the controller's progress timer after the first prepare.
        Timer first = (Timer) field(page.findViewById(R.id.videocontroller_layout), "timer");
        prepared.onPrepared(player); // the video opens again, as on coming back to the page
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // fail means the second prepare left the first timer running.
            first.schedule(new TimerTask() { public void run() {} }, 0);
            fail("the first progress timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void videoPagesPlayTheDownloadedVideo() throws Exception {
        ResourseBean bean = downloaded(7);
        PolyvVideoPage polyv = open(PolyvVideoPage.newInstance(bean), bean);
        String vid = new Gson().fromJson(ResourceDetailDataBase.getInstance().selecter(bean), PolyvBean.class).getVid();
        String path = PolyvDownloaderManager.getVideoFile(vid).getPath();
        // The VideoView sits two levels inside video_layout_id.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) polyv.findViewById(R.id.video_layout_id)).getChildAt(0)).getChildAt(0);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // clickText finds the control by its visible label.
        clickText(polyv, "暂停");
        assertFalse(video.isPlaying());
        clickText(polyv, "全屏");
        assertTrue((polyv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        JsonObject local = new JsonObject();
        local.addProperty("videoPath", path);
        // LocalVideoPage is given a bean holding only videoPath, built from JSON; passing null to
        // open skips the remark check.
        LocalVideoPage page = open(LocalVideoPage.newInstance(new Gson().fromJson(local, CurriculumSourceBean.class)), null);
        video = page.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The first tap shows the controller and the second hides it again.
        tap(page, video);
        assertEquals(View.VISIBLE, page.findViewById(R.id.videocontroller_layout).getVisibility());
        Thread.sleep(300); // xUtils drops an @Event click within 300 ms of the one before
        tap(page, video);
        assertEquals(View.GONE, page.findViewById(R.id.videocontroller_layout).getVisibility());
        page.findViewById(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());
        // A LocalVideoPage given no bean is finishing once set up and destroyed.
        assertTrue(Robolectric.buildActivity(LocalVideoPage.class, LocalVideoPage.newInstance(null)).setup().destroy().get().isFinishing());

        // Registering an 8000 ms duration for this file URI lets the preview's MediaPlayer.create
        // return a player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(8000, 0));

        PanoramaVideoPreviewPage preview = open(PanoramaVideoPreviewPage.newInstance(path), null);
        SurfaceHolder holder = ((SurfaceView) preview.findViewById(R.id.playMovie_surface)).getHolder();
        preview.surfaceCreated(holder);
        SeekBar bar = preview.findViewById(R.id.seekbar);
        bar.setProgress(bar.getMax()); // the end of an eight-second video
        // The zoom button opens the zoom dialog.
        preview.findViewById(R.id.zome_btn).performClick();
        assertNotNull(latestDialog(R.id.zoom_image_view));
        Object player = field(preview, "framePlayer");
        preview.surfaceDestroyed(holder);
        preview.surfaceCreated(holder);
        // As in the other frame-player pages, a recreated surface gets a new player.
        assertNotSame(player, field(preview, "framePlayer"));
    }

    private static void clickText(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case;
        // the first match is clicked.
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
