// Stand-in for the Polyv SDK's IPolyvDownloaderListenerEvent (not served): only the two setters
// the project's PolyvDownloaderListenerEvent overrides.
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

public interface IPolyvDownloaderListenerEvent {
    void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener);

    void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener);
}
