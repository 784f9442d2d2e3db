package com.calvaza.android.account.entity;

/**
 * One sight of a backed-up custom tour (cs_info.attr_info). flag 2 marks a custom sight, 1 a
 * regular one.
 */
public class AttractionInfo {

    private int flag;

    private int id;

    public int getFlag ()
    {
        return flag;
    }

    public int getId ()
    {
        return id;
    }


}
