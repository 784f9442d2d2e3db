/* Stand-in for the APK expansion file downloader library (com.google.android.vending.expansion.downloader):
 * the client side that the download service reports to. No service reports here, since nothing is downloaded. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

	int STATE_COMPLETED = 5;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
