package com.calvaza.android.account.entity;

import java.util.List;

/**
 * Plain holder for a custom tour. attr_info lists its sights; the other fields are Strings. The
 * setters store whatever they get, null included, with no checks.
 */
public class CustomTour {
    private List<AttractionInfo> attr_info;

    private String cs_description;

    private String cs_name;

    public List<AttractionInfo> getAttr_info ()
    {
        return attr_info;
    }

    public void setAttr_info (List<AttractionInfo> attr_info)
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
