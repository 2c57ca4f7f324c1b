/*
 * Shows a panorama picture for one resource. The resource bean comes from the intent; its stored
 * JSON is parsed into a VRBean, and the image list becomes full file paths. The VrPanoramaView is
 * set up, and the image at path[currentImg] is decoded on an ImageLoaderTask and handed to the
 * widget. The action button switches currentImg between 0 and 1 and calls handleIntent again. Each
 * call cancels the previous task and starts a new one. Lifecycle callbacks pause, resume and shut
 * down the widget and cancel any running task.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.sskz.library.utils.ImageUtils;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.VRBean;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.viewBean.RemarkNavBarView;

public class VrPanoramaActivity extends ParentsActivity {

    /**
     * Bundle key that newInstance writes the bean under and onCreate reads it back from.
     */
    private static final String    PARMSARG  = "PARMSARG";
    private static final String    TAG       = VrPanoramaActivity.class.getSimpleName();
    private ImageView              action_btn;
    private ImageLoaderTask        backgroundImageLoaderTask;
    private Uri                    fileUri;
    /**
     * Written by ActivityEventListener: true after the widget reports a load, false after an
     * error.
     */
    public boolean                 loadImageSuccessful;
    private VrPanoramaView         panoWidgetView;
    /**
     * One full file path per image in vrBean, in list order; currentImg indexes into it.
     */
    private String[]               path;
    /**
     * Shared options object; handleIntent overwrites its inputType and passes this same instance
     * to each new task.
     */
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
    ResourseBean                   resourseBean;
    VRBean                         vrBean;

    /**
     * Builds an intent for the IntentURI.SIMPLEVRPANORAMAACTIVITY action carrying the bean
     * serialized under PARMSARG; the caller starts it.
     */
    public static Intent newInstance(ResourseBean resourseBean) {
        Intent intent = new Intent(IntentURI.SIMPLEVRPANORAMAACTIVITY);
        Bundle b = new Bundle();
        b.putSerializable(PARMSARG, resourseBean);
        intent.putExtras(b);
        return intent;
    }

    /**
     * Index into path of the picture the task decodes: 0 by default, 1 when the action button is
     * unselected.
     */
    private int currentImg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        resourseBean = (ResourseBean) getIntent().getExtras().getSerializable(PARMSARG);

        String xmlData = ResourceDetailDataBase.getInstance().selecter(resourseBean);
        // With no stored data the activity finishes here, before any view is looked up.
        if (TextUtils.isEmpty(xmlData)) finish();
        else {
            vrBean = new Gson().fromJson(xmlData, VRBean.class);
            // 1:创建存储图片的数组
            int lengt = vrBean.getImages().size();
            path = new String[lengt];
            for (int i = 0; i < vrBean.getImages().size(); i++) {
                // Prefix and name are joined as they are, with no separator added, so "dir/" plus
                // "a.jpg" gives "dir/a.jpg".
                path[i] = vrBean.getFilePath() + vrBean.getImages().get(i).getImage();
            }
            panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);
            panoWidgetView.setEventListener(new ActivityEventListener());
            panoWidgetView.setStereoModeButtonEnabled(false);
            panoWidgetView.setFullscreenButtonEnabled(false);
            panoWidgetView.setInfoButtonEnabled(false);
            panoWidgetView.setTouchTrackingEnabled(true);
            // embedded display mode
            panoWidgetView.setDisplayMode(1);
            // Called only after path is filled, because the background task reads
            // path[currentImg].
            handleIntent(getIntent());
            initView();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRemarkNavBarView = (RemarkNavBarView) findViewById(R.id.remak_navbar);
        mRemarkNavBarView.setData(resourseBean.getIntro(), resourseBean.getName());

        action_btn = (ImageView) findViewById(R.id.action_btn);
        // The switch appears only with two or more images, and it only ever picks index 0 or 1.
        if (path != null && path.length > 1) {
            action_btn.setVisibility(View.VISIBLE);
            action_btn.setBackgroundResource(R.mipmap.distant_view_icon);
            action_btn.setSelected(true);
            action_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the state first, then reads it: selected means the distant icon and
                    // image 0, unselected means the close-shot icon and image 1.
                    action_btn.setSelected(!action_btn.isSelected());
                    boolean select = action_btn.isSelected();
                    if (select) {
                        action_btn.setBackgroundResource(R.mipmap.distant_view_icon);
                        currentImg = 0;
                    } else {
                        currentImg = 1;
                        action_btn.setBackgroundResource(R.mipmap.close_shot_icon);
                    }
                    // Reloads with the current intent, so the same URI and inputType rules apply
                    // and only currentImg changes.
                    handleIntent(getIntent());
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, this.hashCode() + ".onNewIntent()");
        // Save the intent so later getIntent() calls use this new Intent.
        setIntent(intent);
        // Load the bitmap in a background thread.
        handleIntent(intent);
    }

    /**
     * For an ACTION_VIEW intent, takes the data URI and the "inputType" extra, defaulting to
     * TYPE_MONO. For any other intent, clears the URI and forces mono. The URI does not pick the
     * file; it only decides which options the task uses.
     */
    private void handleIntent(Intent intent) {
        // Determine if the Intent contains a file to load.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            fileUri = intent.getData();
            if (fileUri == null) {
                Log.w(TAG, "No data uri specified. Use \"-d /path/filename\".");
            } else {
                Log.i(TAG, "Using file " + fileUri.toString());
            }
            panoOptions.inputType = intent.getIntExtra("inputType", VrPanoramaView.Options.TYPE_MONO);
        } else {
            fileUri = null;
            panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
        }
        // Load the bitmap in a background thread to avoid blocking the UI thread.
        if (backgroundImageLoaderTask != null) {
            // Cancel any task from a previous intent sent to this activity.
            backgroundImageLoaderTask.cancel(true);
        }
        backgroundImageLoaderTask = new ImageLoaderTask();
        // An AsyncTask can run only once, so every load creates a fresh task.
        backgroundImageLoaderTask.execute(Pair.create(fileUri, panoOptions));
    }

    @Override
    protected void onPause() {
        // Rendering pauses before the superclass call, and resumes in onResume only after it.
        panoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // Destroy the widget and free memory.
        if (panoWidgetView != null) {
            panoWidgetView.shutdown();
        }
        if (backgroundImageLoaderTask != null) {
            backgroundImageLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Receives the widget's load results, records them in loadImageSuccessful, and reports
     * failures with a toast and a log entry.
     */
    private class ActivityEventListener extends VrPanoramaEventListener {
        /**
         * Called by pano widget on the UI thread when it's done loading the image.
         */
        @Override
        public void onLoadSuccess() {
            loadImageSuccessful = true;
        }

        /**
         * Called by pano widget on the UI thread on any asynchronous error.
         */
        @Override
        public void onLoadError(String errorMessage) {
            loadImageSuccessful = false;
            Toast.makeText(VrPanoramaActivity.this, "Error loading pano: " + errorMessage, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error loading pano: " + errorMessage);
        }
    }

    /**
     * Decodes path[currentImg] off the UI thread and gives the bitmap to panoWidgetView; the
     * Boolean reports whether decoding succeeded.
     */
    class ImageLoaderTask extends AsyncTask<Pair<Uri, VrPanoramaView.Options>, Void, Boolean> {
        /**
         * Reads the bitmap from disk in the background and hands it to the pano widget.
         */
        @Override
        protected Boolean doInBackground(Pair<Uri, VrPanoramaView.Options>... fileInformation) {
            VrPanoramaView.Options panoOptions = null;
            Bitmap panoBitmap = null;
            // With no pair or no URI, a new mono Options is built. Otherwise the passed options
            // are used, which is the shared panoOptions field. Both branches decode the same path
            // with the application-wide decode options.
            if (fileInformation == null || fileInformation.length < 1 || fileInformation[0] == null || fileInformation[0].first == null) {
                try {
                    panoOptions = new VrPanoramaView.Options();
                    panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
                    panoBitmap = ImageUtils.getBitmapByPath(path[currentImg] , KQApplication.getInstance().options);
                } catch (Exception e) {
                    Log.e(TAG, "Could not decode default bitmap: " + e);
                    return false;
                }
            } else {
                try {
                    panoOptions = fileInformation[0].second;
                    panoBitmap = ImageUtils.getBitmapByPath(path[currentImg] , KQApplication.getInstance().options);
                } catch (Exception e) {
                    Log.e(TAG, "Could not load file: " + e);
                    return false;
                }
            }
            // Handing the bitmap to the widget is what later triggers onLoadSuccess or onLoadError
            // in ActivityEventListener.
            panoWidgetView.loadImageFromBitmap(panoBitmap, panoOptions);
            return true;
        }
    }
}
