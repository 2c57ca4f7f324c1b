// Stand-in for Google VR's VrPanoramaEventListener (not served): load results of VrPanoramaView,
// called on the main thread.
package com.google.vr.sdk.widgets.pano;

public abstract class VrPanoramaEventListener {
    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }
}
