/*
 * Read-only record of one bookmark. It has only getters, so its values are set from outside this
 * class. The position and time are kept as strings.
 */
package com.calvaza.android.account.entity;

/**
 * One backed-up bookmarked sight (post_bookmarks).
 */
public class PostBookmark {

    private int attr_cs_id;

    private int bk_flag;

    private String unix_time;

    private String us_description;

    /**
     * Latitude and longitude are strings here, not numbers.
     */
    private String us_lat;

    private String us_lon;

    private String us_name;

    public int getAttr_cs_id ()
    {
        return attr_cs_id;
    }

    public int getBk_flag ()
    {
        return bk_flag;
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
