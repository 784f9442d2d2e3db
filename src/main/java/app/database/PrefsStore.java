/*
 * Wraps one private SharedPreferences file for session, user, premium, version and list values. A
 * single editor made in the constructor is reused by every setter. Most setters commit
 * synchronously, while putList uses apply. The session id is stored with a timestamp so that
 * getPersistSid can expire it.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PrefsStore  {
    /**
     * One editor is shared by every setter, so any pending puts are written together by whichever
     * commit or apply runs next.
     */
    public final SharedPreferences.Editor editor;
    public final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("CalvaZaApp", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    //Setters
    public void persistSid(String sid){
        editor.putString("SID_ID",sid);
        persistSidTime();
    }

    public void persistSidTime() {
        // Milliseconds are stored as a string, and getPersistSid parses them back with
        // Long.parseLong.
        editor.putString("SID_TIME",String.valueOf(Calendar.getInstance().getTimeInMillis()));
        editor.commit();
    }

    public void setLastSorting(int sortNr){
        editor.putInt("last_sorting", sortNr);
        editor.commit();
    }

    public void putList(String key, ArrayList<String> recentSearched){
        String lst[] = recentSearched.toArray(new String[recentSearched.size()]);
        // Items are joined with a fixed separator sequence. An item that contains that sequence is
        // split into several items by getList.
        editor.putString(key, TextUtils.join("\u201a\u2017\u201a", lst));
        editor.apply();
    }

    public void setUserLoggedIn(int login) {
        editor.putInt("USER_LOGGED_IN",login);
        editor.commit();
    }

    public void setUserName(String username) {
        editor.putString("USER_NAME",username);
        editor.commit();
    }

    public void setUserPassword(String password) {
        editor.putString("USER_PASSWORD",password);
        editor.commit();
    }

    public void setUserPremium(int isPremium){
        editor.putInt("USER_PREMIUM",isPremium);
        editor.commit();
    }

    public void setAppVersion(int appVersion) {
        editor.putInt("APP_VERSION", appVersion);
        editor.commit();
    }

    public void setCityId(int cityId) {
        editor.putInt("cityId", cityId);
        editor.commit();
    }

    public void setPromoCode(String promoCode) {
        editor.putString("PROMO_CODE", promoCode);
        editor.commit();
    }

    public void setUserPremiumExpDate(String expDate) {
        int isUnlim;
        // "unlimited", in any letter case, is stored as 0. Any other text must be an integer, or
        // Integer.parseInt throws NumberFormatException before anything is written.
        isUnlim = expDate.equalsIgnoreCase("unlimited")?0:Integer.parseInt(expDate);
        editor.putInt("USER_PREMIUM_EXP_DATE",isUnlim);
        editor.commit();
    }

    //Getters
    public String getPersistSid(){
        String sidTime = prefs.getString("SID_TIME", "");
        String sid = prefs.getString("SID_ID", "");
        long currentTimestamp = Calendar.getInstance().getTimeInMillis();

        // The window is 1000*60*60 = 3,600,000 ms, one hour. A sid saved at T is returned when
        // read at T+30 min and gives "" at T+61 min, and it also gives "" if no time was ever
        // saved.
        if(!sidTime.equals("") && (currentTimestamp - Long.parseLong(sidTime)) < (1000*60*60)) {
            return sid;
        }else{
            return "";
        }
    }

    public int getAppVersion() {
        return prefs.getInt("APP_VERSION", 0);
    }

    /**
     * true only on the first call ever: the flag is cleared as it is read.
     */
    public boolean getFirstRun() {
        boolean firstRun = prefs.getBoolean("FIRST_RUN", true);
        if (firstRun) {
            editor.putBoolean("FIRST_RUN", false);
            editor.commit();
        }
        return firstRun;
    }

    public String getPromoCode() {
        return prefs.getString("PROMO_CODE", "");
    }

    public ArrayList<String> getList(String key){
        String data = prefs.getString(key, "");
        // A missing key reads as "", which TextUtils.split turns into an empty array, so the
        // result is an empty list.
        return new ArrayList<>(Arrays.asList(TextUtils.split(data, "\u201a\u2017\u201a")));
    }

    //Boolean
    public boolean isKmModeOn() {
        // Defaults to true, so kilometres apply until the key is set.
        return prefs.getBoolean("distanceMetric", true);
    }

    public int getUserLoggedIn() {
        return  prefs.getInt("USER_LOGGED_IN",0);
    }

    public String getUserName() {
        return prefs.getString("USER_NAME","");
    }

    public String getUserPassword() {
        return prefs.getString("USER_PASSWORD","");
    }

}
