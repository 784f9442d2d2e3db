/*
 * Holds one route: its id, the path as a list of SKCoordinate points, turn instructions, distance,
 * duration, start and end labels and a transit point count. Points are either given as a list or
 * built from a float[][] array, and getRoutePointsAsString turns them into one text line. isDrawn
 * and isEmpty both test the point list and always return opposite answers.
 */
package com.calvaza.android.entity;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * General Route -  Holds route information.
 */
public class Route {
	private int id;
	private List<SKCoordinate> routePoints;
	private List<RouteInstruction> instructions;
    private double distance;
    private double duration;
    private int transit_point_count;

    public double getDistance() {
		return distance;
	}

	public double getDuration() {
		return duration;
	}

	/**
	 * Both labels start as "" rather than null.
	 */
	private String startPoint = "";
    private String endPoint = "";

	public String getEndPoint() {
		return endPoint;
	}

	public int getId() {
		return id;
	}

	public List<RouteInstruction> getInstructions() {
		return instructions;
	}

	public List<SKCoordinate> getRoutePoints() {
		return routePoints;
	}

	/**
	 * Needs routePoints to be set, because a null list makes the loop throw. Each point's toString
	 * text has its brackets removed and is split on commas. The first part is read as latitude and
	 * the second as longitude, then they are written swapped with a trailing ';'. For example, the
	 * text "[1.5,2.5]" yields "2.5,1.5;". Text that is not numeric makes Float.valueOf throw
	 * NumberFormatException.
	 */
	public String getRoutePointsAsString(){
		StringBuilder result = new StringBuilder();
		for (SKCoordinate point : routePoints) {
			String str = point.toString();
			String[] points = str.replace("[", "").replace("]", "").split(",");
			float latitude = Float.valueOf(points[0]);
			float longitude = Float.valueOf(points[1]);
			result.append(longitude+ "," + latitude);
			result.append(";");
		}
		return result.toString();
	}

	public String getStartPoint() {
		return startPoint;
	}

	public int getTransit_point_count() {
		return transit_point_count;
	}

	public boolean isDrawn(){
		// True only for a non-null, non-empty point list.
		return (routePoints != null && routePoints.size() > 0);
	}

	public boolean isEmpty() {
		return getRoutePoints() == null || getRoutePoints().size() == 0;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInstructions(List<RouteInstruction> instructions) {
		this.instructions = instructions;
	}

	// The given instructions are not parsed; the list is only reset.
	public void setInstructions(String[] instructions){
		// The array argument is ignored; the list is replaced with a new empty one.
		this.instructions = new ArrayList<RouteInstruction>();
	}

	public void setRoutePoints(List<SKCoordinate> routePoints) {
		this.routePoints = routePoints;
	}

	public void setRoutePoints(float[][] coordinates) {
		// Replaces any earlier list instead of appending to it.
		routePoints = new ArrayList<SKCoordinate>();
		for (float[] coordinate : coordinates) {
			// Each inner array needs at least two elements, and they are passed to SKCoordinate in
			// index order 0 then 1.
			routePoints.add(new SKCoordinate(coordinate[0], coordinate[1]));
		}
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public void setTransit_point_count(int transit_point_count) {
		this.transit_point_count = transit_point_count;
	}
}
