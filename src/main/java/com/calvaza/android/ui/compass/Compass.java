package com.calvaza.android.ui.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.skobbler.ngx.map.SKMapSurfaceView;

/**
 * Follows the orientation sensor: turns the needle and, as the heading flag says, passes the
 * azimuth to the map.
 */
public class Compass implements SensorEventListener {

    /** 0: needle only; 1: report the heading to the map; 2: turn the map to the bearing. */
    private static int headingFlag;
    /** The last azimuth in degrees [0,360). */
    private static float azimuth;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private SKMapSurfaceView mapView;
    public View needle;

    @SuppressWarnings("deprecation")
    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public static void setHeadingFlag(int flag) {
        headingFlag = flag;
    }

    public static float getAzimuth() {
        return azimuth;
    }

    /** null leaves only the needle turning. */
    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        azimuth = event.values[0];
        if (needle != null) {
            needle.setRotation(-azimuth);
        }
        if (mapView != null) {
            if (headingFlag == 1) {
                mapView.reportNewHeading(azimuth);
            } else if (headingFlag == 2) {
                mapView.animateToBearing(azimuth, true, 100);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
