package com.calvaza.android.util;

/** This class will contain all the constants which are used through out the application...
 *
 */
public class Constants {

	public static final String RETRIEVED_ITEMS = "retrievedItems";
	/** Restored request code which will indicates that it is restored version...*/
	public static final int RESTORED = 0;
	/** Item code for bookmark retrieved from server...*/
	public static final String SHARED_ITEMS = "sharedItems";
	/** Item code for custom locations retrived from server...*/
	public static final String POST_CUSTOM_LOCATION = "post_cs_locations";
	/** Item code for custom tours retrived from server...*/
	public static final String POST_CUSTOM_TOUR = "post_cs_tours";
	/** Item code for stamp visits retrived from server...*/
	public static final String POST_STAMP_VISIT = "post_stamp_visits";
	/** Item code for bookmarks in tours retrived from server...*/
	public static final String POST_BOOKMARK = "post_bookmarks";
	/** Item code for taken visits retrived from server...*/
	public static final String POST_TAKEN_VISIT = "post_taken_visits";
	/** Item code for user tracks which to uplaodd to tour gps in cloud...*/
	public static final String POST_USER_TRACK = "post_user_tracks";
	
	/** Request code for login authentication...*/
	public static final int REQUEST_FOR_AUTHENTICATION = 1;
	/** Request code for backup list..*/
	public static final int REQUEST_FOR_BACKUP_LIST = 2;
	/** Request code for update shared guide of city..*/
	public static final int REQUEST_FOR_UPDATED_SHARED_GUIDE = 3;
	/** Request code for checking account existence...*/
	public static final int REQUEST_FOR_ACCOUNT_EXISTENCE = 4;
	/** Request code for downloading the guide zip files...*/
	public static final int REQUEST_FOR_DOWNLOAD_GUIDE = 5;
	/** Request code for calling service for deleting guide...*/
	public static final int REQUEST_FOR_DELETE_GUIDE = 6;
	
	public static final int REQUEST_FOR_CHECKZIP_FILE = 25;
	public static final int REQUEST_FOR_GETZIP_FILE = 95;
	public static final int REQUEST_FOR_GETZIP_FILE_FINISH = 100;
	public static final int REQUEST_FOR_GETZIP_FILE_CANCEL = 101;
	public static final int REQUEST_FOR_TOUR_LIKE = 122;
	public static final int REQUEST_FOR_LIKE_TOUR = 98;
	public static final int REQUEST_FOR_LEAVE_COMMENT = 144;
	public static final int REQUEST_FOR_PROMO_CODE = 222;
	
	/** Request code for login account...*/
	public static final int REQUEST_FOR_LOGIN_ACCOUNT = 31;
	/** Request code for register account...*/
	public static final int REQUEST_FOR_REGISTER_ACCOUNT = 32;
	public static final int REQUEST_FOR_LOGOUT_ACCOUNT = 33;
	public static final int REQUEST_FOR_PASSWORD = 34;
	
	/** Request code for sight like from the web application...*/
	public static final int REQUEST_FOR_SIGHT_LIKE = 133;
	
	public static final String authexpire = "!auth or expired sid";	
	
	public static String InAppPurchaseForUpgrade = "";
	
	/** The flag for restore state and backup state*/
	public static final int RESET_BACKUP_STATUS = 0;
	public static final int READY_TO_BACKUP = 1;
	
	public static final int READY_TO_RESTORE = 1;
	
	public static boolean IS_SHARE = false;
	public static boolean IS_BACKUP = true;
	public static int GuideID = 0;
	
	 public static final int REGULAR_TOUR 	= 0;
	 public static final int IS_CUSTOM_TOUR 	= 1;

	
}
