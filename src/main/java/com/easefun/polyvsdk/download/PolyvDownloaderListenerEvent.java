/*
 * Base for downloaders that passes download progress, success and failure to one registered
 * listener on the Android main thread. Subclasses call the protected notify methods from any
 * thread, and each one posts a task to a main-looper Handler. Each task checks the listener again
 * when it runs, so clearListener drops events that are still queued.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

/**
 * 所有xxxDownloader都需要继承的类，其实现下载监听代理
 * 
 *
 */
public abstract class PolyvDownloaderListenerEvent implements IPolyvDownloaderListenerEvent {

	private IPolyvDownloaderProgressListener progressListener = null;
	
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread reports
	 * progress.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public PolyvDownloaderListenerEvent() {
		
	}
	
	@Override
	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		// Both overloads write the same field, so the latest call replaces any earlier listener.
		progressListener = listener;
	}
	
	@Override
	public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
		progressListener = listener;
	}
	
	protected void callProgressListenerDownload(final long current, final long total) {
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the listener may be cleared between posting and
					// running.
					if (progressListener != null) {
						progressListener.onDownload(current, total);
					}
				}
			});
		}
	}
	
	protected void callProgressListenerSuccess() {
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressListener != null) {
						progressListener.onDownloadSuccess();
					}
				}
			});
		}
	}
	
	protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason) {
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressListener != null) {
						progressListener.onDownloadFail(errorReason);
					}
				}
			});
		}
	}
	
	/**
	 * Already-posted tasks then find null and skip their callback.
	 */
	protected void clearListener() {
		progressListener = null;
	}

}
