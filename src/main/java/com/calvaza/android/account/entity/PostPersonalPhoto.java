package com.calvaza.android.account.entity;

/**
 * One backed-up personal photo (post_personal_photos). attr_cs_flag 2 links it to a custom
 * location, 1 to a sight, by attr_cs_id.
 */
public class PostPersonalPhoto {

    private int attr_cs_flag;

    private int attr_cs_id;

    private String img_comment;

    private String img_fname;

    private long img_id;

    private String unix_time;

    public int getAttr_cs_flag ()
    {
        return attr_cs_flag;
    }

    public int getAttr_cs_id ()
    {
        return attr_cs_id;
    }

    public String getImg_comment ()
    {
        return img_comment;
    }

    public String getImg_fname ()
    {
        return img_fname;
    }

    public long getImg_id ()
    {
        return img_id;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }
}
