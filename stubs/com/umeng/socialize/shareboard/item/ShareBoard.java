// Stand-in for the Umeng share SDK's ShareBoard (not served): only what PlatformClickListener uses,
// the board's dialog and context and the platform click. Without the SDK, SMS (the only platform
// here) opens the system messaging app.
package com.umeng.socialize.shareboard.item;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class ShareBoard {
    Dialog dialog;
    Context context;

    void handlePlatformClick(SnsPlatform platform, SHARE_MEDIA media) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }
}
