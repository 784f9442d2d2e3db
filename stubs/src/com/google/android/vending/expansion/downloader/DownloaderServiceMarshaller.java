/* Stand-in for the APK expansion file downloader library (com.google.android.vending.expansion.downloader):
 * the proxy through which a client talks to the download service. No download service runs here. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(Messenger msg) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				// no download service to tell
			}
		};
	}
}
