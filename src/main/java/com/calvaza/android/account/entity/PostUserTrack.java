/*
 * Read-only record of one recorded track. Its ids and time are at the top level, and its name,
 * path and photos are nested in TrackInfo. It has only getters, so its values are set from
 * outside.
 */
package com.calvaza.android.account.entity;

/**
 * One backed-up user track (post_user_tracks).
 */
public class PostUserTrack {

    private int pack_id;

    private int tr_id;

    private TrackInfo tr_info;

    private String unix_time;

    public int getPack_id ()
    {
        return pack_id;
    }

    public int getTr_id ()
    {
        return tr_id;
    }

    public TrackInfo getTr_info ()
    {
        return tr_info;
    }

    public String getUnix_time ()
    {
        return unix_time;
    }

    /**
     * path holds the route points as [lat,lon] pairs.
     */
    public static class TrackInfo {

        private TrackImages[] images;

        /**
         * Each inner array is one point, so path[i][0] is a latitude; these are floats, while
         * TrackImages.coord uses doubles.
         */
        private float[][] path;

        private String tr_name;

        public TrackImages[] getImages ()
        {
            // Returns the array itself, not a copy, so a caller's changes to it show through.
            return images;
        }

        public float[][] getPath ()
        {
            return path;
        }

        public String getTr_name ()
        {
            return tr_name;
        }
    }


}
