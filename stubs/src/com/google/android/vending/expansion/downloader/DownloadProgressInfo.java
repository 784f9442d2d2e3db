/* Stand-in for the APK expansion file downloader library (com.google.android.vending.expansion.downloader):
 * the progress of a download. Nothing is downloaded here, so it carries nothing. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
