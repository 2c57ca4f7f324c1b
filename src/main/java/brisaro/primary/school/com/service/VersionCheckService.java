/*
 * A started service that downloads an APK from the URL in its intent with xUtils, saves it as
 * update.apk in the app's external files folder, and opens the system package installer on the
 * result. It stops itself when the request finishes. It returns START_NOT_STICKY, so it is not
 * restarted after being killed.
 */
package brisaro.primary.school.com.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads the new APK named by the "signatureurl" extra and hands it to the package installer.
 */
public class VersionCheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The starting intent must carry the "signatureurl" string extra.
        RequestParams params = new RequestParams(intent.getStringExtra("signatureurl"));
        // Kept in external storage so the installer can read it.
        params.setSaveFilePath(new File(getExternalFilesDir(null), "update.apk").getAbsolutePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // Starting an activity from a Service context requires a new task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure is only logged, so nothing is shown to the user.
                Log.e("VersionCheckService", "apk download failed", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so stopping the service here
                // covers every outcome.
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }
}
