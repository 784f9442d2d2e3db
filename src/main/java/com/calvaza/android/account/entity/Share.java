package com.calvaza.android.account.entity;

/**
 * A shared item retrieved from the server (Constants.SHARED_ITEMS).
 */
public class Share {

}
