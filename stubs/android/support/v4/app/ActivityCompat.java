// Stand-in for support-v4's ActivityCompat: r7's jar has this class without requestPermissions
// (added in 23.0.0), and the project's ChangeAvatarView imports it by this exact name, so this
// source replaces the jar's class (compiled classes come before the jar on the classpath). It must
// therefore keep what r7's own classes call: only TaskStackBuilder uses it, via startActivities
// (FragmentActivity calls ActivityCompatHoneycomb directly; nothing calls invalidateOptionsMenu, so
// it is left out). Both methods use the platform API; minSdk 19 always has startActivities (API 11),
// and below API 23 permissions are granted at install time, so there is nothing to request.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class ActivityCompat {

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below 23 no result callback comes, unlike support-v4, which posts one.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
