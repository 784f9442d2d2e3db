/*
 * Pairs an image file name with a map coordinate and an optional size, forcing the name to carry a
 * .jpg suffix through setImgName, which both constructors call.
 */
package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

public class TrackSight {
	
	private String imgName;
	private SKCoordinate skCoordinate;
	private double imgSize;
	
	public TrackSight(String imgName, SKCoordinate skCoordinate, double imgSize) {
		setImgName(imgName);
		this.skCoordinate = skCoordinate;
		this.imgSize = imgSize;
	}
	
	/**
	 * Leaves imgSize at 0.0.
	 */
	public TrackSight(String imgName, SKCoordinate skCoordinate) {
		setImgName(imgName);
		this.skCoordinate = skCoordinate;
	}

	public String getImgName() {
		return imgName;
	}

	public double getImgSize() {
		return imgSize;
	}
	
	public SKCoordinate getSkCoordinate() {
		return skCoordinate;
	}
	
	/**
	 * Appends ".jpg" unless the text already contains it anywhere, so "bridge" becomes
	 * "bridge.jpg" and "a.jpg.bak" stays as is; null throws NullPointerException.
	 */
	public void setImgName(String imgName) {
		if (imgName.contains(".jpg")) {
			this.imgName = imgName;
		} else {
			this.imgName = imgName.concat(".jpg");
		}
		
	}
	
	public void setImgSize(double imgSize) {
		this.imgSize = imgSize;
	}
	
	public void setSkCoordinate(SKCoordinate skCoordinate) {
		this.skCoordinate = skCoordinate;
	}
	
	
}
