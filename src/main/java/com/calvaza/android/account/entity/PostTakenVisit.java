/*
 * Read-only record of one walk taken. It has only getters, so its values are set from outside. It
 * joins a tour reference (tour_cs_id, read with tour_cs_flag) and pack_id to a name, description
 * and position prefixed ut_.
 */
package com.calvaza.android.account.entity;

/**
 * One backed-up taken walk (post_taken_visits). tour_cs_flag 2 marks a custom tour.
 */
public class PostTakenVisit {

    private int pack_id;

    private int taken_flag;

    /**
     * Tells how to read tour_cs_id; only the value 2, a custom tour, is described.
     */
    private int tour_cs_flag;

    private int tour_cs_id;

    private String unix_time;

    private String ut_description;

    /**
     * Latitude and longitude are strings, not numbers.
     */
    private String ut_lat;

    private String ut_lon;

    private String ut_name;

    public int getPack_id ()
    {
        return pack_id;
    }

    public int getTaken_flag ()
    {
        return taken_flag;
    }

    public int getTour_cs_flag ()
    {
        return tour_cs_flag;
    }

    public int getTour_cs_id ()
    {
        return tour_cs_id;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }

    public String getUt_description ()
    {
        return ut_description;
    }

    public String getUt_lat ()
    {
        return ut_lat;
    }

    public String getUt_lon ()
    {
        return ut_lon;
    }

    public String getUt_name ()
    {
        return ut_name;
    }


}
