/*
 * Holds one location record as nine String fields, each with a getter and setter that store and
 * return the value unchanged. There are no checks, parsing or defaults, so every field starts
 * null.
 */
package com.calvaza.android.account.entity;

public class Location {

    private String cs_description;

    private String cs_geometry;

    private String cs_id;

    /**
     * cs_lat and cs_lon are Strings, as is unix_time below. Any numeric use needs parsing by the
     * caller, which is where a malformed value would first show up.
     */
    private String cs_lat;

    private String cs_lon;

    private String cs_name;

    /**
     * pack_id and stamp_flag also appear, with the same String type, in StampVisit.
     */
    private String pack_id;

    private String stamp_flag;

    private String unix_time;

    public String getCs_description ()
    {
        return cs_description;
    }

    public void setCs_description (String cs_description)
    {
        this.cs_description = cs_description;
    }

    public String getCs_geometry ()
    {
        return cs_geometry;
    }

    public void setCs_geometry (String cs_geometry)
    {
        this.cs_geometry = cs_geometry;
    }

    public String getCs_id ()
    {
        return cs_id;
    }

    public void setCs_id (String cs_id)
    {
        this.cs_id = cs_id;
    }

    public String getCs_lat ()
    {
        return cs_lat;
    }

    public void setCs_lat (String cs_lat)
    {
        this.cs_lat = cs_lat;
    }

    public String getCs_lon ()
    {
        return cs_lon;
    }

    public void setCs_lon (String cs_lon)
    {
        this.cs_lon = cs_lon;
    }

    public String getCs_name ()
    {
        return cs_name;
    }

    public void setCs_name (String cs_name)
    {
        this.cs_name = cs_name;
    }

    public String getPack_id ()
    {
        return pack_id;
    }

    public void setPack_id (String pack_id)
    {
        this.pack_id = pack_id;
    }

    public String getStamp_flag ()
    {
        return stamp_flag;
    }

    public void setStamp_flag (String stamp_flag)
    {
        this.stamp_flag = stamp_flag;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }

    public void setUnix_time (String unix_time)
    {
        this.unix_time = unix_time;
    }


}
