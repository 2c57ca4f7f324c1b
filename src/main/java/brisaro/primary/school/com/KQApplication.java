/*
 * Holds app-wide state and the session-ending flows. onCreate stores the static instance, starts
 * the xUtils and video-downloader libraries, sets the shared bitmap options and external storage
 * paths, and saves the version code on first start. Activities register through addActivity and
 * removeActivity. loginAgin finishes every registered activity and opens the login page in a fresh
 * task. loginOut and userBanned clear the user cache first and then go through loginAgin, while
 * userMuted only shows a toast.
 */
package brisaro.primary.school.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easefun.polyvsdk.PolyvDownloaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.pager.LoginPage;
import brisaro.primary.school.com.util.UserCache;
import brisaro.primary.school.com.view.KQToast;

import org.xutils.x;

/**
 * 全局Application：用户缓存、缓存目录、打开的页面列表，以及会话结束（重新登录、封号、禁言）的处理
 */
public class KQApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null before the application has been created;
     * static helpers such as ResourseBean.getZipFilePath depend on it.
     */
    private static KQApplication instance;
    public static String arvtrPath;
    public static String uptoken;
    public static String res_name;
    /**
     * One shared options object; RGB_565, set in onCreate, uses 2 bytes per pixel instead of 4 for
     * ARGB_8888.
     */
    public BitmapFactory.Options options = new BitmapFactory.Options();
    public String externalStorageDirectory;
    /**
     * Only activities passed to addActivity are tracked, so loginAgin can finish only those.
     */
    private List<Activity> activities = new ArrayList<>();

    public static KQApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        PolyvDownloaderManager.init(this);
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
        externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Path of temp.png at the root of external storage.
        arvtrPath = externalStorageDirectory + "/temp.png";
        // 首次启动记下当前版本，升级后才需要重新登录
        if (getUsrCache().isFirstStart()) {
            // The version is saved before the first-start flag is changed, so the saved version is
            // in place once the flag says startup has run.
            getUsrCache().saveCurrentVersion(getAppVersionCode());
            getUsrCache().changeFirstStart();
        }
    }

    public UserCache getUsrCache() {
        return UserCache.getInint(this);
    }

    /**
     * 资源压缩包解压的根目录，以分隔符结尾
     */
    public String getCashFile() {
        return folder("resource");
    }

    /**
     * 缩略图目录，以分隔符结尾
     */
    public String getThumbFilePath() {
        return folder("thumb");
    }

    private String folder(String name) {
        // Directory under the app's private files dir. The mkdirs result is ignored, so the path
        // is returned whether the folder already existed or was just made. The trailing "/" lets
        // callers append a name, e.g. getCashFile() + "leaf" gives ".../files/resource/leaf".
        File file = new File(getFilesDir(), name);
        file.mkdirs();
        return file.getAbsolutePath() + "/";
    }

    public boolean checkNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline.
        return info != null && info.isConnected();
    }

    public int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure yields 0, and onCreate would then save 0 as the version.
            return 0;
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        KQToast.makeText(this, msg).show();
    }

    /**
     * 本版本没有页面打开全局进度框，请求结束时无需关闭
     */
    public void closeDialog() {
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 缓存已清除：关闭所有页面，回到登录页
     */
    public void loginAgin() {
        // Iterates over a copy so that removeActivity calls made while activities finish can't
        // change the list being looped over.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // NEW_TASK is required because this starts from the Application context rather than an
        // Activity; CLEAR_TASK drops whatever remains in that task.
        startActivity(LoginPage.newInstance().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * token过期或在其他设备登录：清除登录信息（保留版本号）并回到登录页
     */
    public void loginOut() {
        // The version is read before clearCache and written back after it, because onCreate saves
        // it only on first start and a cleared cache would otherwise lose it.
        int version = getUsrCache().currentVersion();
        getUsrCache().clearCache();
        getUsrCache().saveCurrentVersion(version);
        loginAgin();
    }

    public void showLoginOther() {
        showToast(R.string.login_other_str);
    }

    public void userBanned() {
        // The toast is shown before loginOut, so it is queued before the activities close.
        showToast(R.string.userbanned);
        loginOut();
    }

    public void userMuted() {
        // Muting only shows a toast; the session and open pages stay as they are.
        showToast(R.string.usermuted_str);
    }
}
