package com.calvaza.android.entity;

/**
 * The row of the upgrade table that marks a bought full version.
 */
public class Upgrade {

	private int id;
	/** The SHA-1 of the in-app purchase id. */
	private String version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
