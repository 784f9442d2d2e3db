/*
 * Supplies comparators for ordering Sight lists by name, by local index, by tour name, by category
 * and by distance from a fixed location. Each comparator sits in its own field, is returned by a
 * getter and can be replaced through the matching setter. The distance comparator reads the
 * Location given to the constructor on every comparison, so that location must be non-null before
 * any sort by distance.
 */
package com.calvaza.android.util;

import android.location.Location;

import com.calvaza.android.entity.Sight;

import java.util.Comparator;

public class AttractionSorter {

	/**
	 * Uses String.compareTo, which is case-sensitive, so "Zoo" sorts before "art" because
	 * uppercase letters have lower character values.
	 */
	private Comparator<Sight> sightNameSorter = new Comparator<Sight>(){
		@Override
		public int compare(Sight sight1, Sight  sight2) 
		{ 
			// return comparison results.
			return sight1.getName().compareTo(sight2.getName()); 
		} 
	};

	/**
	 * Ascending local index; Integer.compare avoids the overflow that subtracting two large ints
	 * of opposite sign could cause.
	 */
	private Comparator<Sight> localIndexSorter = new Comparator<Sight>(){
		@Override
		public int compare(final Sight sight1, final Sight  sight2) 
		{ 
			// return comparison results.
			return Integer.compare(sight1.getLocalIndex(), sight2.getLocalIndex());
		} 
	};



	private Comparator<Sight> tourNameSorter = new Comparator<Sight>(){
		@Override
		public int compare(Sight sight1,Sight sight2)
		{ 
			// Tour names are compared only when both sights are non-null and regular; in the
			// tie-break below, two custom sights or any null argument compare as equal.
			if(sight1!=null && sight2 != null && !sight1.isCustomSight() && !sight2.isCustomSight())
			{
				return sight1.getTourName().compareTo(sight2.getTourName()); 
			}
			// Custom sights have no tour: they go after the regular ones.
			else return (sight1 == null || sight2 == null) ? 0 : Boolean.compare(sight1.isCustomSight(), sight2.isCustomSight());
		} 
	};


	private final Location  currentLocation;

	public AttractionSorter(Location location) {
		currentLocation = location;
	}


	/**
	 * Sorts nearest first: each call measures metres from currentLocation to both sights, so a
	 * sight 100 m away returns -1 against one 250 m away.
	 */
	private Comparator<Sight> distanceSorter = new Comparator<Sight>(){
		@Override
		public int compare(Sight sight1, Sight  sight2)
		{
			// return comparison results.

			Location pointB = new Location("point B");
			pointB.setLatitude(sight1.getLocationLat());
			pointB.setLongitude(sight1.getLocationLon());
			float distToPointB= currentLocation.distanceTo(pointB);


			Location pointC = new Location("point C");
			pointC.setLatitude(sight2.getLocationLat());
			pointC.setLongitude(sight2.getLocationLon());
			float distToPointC = currentLocation.distanceTo(pointC);



			if(distToPointC>distToPointB)
			{
				return -1;
			}
			else if (distToPointC == distToPointB)
			{
				return 0;
			}
			else
			{
				return 1;
			}


		}
	};

	
	private Comparator<Sight> categoryNameSorter = new Comparator<Sight>(){
		@Override
		public int compare(Sight sight1,Sight sight2) 
		{ 
			// Regular sights whose types satisfy matchType tie; otherwise types compare ignoring
			// case, so "museum" sorts before "Park".
			if(sight1!=null && sight2 != null && !sight1.isCustomSight() && !sight2.isCustomSight())
			{
				if(sight1.matchType(sight2.getType()))
				{
					return 0;
				}
				else
				{	
					return sight1.getType().compareToIgnoreCase(sight2.getType());
				}
			}
			// Custom sights go after the regular ones.
			else return (sight1 == null || sight2 == null) ? 0 : Boolean.compare(sight1.isCustomSight(), sight2.isCustomSight());
		}
	};






	public Comparator<Sight> getCategoryNameSorter() {
		return categoryNameSorter;
	}


	public Comparator<Sight> getDistanceSorter() {
		return distanceSorter;
	}




	public Comparator<Sight> getLocalIndexSorter() {
		return localIndexSorter;
	}	


	public Comparator<Sight> getSightNameSorter() {
		return sightNameSorter;
	}


	public Comparator<Sight> getTourNameSorter() {
		return tourNameSorter;
	}

	public void setCategoryNameSorter(Comparator<Sight> categorySorter) {
		this.categoryNameSorter = categorySorter;
	}

	public void setDistanceSorter(Comparator<Sight> distanceSorter) {
		this.distanceSorter = distanceSorter;
	}

	public void setLocalIndexSorter(Comparator<Sight> localIndexSorter) {
		this.localIndexSorter = localIndexSorter;
	}

	public void setSightNameSorter(Comparator<Sight> sightNameSorter) {
		this.sightNameSorter = sightNameSorter;
	}

	public void setTourNameSorter(Comparator<Sight> tourNameSorter) {
		this.tourNameSorter = tourNameSorter;
	}

}
