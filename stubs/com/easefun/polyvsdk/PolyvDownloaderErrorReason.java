// Stand-in for the Polyv SDK's PolyvDownloaderErrorReason (not served): why a download failed.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    private final Throwable cause;

    public PolyvDownloaderErrorReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
