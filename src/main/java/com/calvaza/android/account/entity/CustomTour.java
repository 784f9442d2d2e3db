package com.calvaza.android.account.entity;

/**
 * Plain holder for a custom tour. Every field is a String, and the setters store whatever they
 * get, null included, with no checks.
 */
public class CustomTour {
    private String attr_info;

    private String cs_description;

    private String cs_name;

    public String getAttr_info ()
    {
        return attr_info;
    }

    public void setAttr_info (String attr_info)
    {
        this.attr_info = attr_info;
    }

    public String getCs_description ()
    {
        return cs_description;
    }

    public void setCs_description (String cs_description)
    {
        this.cs_description = cs_description;
    }

    public String getCs_name ()
    {
        return cs_name;
    }

    public void setCs_name (String cs_name)
    {
        this.cs_name = cs_name;
    }


}
