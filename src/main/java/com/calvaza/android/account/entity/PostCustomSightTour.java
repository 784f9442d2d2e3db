package com.calvaza.android.account.entity;

/**
 * One backed-up custom tour (post_cs_tours). pack_id is the guide id.
 */
public class PostCustomSightTour {

    private int cs_id;

    private CustomTour cs_info;

    private int pack_id;

    private String unix_time;

    public int getCs_id ()
    {
        return cs_id;
    }

    public CustomTour getCs_info ()
    {
        return cs_info;
    }

    public int getPack_id ()
    {
        return pack_id;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }


}
