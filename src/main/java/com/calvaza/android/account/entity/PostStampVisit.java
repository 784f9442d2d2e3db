/*
 * Read-only record of one stamp. It has only getters, so its values are set from outside. Its
 * fields match PostBookmark's, with stamp_flag in place of bk_flag.
 */
package com.calvaza.android.account.entity;

/**
 * One backed-up stamped sight (post_stamp_visits). Same names as StampVisit, but stamp_flag is a
 * number here.
 */
public class PostStampVisit {

    private int attr_cs_id;

    private int stamp_flag;

    private String unix_time;

    private String us_description;

    /**
     * Coordinates are kept as strings, as in PostBookmark.
     */
    private String us_lat;

    private String us_lon;

    private String us_name;

    public int getAttr_cs_id ()
    {
        return attr_cs_id;
    }

    public int getStamp_flag ()
    {
        return stamp_flag;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }

    public String getUs_description ()
    {
        return us_description;
    }

    public String getUs_lat ()
    {
        return us_lat;
    }

    public String getUs_lon ()
    {
        return us_lon;
    }

    public String getUs_name ()
    {
        return us_name;
    }


}
