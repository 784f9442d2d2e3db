/*
 * Holds one stamp visit record as ten String fields with plain getters and setters. Values pass
 * through unchanged, null included, and every field starts null.
 */
package com.calvaza.android.account.entity;

public class StampVisit {

    /**
     * attr_cs_flag and attr_cs_id are plain Strings like the rest; nothing here ties them to a
     * Location object.
     */
    private String attr_cs_flag;

    private String attr_cs_id;

    /**
     * pack_id, stamp_flag and unix_time share names and types with Location, so copying them
     * between the two classes needs no conversion.
     */
    private String pack_id;

    private String stamp_flag;

    private String unix_time;

    private String us_description;

    private String us_geometry;

    /**
     * us_lat and us_lon are Strings, so callers must parse them before any arithmetic.
     */
    private String us_lat;

    private String us_lon;

    private String us_name;

    public String getAttr_cs_flag ()
    {
        return attr_cs_flag;
    }

    public void setAttr_cs_flag (String attr_cs_flag)
    {
        this.attr_cs_flag = attr_cs_flag;
    }

    public String getAttr_cs_id ()
    {
        return attr_cs_id;
    }

    public void setAttr_cs_id (String attr_cs_id)
    {
        this.attr_cs_id = attr_cs_id;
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

    public String getUs_description ()
    {
        return us_description;
    }

    public void setUs_description (String us_description)
    {
        this.us_description = us_description;
    }

    public String getUs_geometry ()
    {
        return us_geometry;
    }

    public void setUs_geometry (String us_geometry)
    {
        this.us_geometry = us_geometry;
    }

    public String getUs_lat ()
    {
        return us_lat;
    }

    public void setUs_lat (String us_lat)
    {
        this.us_lat = us_lat;
    }

    public String getUs_lon ()
    {
        return us_lon;
    }

    public void setUs_lon (String us_lon)
    {
        this.us_lon = us_lon;
    }

    public String getUs_name ()
    {
        return us_name;
    }

    public void setUs_name (String us_name)
    {
        this.us_name = us_name;
    }


}
