/*
 * Adds the columns of one gallery photo to a map pin: name, direction, flag, float position, image
 * file, author and an image Uri. The constructor id becomes only the pin's unique id, so the
 * separate id field stays 0 until setId is called. Id, tourId, direction, flag and author can be
 * set but not read back here.
 */
package com.calvaza.android.entity;

import android.net.Uri;

/**
 * A discovery walk gallery pin, a row of the ctw_gallery table.
 */
public class DiscoveryAnnotation extends CustomAnnotation {

	private int id;
	private int tourId;
	private String g_name;
	private int g_direction;
	private String g_flag;
	/**
	 * These floats are separate from the inherited pin location, so setting them does not move the
	 * pin; setLocation does.
	 */
	private float g_lat;
	private float g_lon;
	private String g_img_file;
	private String g_img_author;
	private Uri imageuri;

	public DiscoveryAnnotation(int id) {
		super(id);
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTourId(int tourId) {
		this.tourId = tourId;
	}

	public String getG_name() {
		return g_name;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public void setG_direction(int g_direction) {
		this.g_direction = g_direction;
	}

	public void setG_flag(String g_flag) {
		this.g_flag = g_flag;
	}

	public float getG_lat() {
		return g_lat;
	}

	public void setG_lat(float g_lat) {
		this.g_lat = g_lat;
	}

	public float getG_lon() {
		return g_lon;
	}

	public void setG_lon(float g_lon) {
		this.g_lon = g_lon;
	}

	public String getG_img_file() {
		return g_img_file;
	}

	public void setG_img_file(String g_img_file) {
		this.g_img_file = g_img_file;
	}

	public void setG_img_author(String g_img_author) {
		this.g_img_author = g_img_author;
	}

	public Uri getImageuri() {
		return imageuri;
	}

	public void setImageuri(Uri imageuri) {
		this.imageuri = imageuri;
	}
}
