package com.calvaza.android.expansion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's expansion file download service, named to the downloader stand-in (stubs/src) as its service class.
 * The expansion file comes from the store, which the stand-in does not reach, so this service downloads nothing
 * and holds no licence key or salt.
 */
public class SampleDownloaderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
