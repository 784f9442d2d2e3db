/*
 * Splash screen that makes sure the expansion data and map assets are in place before handing over
 * to IntroFragment. onCreateView connects a downloader client stub and launches DataUpgradeTask.
 * When the app is not yet verified, or its version code is newer than the stored one, the task
 * does one of two things: it starts the expansion download when files are missing, or it
 * CRC-checks the archive, unpacks it into the app root folder and marks the app verified. The task
 * also refreshes the map assets. onPostExecute then disconnects the stub and replaces this
 * fragment with IntroFragment.
 */
package app.startup;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.database.BackupManager;
import app.database.PrefsStore;
import app.dialog.AppFragment;
import app.expansion.ExpansionVerifier;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.calvaza.android.common.CalvaZaApplication;
import com.calvaza.android.common.CalvaZaMainActivity;
import com.calvaza.android.expansion.SampleDownloaderService;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Decompress;
import com.calvaza.android.util.Utils;
import com.calvaza.android.util.skobblerUtil.SkobblerAssetsHandler;

import java.io.File;

public class SplashFragment extends AppFragment implements IDownloaderClient {
   public PrefsStore prefs;
	public ProgressBar progressBar;
	public IStub stub;
	public IDownloaderService downloaderService;
	public ExpansionVerifier verifier;




	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View splashView = inflater.inflate(R.layout.app_screen_splash, container, false);
		setRetainInstance(false);
        prefs=new PrefsStore(getActivity());
		progressBar = splashView.findViewById(R.id.loadingProgress);
		verifier = new ExpansionVerifier();

		// The stub relays download-service callbacks to this fragment's IDownloaderClient methods.
		// onServiceConnected completes the link by giving the service the stub's messenger.
		stub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
		stub.connect(getActivity());

		new DataUpgradeTask().execute();

		return splashView;
	}


	@Override
	public void onDownloadStateChanged(int newState) {
		// Only the completed state triggers verification here; all other states fall through.
		if (newState == STATE_COMPLETED) {
			verifier.validateXAPKZipFiles(getActivity());
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

	}

	@Override
	public void onServiceConnected(Messenger m) {
		downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		downloaderService.onClientUpdated(stub.getMessenger());
	}


	public class DataUpgradeTask extends AsyncTask<Void, Integer, Void> {




		@Override
		public void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(final Void... params) {
			// This is compared with the version stored in prefs, which is overwritten below
			// whether or not verification succeeded. With the same version, a later launch
			// re-enters this block only while the app stays unverified.
			final int appVersion = Utils.getCurrentAppVersion(getActivity());
			boolean isAppVerified=BackupManager.getInstance().isAppVerified();


			if (!isAppVerified || (appVersion > prefs.getAppVersion())) {
				// Check that every expansion file is present with its expected size
				FragmentActivity activity = getActivity();
				boolean filesDelivered = true;
				for (ExpansionVerifier.ExpansionFile xf : ExpansionVerifier.expansionFiles) {
					String fileName = Helpers.getExpansionAPKFileName(activity, xf.isMain, xf.fileVersion);
					// A file counts as delivered only if it exists with the expected size, and the
					// first file that fails this stops the loop.
					if (!Helpers.doesFileExist(activity, fileName, xf.fileSize, false)) {
						filesDelivered = false;
						break;
					}
				}
				boolean archiveValid = false;
				if (!filesDelivered) {
					try {

						// The pending intent reopens CalvaZaMainActivity with the launch intent's
						// action and categories, so tapping the download notification leads back
						// into the app. Recent Android versions require FLAG_IMMUTABLE or
						// FLAG_MUTABLE on pending intents.
						Intent launchIntent = SplashFragment.this.getActivity().getIntent();
						Intent intentToLaunchThisActivityFromNotification = new Intent(
								SplashFragment.this.getActivity(), CalvaZaMainActivity.class);
						intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
						intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

						if (launchIntent.getCategories() != null) {
							for (String category : launchIntent.getCategories()) {
								intentToLaunchThisActivityFromNotification
										.addCategory(category);
							}
						}


						PendingIntent pendingIntent = PendingIntent.getActivity(
								SplashFragment.this.getActivity(), 0,
								intentToLaunchThisActivityFromNotification,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

						// The library starts the service only if it finds files still needed. In
						// this branch archiveValid stays false, so nothing is unpacked on this
						// run.
						DownloaderClientMarshaller
								.startDownloadServiceIfRequired(getActivity(),
										pendingIntent, SampleDownloaderService.class);
					}catch (PackageManager.NameNotFoundException nNFException){

					}
				} else
					archiveValid = verifier.validateXAPKZipFiles(getActivity());

				if (archiveValid) {
					// savedPath was set by validateXAPKZipFiles; with the single listed expansion
					// file, it is the archive that was just checked.
					String path=verifier.savedPath;
					try {
						new Decompress(path, Utils.getAppRootFolder().getAbsolutePath()).unzip();
						// The app is marked verified only after unzip returns without throwing, so
						// a failed unpack leaves isAppVerified false and the block runs again on a
						// later launch.
						BackupManager.getInstance().verifyApp();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				prefs.setAppVersion(appVersion);
				final String mapPath = Utils.getMapPath();
				final File file = new File(mapPath);
					// On first run any existing map folder is removed and the assets are
					// reinstalled from SKMaps.zip. On other runs they are installed only when the
					// folder is missing.
					if (prefs.getFirstRun()) {
						if (file.exists()) {
							Decompress.recursiveRemove(file);
						}
						final SkobblerAssetsHandler assetHandler = new SkobblerAssetsHandler(SplashFragment.this
								.getActivity().getApplicationContext(), mapPath, "SKMaps.zip",
								((CalvaZaApplication) SplashFragment.this.getActivity().getApplicationContext()));
						assetHandler.start();
					} else {
						if (!file.exists()) {
							final SkobblerAssetsHandler assetHandler = new SkobblerAssetsHandler(SplashFragment.this
									.getActivity().getApplicationContext(), mapPath, "SKMaps.zip",
									((CalvaZaApplication) SplashFragment.this.getActivity().getApplicationContext()));
							assetHandler.start();
						}
					}
			}



			return null;
		}

		@Override
		public void onPostExecute(final Void result) {

			// Disconnecting here stops the download service from sending further callbacks to this
			// fragment once it is replaced.
			if (stub != null) {
				stub.disconnect(getActivity());
			}


			final IntroFragment introFragment = new IntroFragment();
			try {
				// addToBackStack lets back navigation return to this splash fragment. If the
				// transaction fails, for example because the fragment is no longer attached, the
				// host activity is finished instead.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, introFragment, null)
						.addToBackStack("stack")
						.commit();
			} catch (Throwable e) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}




			// The progress bar is hidden even when the transaction failed.
			progressBar.setVisibility(View.GONE);
		}
	}
}
