/*
 * Reads and writes the stored user name, password, logged-in flag and premium status in the app's
 * default SharedPreferences. The preferences object is static and shared, and each new instance
 * replaces it, so a getter works only after some instance has been constructed; each instance
 * keeps its own editor.
 */
package com.calvaza.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

	public static String PASSWORD = "password";
	public static String USERNAME = "username";
	/**
	 * This field holds the key name, which is the text "false", not the flag value itself.
	 */
	public static String isLogedIn = "false";
	public static String user_premium = "userPremium";
	public static String user_expiration = "userExpiry";
	
	private static SharedPreferences preferences = null;
	private final SharedPreferences.Editor editor;
	
	public PreferenceUtils(final Context context) {
		PreferenceUtils.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = PreferenceUtils.preferences.edit();
	}
	
	
	
	public String getUserLoggedIn(){
		// Defaults are "false" here, empty text for name and password, 0 for premium and "0" for
		// expiry.
		return PreferenceUtils.preferences.getString(PreferenceUtils.isLogedIn, "false");
	}
	
	public String getUserName(){
		return PreferenceUtils.preferences.getString(PreferenceUtils.USERNAME, "");
	}
	public String getUserPassword(){
		return PreferenceUtils.preferences.getString(PreferenceUtils.PASSWORD, "");
	}
	public int getUserPremium(){
		return PreferenceUtils.preferences.getInt(PreferenceUtils.user_premium, 0);
	}
	public String getUserPremiumExpDate(){
		return PreferenceUtils.preferences.getString(PreferenceUtils.user_expiration, "0");
	}
	
	
	public void setUserLoggedIn(final String value){
		this.editor.putString(PreferenceUtils.isLogedIn, value);
		// commit() writes to storage synchronously, so the value is saved by the time the setter
		// returns.
		this.editor.commit();
	}
	
	public void setUserName(final String value){
		this.editor.putString(PreferenceUtils.USERNAME, value);
		this.editor.commit();
	}
	public void setUserPassword(final String value){
		this.editor.putString(PreferenceUtils.PASSWORD, value);
		this.editor.commit();
	}
	public void setUserPremium(final int value){
		this.editor.putInt(PreferenceUtils.user_premium, value);
		this.editor.commit();
	}
	public void setUserPremiumExpDate(final String value){
		this.editor.putString(PreferenceUtils.user_expiration, value);
		this.editor.commit();
	}
}
