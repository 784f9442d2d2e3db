package com.calvaza.android.account.entity;

/**
 * One photo of a backed-up track (tr_info.images). coord is [lat,lon].
 */
public class TrackImages {

    private double[] coord;

    private String dev_fname;

    public double[] getCoord ()
    {
        return coord;
    }

    public String getDev_fname ()
    {
        return dev_fname;
    }


}
