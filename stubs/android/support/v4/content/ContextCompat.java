// Stand-in for support-v4's ContextCompat (r7 predates it; it came in 23.0.0): only the member the
// project calls, on top of the platform API. Below API 23 (minSdk is 19) Context.checkSelfPermission
// does not exist, so the same pid/uid check it makes is used.
package android.support.v4.content;

import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
