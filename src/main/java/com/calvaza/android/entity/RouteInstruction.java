/*
 * Plain holder for one step of a route: instruction text, turn type and angle, azimuth, direction
 * label, length with a text caption, position as an SKCoordinate, and the owning route's id. Every
 * field has a getter and setter that store and return the value unchanged.
 */
package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

/**
 * General Route Instruction - Holds route instruction information.
 */

public class RouteInstruction {

	private float azimuth;
	private String earthDirection;
	/**
	 * The instruction id is a long, while routeId is an int.
	 */
	private long id;
	private String instructions;
	private int length;

	/**
	 * The caption is separate text. Nothing here derives it from length or keeps the two in step,
	 * so callers that change one must set the other.
	 */
	private String lengthCaption;
	private SKCoordinate position;
	private int routeId;

	private float turnAngle;

	private String turnType;

	public float getAzimuth() {
		return azimuth;
	}

	public String getEarthDirection() {
		return earthDirection;
	}

	public long getId() {
		return id;
	}

	public String getInstructions() {
		return instructions;
	}

	public int getLength() {
		return length;
	}

	public String getLengthCaption() {
		return lengthCaption;
	}

	public SKCoordinate getPosition() {
		return position;
	}

	public int getRouteId() {
		return routeId;
	}

	public float getTurnAngle() {
		return turnAngle;
	}

	public String getTurnType() {
		return turnType;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public void setEarthDirection(String earthDirection) {
		this.earthDirection = earthDirection;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setLengthCaption(String lengthCaption) {
		this.lengthCaption = lengthCaption;
	}

	public void setPosition(SKCoordinate position) {
		this.position = position;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public void setTurnAngle(float turnAngle) {
		this.turnAngle = turnAngle;
	}

	public void setTurnType(String turnType) {
		this.turnType = turnType;
	}

}
