/*
 * Handles a tap on one share-board platform: it closes the board's dialog, then hands the platform
 * to the board unless the network is down.
 */
package com.umeng.socialize.shareboard.item;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * 分享面板上的item处理监听器
 */
class PlatformClickListener implements View.OnClickListener {

    final ShareBoard board;
    final SnsPlatform platform;

    PlatformClickListener(ShareBoard board, SnsPlatform platform) {
        this.board = board;
        this.platform = platform;
    }

    @Override
    public void onClick(View v) {


        board.dialog.dismiss();

        SHARE_MEDIA media = platform.mPlatform;

        // SMS skips the network check; any other platform without a network only gets a toast.
        if (!DeviceConfig.isNetworkAvailable(board.context) && media != SHARE_MEDIA.SMS) {
            Toast.makeText(board.context, "您的网络不可用,请检查网络连接...",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        board.handlePlatformClick(platform, media);
    }
}
