/* Stand-in for the APK expansion file downloader library (com.google.android.vending.expansion.downloader):
 * the client's side of the download service. The expansion file comes from the store, and there is no store
 * here: no download service runs and nothing is downloaded, so the stub never connects and never reports. */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;

	public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
		return new IStub() {
			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				// no download service to bind to
			}

			@Override
			public void disconnect(Context c) {
				// never connected
			}
		};
	}

	/**
	 * The store offers no file here, so no download is required and no service is started.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return NO_DOWNLOAD_REQUIRED;
	}
}
