package com.calvaza.android.common;

import android.app.Application;
import android.content.Context;

import com.calvaza.android.util.Utils;
import com.calvaza.android.util.skobblerUtil.CustomPrepareMapTextureListener;
import com.skobbler.ngx.SKMapsInitializationListener;

import app.database.BackupManager;

/**
 * The application object. It holds the app-wide context and is told when the map resources are
 * unpacked and when the map library is initialised.
 */
public class CalvaZaApplication extends Application implements SKMapsInitializationListener, CustomPrepareMapTextureListener {

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		BackupManager.context = appContext;
		// Activities call this only when no city is loaded yet, which is not the case after the
		// intro screen has set one.
		Utils.initAppSettings(this);
	}

	@Override
	public void onMapTexturesPreparedCustom(boolean isPrepared) {
		Utils.printMsg("CalvaZaApplication.onMapTexturesPreparedCustom()@" + isPrepared);
	}

	@Override
	public void onLibraryInitialized(boolean isSuccessful) {
		Utils.printMsg("CalvaZaApplication.onLibraryInitialized()@" + isSuccessful);
	}
}
