/*
 * Background thread that installs a zipped asset into a directory once and then reports whether it
 * succeeded. It copies the asset from the APK, unzips it with SKMaps, deletes the archive and
 * writes a ".installed.txt" marker so later runs skip the work. The outcome is posted to the main
 * looper, where ResultNotifier hands it to the listener. Call start() so this work runs off the UI
 * thread.
 */
package com.calvaza.android.util.skobblerUtil;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKMaps;

import com.calvaza.android.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkobblerAssetsHandler extends Thread {

	private final Context							ctx;
	private final String							path, fileName;
	private final Handler							textureHandler;
	private final CustomPrepareMapTextureListener	listener;
	

	public SkobblerAssetsHandler(final Context ctx, final String path, final String fileName,
			final CustomPrepareMapTextureListener listener) {
		this.ctx = ctx;
		this.path = path;
		this.fileName = fileName;
		this.listener = listener;
		// Bound to the main looper, so the listener callback runs on the UI thread whichever
		// thread built this object.
		this.textureHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Copies the zipped asset into the given directory and unzips it there,
	 * unless a previous run already left the ".installed.txt" marker.
	 */
	private boolean developMapItems( String path, Context ctx, String fileName ) {
		try {
			File marker = new File(path + "/" + ".installed.txt");
			if ( !marker.exists() ) {
				// The archive path is built by plain concatenation, so without the slash "maps"
				// and "x.zip" would become "mapsx.zip".
				if (!path.endsWith("/")) {
					path += "/"; // ensure path ends with a slash
				}
				File file = new File(path);
				if ( !file.exists() ) {
					file.mkdirs(); // create directories
				}
				this.copyAssetToFile(ctx.getAssets(), fileName, path);
				File archive = new File(path + fileName);
				int result = SKMaps.getInstance().unzipFile(archive.getPath(), path);
				// A negative unzip result counts as failure: the archive stays in place and no
				// marker is written, so the next run copies and unzips again.
				if ( result < 0 ) {
					return false;
				}
				archive.delete();
				// The marker is written only after a successful unzip. An IOException from the
				// copy or from creating the marker also yields false.
				marker.createNewFile();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private void copyAssetToFile( AssetManager assetManager, String filename, String path ) throws IOException {
		try (FileOutputStream fileOutputStream = new FileOutputStream(new File(StringUtils.concat(path, filename)));
				InputStream inputStream = assetManager.open(filename)) {
			// Reads in 4096-byte chunks until read returns -1; try-with-resources closes both
			// streams even if a write throws.
			byte buffer[] = new byte[4096];
			while (true) {
				int length = inputStream.read(buffer);
				if (length == -1) break;

				fileOutputStream.write(buffer, 0, length);
			}
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		boolean state = developMapItems( this.path, this.ctx, this.fileName );
		if (this.listener != null) {
			// With no listener the result is never posted.
			this.textureHandler.post(new ResultNotifier(this, state));
		}
	}
	
	/**
	 * Runs on the main thread and passes true when the marker already existed or installation
	 * finished.
	 */
	public class ResultNotifier implements Runnable {

		private final boolean					isCompleted;
		private final SkobblerAssetsHandler	assetsHandler;

		public ResultNotifier( final SkobblerAssetsHandler assetsHandler, final boolean isCompleted ) {
			this.assetsHandler = assetsHandler;
			this.isCompleted = isCompleted;
		}

		@Override
		public void run() {
			if (this.assetsHandler.listener != null) {
				this.assetsHandler.listener.onMapTexturesPreparedCustom(this.isCompleted);
			}
		}
	}
	
	
	
}
