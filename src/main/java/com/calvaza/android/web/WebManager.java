/*
 * Builds form requests for one web endpoint and hands each to a task object to send. Each request
 * map names its server action under "do", and nearly all add a "sid" taken from the "CalvaZaApp"
 * preferences only while it is under an hour old. Typed replies go through HttpTask with a
 * response class, and the rest go through HttpTaskForWS. The backup upload instead writes its own
 * multipart POST on a background AsyncTask and only logs the reply. Comment data can be left in a
 * shared static map for the one leaveComment overload that reads it.
 */
package com.calvaza.android.web;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.calvaza.android.util.Utils;
import com.calvaza.android.web.core.HttpTask;
import com.calvaza.android.web.core.HttpTaskForWS;
import com.calvaza.android.web.core.WebService;
import com.calvaza.android.entity.BaseDo;
import com.calvaza.android.entity.LoginDo;
import com.calvaza.android.web.response.PasswordRecoveryResponse;
import com.calvaza.android.entity.RegisterDo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds request builders and one shared instance; the builders keep no per-call state, so every
 * call starts from an empty parameter map.
 */
public class WebManager {

	/**
	 * Sent as "app_id" by both auth builders.
	 */
	public static final int APP_ID = 4; 
	
	/**
	 * Forms "<maker> <model>" from Build; with a Bluetooth adapter named N it becomes "N / <maker>
	 * <model>".
	 */
	public static String	getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = manufacturer + " " + model;
		try {
			// An exception from the adapter is only printed and leaves the maker-and-model name,
			// so the method always returns a name.
			BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
			if (bta != null)
				deviceName = bta.getName() + " / " + deviceName;
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return deviceName;
	}
	
	
	/**
	 * Created on first getInstance call and kept for the rest of the process.
	 */
	private static WebManager  singleInstance = null;
	/**
	 * Static map read by leaveComment(Context, int) under the keys "authorName", "comment" and
	 * "tourId"; callers fill it before that call.
	 */
	private static HashMap<String, String> hashList = new HashMap<String, String>();
	
	public static HashMap<String, String> getHashList() {
		return hashList;
	}

	/**
	 * Replaces the map reference itself, so later getHashList and leaveComment calls see the new
	 * map, not a copy.
	 */
	public static void setHashList(HashMap<String, String> hashList) {
		WebManager.hashList = hashList;
	}

	/**
	 * Lazily creates the instance with a plain null check; the first caller creates it.
	 */
	public static WebManager getInstance(){
		if(singleInstance == null){
			singleInstance = new WebManager();
		}
		return singleInstance;
	}
	
	/**
	 * Same auth request with noFakeProgress false.
	 */
	public void authenticate( Context context, int id) {

		authenticate(context, id, false);
	}
	
	/**
	 * Sends the "auth" action with the device id, device name, app version and APP_ID, expecting a
	 * BaseDo reply; it carries no "sid".
	 */
	public void authenticate( Context context, int id, boolean noFakeProgress) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "auth");
		hashmap.put("key", "YOUR_API_KEY");
		hashmap.put("dev_id", getDeviceId(context));
		hashmap.put("dev_name", getDeviceName());
		hashmap.put("v", Utils.APP_VERSION_NAME);
		hashmap.put("nums", 1);
		hashmap.put("app_id", APP_ID);
		// The id and noFakeProgress flag go through to the task unchanged.
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null ,id, noFakeProgress);
		task.execute(hashmap);
		task.setPost(true);
	}
	

	/**
	 * Reads the ANDROID_ID setting through the context's content resolver.
	 */
	public String getDeviceId(Context context) {
		return android.provider.Settings.System.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Sends "acc_login" with the given email and password and reuses a fresh session id; the reply
	 * is parsed as LoginDo.
	 */
	public void login(Context context, String email, String password, int id ) {	
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_login");
		hashmap.put("user_email", email);
		hashmap.put("user_password", password);
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		// SID_TIME is stored as a decimal string of milliseconds; a missing value reads as "" and
		// means no session.
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		// A SID_TIME that isn't a decimal long makes Long.parseLong throw here, so no request is
		// sent.
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		// Keeps SID_ID only while it is younger than one hour (3600000 ms): saved at 1000000 and
		// now 4599999 gives diff 3599999, so SID_ID is sent; at 4600000 the diff is 3600000 and ""
		// is sent. A SID_TIME in the future gives a negative diff and keeps SID_ID.
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		// "sid" is always present, as "" when the session is missing or stale.
		hashmap.put("sid", preSidId);
		HttpTask<LoginDo> task = new HttpTask<LoginDo>(context, "https://www.tourguide.example/inapp/index.php", LoginDo.class, null ,id);
		task.execute(hashmap);
		task.setPost(true);
	}
	
	/**
	 * Sends "acc_logout" with the current session id and expects a BaseDo reply.
	 */
	public void logout(Context context, int id ) {	
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_logout");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		hashmap.put("sid", preSidId);
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null ,id);
		task.execute(hashmap);
		task.setPost(true);
	}
	
	/**
	 * Same logout action as logout, sent through HttpTaskForWS with no response class.
	 */
	public void logoutaccount( Context context, int id ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_logout");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");			
		}
		hashmap.put("sid", preSidId);		
		HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null ,id);
		// The POST flag is set before execute here.
		task.setPost(true);
		task.execute(hashmap);
		
	}

	/**
	 * Works out the session id by the one-hour rule, shows "Uploading..." and starts the zip
	 * upload.
	 */
	public void uploadPhotos( Context context, int id ) {
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
		}
		Utils.showToast(context,"Uploading...");
		// postData only starts a background task and returns; the task shows "Done..." once the
		// server's reply was read.
		postData(context, preSidId);
		
		
		
	}
	
	/**
	 * Runs postBackupZip off the calling thread and shows "Done..." only after the whole reply was
	 * read.
	 */
	public  void postData(final Context context, String sessionId) {
	    class UploadTask extends AsyncTask<Void, Void,Void> {
			/**
			 * Set on the background thread and read in onPostExecute, which runs after
			 * doInBackground has finished.
			 */
			boolean replied = false;
			@Override
			public  Void doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try
				{
					// sessionId is captured by this local class, so it can't be reassigned in
					// postData.
					conn = postBackupZip(sessionId);
		        }
		        catch (Exception e)
		        {
		        	// A missing zip or a failed request lands here with conn still null.
		        	e.printStackTrace();
		        }

		        // no connection was opened, e.g. when the zip file is missing
		        if (conn == null)
		        {
		        	return null;
		        }
		         
		        try
		        {
		            // The server reply is only logged line by line, and "Done..." follows it. A
		            // failing read is logged the same way and shows nothing.
		            DataInputStream inStream = new DataInputStream( conn.getInputStream() );
		            String str;
		             
		            while (( str = inStream.readLine()) != null)
		            {
		    			Log.e("Debug","Server Response "+str);
		            }
		            inStream.close();
		            replied = true;
		        }
		        catch (IOException ioex){
		    		Log.e("Debug", "error: " + ioex.getMessage(), ioex);
		        }			
				return null;
		        
			}

			@Override
			public void onPostExecute(Void result) {
				// Nothing is shown when no connection was made or the reply could not be read.
				if (replied) Utils.showToast(context,"Done...");
			}
	    }
	    // Each call makes a new task, so two uploads can run at once.
	    new UploadTask().execute();
	}

	/**
	 * Sends <appRoot>/zipFile.zip as a post_backup multipart request and returns the connection,
	 * from which the caller reads the reply. Runs on the calling thread.
	 */
	public HttpURLConnection postBackupZip(String sessionId) throws IOException {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "---------------------------10102754414578508781458777923"; 
		String urlString = "https://www.tourguide.example/inapp/index.php";

		// Opened before any connection, so a missing zip throws FileNotFoundException and no
		// request is started.
		FileInputStream fileInputStream = new FileInputStream(new File(Utils.getAppRootFolder()+File.separator+"zipFile.zip") );

		try {
		URL url = new URL(WebService.resolveUrl(urlString));
		conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true); 
		conn.setUseCaches(false); 
		// A rejected method name is only printed and the request goes on.
		try {
			conn.setRequestMethod("POST");
		} catch (Exception e) {
			e.printStackTrace();
		}

		conn.setRequestProperty("Connection", "Keep-Alive");
		// The boundary here must match the one written between the parts below.
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

		dos = new DataOutputStream( conn.getOutputStream() );
		// The body starts with a CRLF before the first boundary line.
		dos.writeBytes(lineEnd+twoHyphens + boundary + lineEnd); 
		dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" 
			  + "BackUpData.zip" +"\""+ lineEnd);

		dos.writeBytes("Content-Type: application/zip"+ lineEnd);
		dos.writeBytes(lineEnd);

		// The file bytes come from readBytes, which reads the same path again; fileInputStream
		// itself is only closed.
		byte[] zipBytes = readBytes();
		dos.write(zipBytes);

		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary +  lineEnd); 
		dos.writeBytes("Content-Disposition: form-data; name=\"do\";" + lineEnd); 
		dos.writeBytes(lineEnd);
		dos.writeBytes("post_backup");
		dos.writeBytes(lineEnd);

		dos.writeBytes(twoHyphens + boundary + lineEnd); 
		dos.writeBytes("Content-Disposition: form-data; name=\"sid\";" + lineEnd); 
		dos.writeBytes(lineEnd);
		// An empty session id sends an empty "sid" part.
		dos.writeBytes(sessionId);
		dos.writeBytes(lineEnd);

		// The closing delimiter is the boundary with "--" on both sides.
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		fileInputStream.close();
		dos.flush();
		// The request body is finished here; the caller reads the reply from the returned
		// connection.
		dos.close();
		} catch (IOException e) {
			// a request that failed part way releases the file and the connection
			fileInputStream.close();
			// The exception is thrown again, so postData sees no connection.
			if (conn != null) conn.disconnect();
			throw e;
		}
		return conn;
	}
	
	
	/**
	 * Reads the whole zip into one array sized by the file length, which is 0 when the file is
	 * missing.
	 */
	public byte[] readBytes() { 
		  File file = new File( Utils.getAppRootFolder()+ File.separator +"zipFile.zip");
		  byte[] buffer = new byte[(int) file.length()];
		  
		  // With one read call and exceptions only printed, the array is returned as it is, and
		  // its bytes stay zero wherever nothing was read.
		  try {
		   FileInputStream ios = new FileInputStream(file);
		   ios.read(buffer);
		   ios.close(); 
		  } catch(Exception ex) { ex.printStackTrace(); }
		 
		  return buffer; 
		 }
	  

	/**
	 * Sends "acc_register" with a BaseDo-typed RegisterDo reply; refCode goes out as
	 * "screen_name", city as "first_name" and country as "last_name".
	 */
	public void registration( Context context, String email, String password, String refCode ,String city, String country,  int id ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_register");
		hashmap.put("user_email", email);
		hashmap.put("user_password", password);
		hashmap.put("screen_name", refCode);
		hashmap.put("first_name", city);
		hashmap.put("last_name", country);
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		hashmap.put("sid", preSidId);
		HttpTask<RegisterDo> task = new HttpTask<RegisterDo>(context, "https://www.tourguide.example/inapp/index.php", RegisterDo.class, null ,id);
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Sends the same "acc_register" fields as registration, mapped by their own meaning, through
	 * HttpTaskForWS with no response class.
	 */
	public void register( Context context, String email, String password, String user, String forename ,String surname, int id ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_register");
		hashmap.put("user_email", email);
		hashmap.put("user_password", password);
		hashmap.put("screen_name", user);
		hashmap.put("first_name", forename);
		hashmap.put("last_name", surname);
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		hashmap.put("sid", preSidId);
		HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null ,id);
		task.setPost(true);
		task.execute(hashmap);
	}
	
	
	/**
	 * Takes author, comment and tour id from the static hashList, so the map must be filled first;
	 * a missing "tourId" makes trim throw.
	 */
	public void leaveComment(Context context, int id) {
		HashMap<String, String> listPreference = getHashList();
		String authorName = listPreference.get("authorName");
		String comment = listPreference.get("comment");
		String tourId = listPreference.get("tourId");
		HashMap<String, String> param = new HashMap<String, String>();			
			param.put("author", authorName);			
			param.put("comment", comment);	
			JSONObject jobj = null;		
		try {
			// The map's JSON text is parsed back; its values are quoted, so spaces and commas
			// in them parse.
			jobj = new JSONObject(new JSONObject(param).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}	
		int index = 0;
		String key = "";
		String jsonKey = "guide_arr[1][";
		// A tourId of " 42 " gives the key "guide_arr[1][42][0]"; index stays 0, so every comment
		// goes to slot 0.
		key = jsonKey +tourId.trim()+ "][" + index +"]";	
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// The JSONObject itself is the value, and the task decides how it is written into the
		// form.
		hashmap.put(key, jobj);
		hashmap.put("do", "post_comment");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		hashmap.put("sid", preSidId);	
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null, id );
		task.execute(hashmap);
		task.setPost(true);
	}
	
	/**
	 * Same "post_comment" request with the values passed in; tourId 7 gives the key
	 * "guide_arr[1][7][0]".
	 */
	public void leaveComment( Context context, int id, String authorName, String comment, int tourId ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "post_comment");

		HashMap<String, String> param = new HashMap<String, String>();			
		param.put("author", authorName);			
		param.put("comment", comment);	
		JSONObject jobj = null;		
		try {
			// A failed parse is printed and the method returns without sending.
			jobj = new JSONObject(new JSONObject(param).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}	
		int index = 0;
		String key = "";
			String jsonKey = "guide_arr[1][";
			key = jsonKey +tourId+ "][" + index +"]";
		hashmap.put(key, jobj);
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");
			
		}
		hashmap.put("sid", preSidId);	
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null, id );
		task.execute(hashmap);
		task.setPost(true);
	}

	
	/**
	 * Sends "acc_recovery" for the email with the current session id and parses the reply as
	 * PasswordRecoveryResponse.
	 */
	public void account_recovery( Context context, String email, int id ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "acc_recovery");
		hashmap.put("user_email", email);

		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();	
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";	
		long diff = timeInMilliseconds - preTime;		
		if((!prefSidTime.equals(""))&&	!(diff >= 3600000L ))
		{	
				preSidId  =userPref.getString("SID_ID", "");

		}
		hashmap.put("sid", preSidId);
		HttpTask<PasswordRecoveryResponse> task = new HttpTask<PasswordRecoveryResponse>(context, "https://www.tourguide.example/inapp/index.php", PasswordRecoveryResponse.class, null ,id);
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Asks for a backup with "get_backup"; backup_type is sent as a string and cityIds is put in
	 * the map as the StringBuilder itself.
	 */
	public void getBackupzip( Context context, int id, int backup_type, StringBuilder cityIds, boolean noFakeProgress ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "get_backup");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";
		long diff = timeInMilliseconds - preTime;
		if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
		{
				preSidId  =userPref.getString("SID_ID", "");
		}
		hashmap.put("backup_type", ""+backup_type);
		hashmap.put("sid", preSidId);
		hashmap.put("city_ids", cityIds);
		// The third argument is "" here, where the other HttpTaskForWS calls pass null.
		HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", "", null ,id, noFakeProgress);
		task.setPost(true);
		task.execute(hashmap);


	}

	/**
	 * Lists backups with "get_backup_list"; unlike getBackupzip, backup_type goes in as an
	 * Integer.
	 */
	public void getBackupList( Context context, int id, int backup_type, boolean noFakeProgress ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "get_backup_list");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";
		long diff = timeInMilliseconds - preTime;
		if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
		{
			preSidId  =userPref.getString("SID_ID", "");

		}
		hashmap.put("backup_type", backup_type);
		hashmap.put("sid", preSidId);
		HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", "", null ,id, noFakeProgress);
		// This request is told not to take its response from the header.
		task.setResponseFromHeader(false);
		task.setPost(true);
		task.execute(hashmap);
	}

	/**
	 * Sends "check_promo_city" with the promo code and the city saved under "cityId", which is 0
	 * when nothing was saved.
	 */
	public void checkPromoCode( Context context, int id, boolean noFakeProgress, String promoCode ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		hashmap.put("do", "check_promo_city");
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";
		long diff = timeInMilliseconds - preTime;
		if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
		{
			preSidId  =userPref.getString("SID_ID", "");
		}
		hashmap.put("sid", preSidId);
		hashmap.put("city_id", userPref.getInt("cityId", 0));
		hashmap.put("promo_code", promoCode);
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null ,id, noFakeProgress);
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Same fields as checkPromoCode, but with the "get_promo_city" action.
	 */
	public void upgradeApp( Context context, int id, boolean noFakeProgress, String promoCode ) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
		hashmap.put("do", "get_promo_city");
		String prefSidTime =userPref.getString("SID_TIME", "");
		long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
		long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
		String preSidId ="";
		long diff = timeInMilliseconds - preTime;
		if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
		{
			preSidId  =userPref.getString("SID_ID", "");
		}
		hashmap.put("sid", preSidId);
		hashmap.put("city_id", userPref.getInt("cityId", 0));
		hashmap.put("promo_code", promoCode);
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null ,id, noFakeProgress);
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Sends "post_vote"; tour 5 with status "1" gives the entry "guide_arr[5]" = "1".
	 */
	public void likeTour(Context context, int tourId, int id, String status )
	{
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "post_vote");
		// The tour id forms the vote key and id is the request code that goes to the task.
		hashmap.put("guide_arr["+tourId+"]", status);
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
			String prefSidTime =userPref.getString("SID_TIME", "");
			long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
			long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
			String preSidId ="";
			long diff = timeInMilliseconds - preTime;
			if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
			{
				preSidId  =userPref.getString("SID_ID", "");
			}
		hashmap.put("sid", preSidId);
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null, id );
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Sends "post_sight_vote" with the fixed value "1" under "guide_arr[<sightId>]".
	 */
	public void sightLike(Context context, int sightId, int id)
	{
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "post_sight_vote");
		hashmap.put("guide_arr["+sightId+"]", "1");
		SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
		userPref.edit();
			String prefSidTime =userPref.getString("SID_TIME", "");
			long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
			long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
			String preSidId ="";
			long diff = timeInMilliseconds - preTime;
			if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
			{
				preSidId  =userPref.getString("SID_ID", "");
			}
		hashmap.put("sid", preSidId);
		HttpTask<BaseDo> task = new HttpTask<BaseDo>(context, "https://www.tourguide.example/inapp/index.php", BaseDo.class, null, id );
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Builds the same auth fields as authenticate, but sends them through HttpTaskForWS with no
	 * response class.
	 */
	public void getauthenticate( Context context, int id, boolean noFakeProgress) {
		Map<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("do", "auth");
		hashmap.put("key", "YOUR_API_KEY");
		hashmap.put("dev_id", getDeviceId(context));
		hashmap.put("dev_name", getDeviceName());
		hashmap.put("v", Utils.APP_VERSION_NAME);
		hashmap.put("nums", 1);
		hashmap.put("app_id", APP_ID);
		HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null ,id, noFakeProgress);
		task.execute(hashmap);
		task.setPost(true);
	}

	/**
	 * Sends "acc_login" only when both email and password are non-empty, and otherwise does
	 * nothing; a null email or password throws.
	 */
	public void silentLoginAccount( Context context, String email, String password, int id, boolean noFakeProgress ) {
		if (!email.equals(""))
		{
			if (!password.equals(""))
			{
				Map<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("do", "acc_login");
				hashmap.put("user_email", email);
				hashmap.put("user_password", password);
				SharedPreferences userPref = context.getSharedPreferences("CalvaZaApp", context.MODE_PRIVATE);
				userPref.edit();
					String prefSidTime =userPref.getString("SID_TIME", "");
					long timeInMilliseconds = Calendar.getInstance().getTimeInMillis();
					long preTime = !prefSidTime.equals("") ? Long.parseLong(prefSidTime) : 0;
					String preSidId ="";
					long diff = timeInMilliseconds - preTime;
					if((!prefSidTime.equals(""))&& !(diff >= 3600000L ))
					{
						preSidId  =userPref.getString("SID_ID", "");
					}
				hashmap.put("sid", preSidId);
				// The POST flag is set before execute, as in the other HttpTaskForWS requests.
				HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id, noFakeProgress);
				task.setPost(true);
				task.execute(hashmap);
			}
		}
	}
}
