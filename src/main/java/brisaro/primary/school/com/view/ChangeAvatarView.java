/*
 * A LinearLayout panel with three buttons: cancel, pick from the gallery, or take a photo. The two
 * pick buttons start the matching system activity through the host Activity, and every button then
 * asks the owner to dismiss the panel. setDismisCallback must run before either pick button is
 * tapped, because both paths launch through mActivity. Results return to that Activity's
 * onActivityResult with request code 2 for the gallery and 3 for the camera. Gallery picking first
 * needs the storage write permission, which is requested with code 7.
 */
package brisaro.primary.school.com.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.linstener.GoBackIinstener;
import brisaro.primary.school.com.util.UserCache;

public class ChangeAvatarView extends LinearLayout {

    Context mContext;

    GoBackIinstener dismisCallback;
    Activity mActivity;
    UserCache userCache;
    final int REFRESHUSERINFO = 0;
    final int UPDATEUSERINFOCODE = 2;
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 6;
    private final int GETCHECKCODE = 0;
    private final int CHANGEPWDCODE = 1;

    public ChangeAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.chang_avatar_layout, this);

        findViewById(R.id.cancel_btn).setOnClickListener(click);
        findViewById(R.id.select_photo_btn).setOnClickListener(click);
        findViewById(R.id.select_camera_btn).setOnClickListener(click);
        userCache = KQApplication.getInstance().getUsrCache();

    }


    /**
     * Each branch calls close() after starting its action, so the panel is dismissed whether or
     * not the picker later returns a result.
     */
    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View vw) {
            switch (vw.getId()) {
                case R.id.cancel_btn:
                    close();
                    break;
                case R.id.select_photo_btn:
                    // When the permission is missing, checkPre only requests it and the panel
                    // still closes, so no gallery opens on this tap.
                    checkPre();
                    close();
                    break;
                case R.id.select_camera_btn:
                    // The target path is kept in a static application field so that whoever
                    // handles request code 3 can find the file the camera writes to via
                    // EXTRA_OUTPUT.
                    KQApplication.arvtrPath = Environment.getExternalStorageDirectory().getPath() +
                            "/temp.png";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(KQApplication.arvtrPath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    mActivity.startActivityForResult(cameraIntent, 3);
                    close();
                    break;
            }
        }
    };

    /**
     * Dismissal is left to the owner; with no callback set, nothing happens and the panel stays
     * visible.
     */
    private void close() {
        if (dismisCallback != null) {
            dismisCallback.goBack();
        }
    }

    /**
     * Stores the Activity that launches the pickers and receives their results, along with the
     * dismiss callback.
     */
    public void setDismisCallback(Activity mActivity, GoBackIinstener dismisCallback) {
        this.dismisCallback = dismisCallback;
        this.mActivity = mActivity;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE against mContext; if it is not granted, requests it on
     * mActivity with request code 7, otherwise opens the gallery at once.
     */
    private void checkPre() {
        int hasPermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE},
                    7);
        } else
            choosePhoto();
    }

    /**
     * Opens a content picker limited to image MIME types; the chosen Uri arrives in the host's
     * onActivityResult under request code 2.
     */
    void choosePhoto() {
        Intent intent;
        intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, 2);
    }
}
