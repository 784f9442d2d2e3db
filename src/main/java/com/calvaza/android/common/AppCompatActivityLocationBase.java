package com.calvaza.android.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import app.dialog.CloseAppListener;
import app.dialog.PermissionRequestListener;

/**
 * Base for the screens that show distances or the user's position. While the screen is in front
 * it receives fixes from every enabled location provider, keeps Utils' current location and hands
 * each fix to onLocationChanged. Without the location permission it asks for it, or closes the
 * app.
 */
public class AppCompatActivityLocationBase extends AppCompatActivityBase implements LocationListener {

	// true once a real fix has arrived; before that the current location is the city centre
	public static boolean locationFound = false;
	public LocationManager locationManager;
	public Dialog permissionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The permission answer also comes back through here, so a granted request starts the
		// updates without any other call.
		startLocationUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}

	public void startLocationUpdates() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			showPermissionDialog();
			return;
		}
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 1000, 1, this);
		}
	}

	/**
	 * The dialog offers only "allow" (the system request, code 5) and "close app".
	 */
	public void showPermissionDialog() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		permissionDialog = new Dialog(this, R.style.CustomDialogTheme);
		permissionDialog.setContentView(R.layout.dialog_location_permission);
		permissionDialog.setCancelable(false);
		permissionDialog.findViewById(R.id.allowLocationButton).setOnClickListener(new PermissionRequestListener(this, permissionDialog));
		permissionDialog.findViewById(R.id.closeAppButton).setOnClickListener(new CloseAppListener(this, permissionDialog));
		permissionDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		Utils.setCurrentLocation(location);
		locationFound = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
