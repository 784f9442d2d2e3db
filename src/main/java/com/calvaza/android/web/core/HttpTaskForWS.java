/*
 * Runs one web-service request per task off the UI thread, then turns the string outcome into app
 * state on the UI thread. doInBackground picks how to call WebService from isPost and requestCode:
 * a plain body string, a body gated by a status JSON read from the X-WS header, or a zip download
 * whose header JSON becomes the result. onPostExecute closes the progress dialog, refreshes
 * SID_TIME for any non-null result, then routes the string by the runtime type of _context and by
 * requestCode. It either hands it to an activity's processResponse or handles it inline by
 * updating the session, chaining further requests or starting a backup. The constructor casts the
 * context to Activity, so a task must be built from an Activity.
 */
package com.calvaza.android.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.authentication.RegisterActivity;
import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.account.retrieve.RetrieveActivity;
import com.calvaza.android.entity.BaseDo;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.LoginDo;
import com.calvaza.android.entity.RegisterDo;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.settings.SettingsActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.RetrieveResponse;

import app.database.BackupManager;
import app.backup.BackupTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * AsyncTask class that executes a HTTP REST request in background thread
 * and return result in UI thread.
 *
 *
 */
public class HttpTaskForWS extends AsyncTask<Map<String, Object>, String, String> {
    public String _requestUrl;
    public String _responseType;
    public String methodName;
    public String message = "Loading...";
    public Activity _context;
    public ProgressDialog _dialog;
    /**
     * When true no ProgressDialog is created, and onPreExecute shows nothing.
     */
    private final boolean backGround;
    /**
     * True routes the request by requestCode in doInBackground; false sends everything through
     * webGet.
     */
    private boolean isPost = true;
	/**
	 * Read only on the GET path, where it is handed to webGet.
	 */
	private boolean responseFromHeader = true;
	/**
	 * Chooses both the request style in doInBackground and the handler branch in onPostExecute, so
	 * one value must fit both.
	 */
	private int requestCode = 0;

    /**
     * Initialize required information for HttpTask initialization.
     *
     * @param context
     * @param requestUrl
     * @param responseType
     * @param methodName
     */
    public HttpTaskForWS(Context context, String requestUrl,
						 String responseType, String methodName, int requestCode) {

        // Delegates with backGround false, so a progress dialog is created for this task.
        this(context, requestUrl, responseType, methodName, requestCode, false);

    }

    public boolean isPost() {
        return isPost;
    }

    /**
     * set JSON post request or GET, POST set as default
     *
     * @param post
     */
    public void setPost(boolean post) {
        // Must be set before execute, since doInBackground reads it once on the worker thread.
        isPost = post;
    }

    /**
     * set response from header or body,from body is set as default
     *
     * @param responseFromHeader
     */

	public void setResponseFromHeader(boolean responseFromHeader) {
		// Only matters when isPost is false; the POST paths decide header or body use from
		// requestCode alone.
		this.responseFromHeader = responseFromHeader;
	}


    public HttpTaskForWS(Context context, String requestUrl,
						 String responseType, String methodName, int requestCode, boolean backGround) {
		// Logs the request code so each request can be matched with the SEND/GOT/FAIL lines
		// written later.
		Utils.printMsg("HttpTaskForWS.requestCode@" + requestCode);
    	 this._context = (Activity) context;
         this._requestUrl = requestUrl;
		 this._responseType = responseType;
         this.backGround = backGround;
         this.methodName = methodName;
		 this.requestCode = requestCode;
         // The dialog exists only for foreground tasks; onPreExecute dereferences it only under
         // the same condition.
         if (!backGround) {
            this._dialog = new ProgressDialog(context);
        }
    }

    @Override
    public void onPreExecute() {
        // Shows the dialog only for foreground tasks and not a second time; any failure while
        // showing becomes an out-of-memory toast and the request still runs.
        if (!backGround && !_dialog.isShowing()) {
            try {
                _dialog.setIndeterminate(true);
                _dialog.show();
                _dialog.setMessage(message);
            } catch (Throwable t) {
                Utils.showToast(_context, R.string.out_of_memory);
            }
        }
    }

	@Override
    public String doInBackground(Map<String, Object>... params) {
        // Only the parameter keys are logged, not their values.
        System.out.println("--HTTP@W SEND-- params: " + params[0].keySet() + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
        String result = null;
		try {
			if (isPost) {
				// These request codes take the response body as the result directly through
				// webInvoke.
				if (requestCode == 1 || requestCode == 31 || requestCode == 33 || requestCode == 32 ||
						requestCode == 34 || requestCode == 98 || requestCode == 25 || requestCode == 222 ||
						requestCode == 4 || requestCode == 6) {
					result = WebService.getInstance(_requestUrl).webInvoke(params[0]);
				} else if (requestCode == 2 || requestCode == 3){
					// Codes 2 and 3 first read the status JSON from the X-WS header. The body is
					// read only for status "1"; status "2" yields the literal "2"; any other
					// status leaves result null.
					HttpResponse response = WebService.getInstance(_requestUrl).getHttpResponse(params[0]);
					String headerResponse = getResponseFromHeader(response);
					// If the header is absent, getResponseFromHeader returns null and this
					// constructor throws; the catch below leaves result null.
					JSONObject rawResponse = new JSONObject(headerResponse);
					String status = rawResponse.getString("status");
					// The value is discarded, but getString throws when the key is missing, so a
					// header without msg also ends with a null result.
					rawResponse.getString("msg");
					if (status.equals("1")) {
						result = convertStreamToString(response.getEntity().getContent());
					} else if (status.equals("2")) {
						// status 2 is passed on as the result
						result = "2";
					}
				} else if (requestCode == 95 || requestCode == 100 || requestCode == 101 || requestCode == 5){
					// Codes 95, 100, 101 and 5 return the header JSON string itself; the body is
					// only consumed as a zip when the status is "1".
					HttpResponse response = WebService.getInstance(_requestUrl).getHttpResponse(params[0]);
					String rawResult = getResponseFromHeader(response);
					JSONObject rawResponse = new JSONObject(rawResult);
					String status = rawResponse.getString("status");
					System.out.println("--HTTP@W GOT-- ZIP,response status: " + status + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
					// A copy that failed gives null, so nothing is restored from a partial zip.
					if (status.equals("1") && downloadBackupItems(response) == null) {
						return null;
					}
					// For any status other than "1", and after a successful zip copy, the caller
					// receives the header JSON, so onPostExecute parses status text rather than
					// the body.
					return rawResult;
				}else {
					// Every other POST code goes through webInvokeM.
					result = WebService.getInstance(_requestUrl).webInvokeM(params[0]);
				}
			} else {
				// The GET path ignores requestCode and uses methodName together with the
				// header-or-body flag.
				result = WebService.
						getInstance(_requestUrl).
						webGet(methodName, params[0], responseFromHeader);
			}
			System.out.println("--HTTP@W GOT-- response: " + result + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
		} catch (Throwable t) {
			// Any network, parse or I/O error is logged here; since each branch assigns result as
			// its last step, a throw leaves it null.
			System.out.println("--HTTP@W FAIL-- params: " + params[0].keySet() + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
			t.printStackTrace();
		}
		return result;
    }
	
	  //  Read InputStream from GetCitiesWebservice
		private String convertStreamToString(InputStream is) {   // convert response to string type

		
	    // Reads line by line with the platform default charset and appends '\n' after every line,
	    // including the last, so a body "a\r\nb" becomes "a\nb\n".
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try {
	        // An IOException mid-read stops the loop and returns only the text read so far; the
	        // stream is closed either way in finally.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line).append('\n');
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
		}

    /**
     * automatically called by system after doInBackground() finished.
     *
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    public void onPostExecute(String result) {
        // Dismiss errors are swallowed so that session updates and routing below still run.
        if (!backGround || _dialog!= null) {
            try {
                if (_dialog.isShowing())
                    _dialog.dismiss();
            } catch (Throwable t) {

            }
        }
        
        // Any non-null result refreshes SID_TIME with the current time in milliseconds, including
        // "2" and header JSON strings; a null result leaves it unchanged. commit writes
        // synchronously.
        if (result != null){
        	 SharedPreferences pref = _context.getSharedPreferences("CalvaZaApp", 0); // 0 - for private mode
             SharedPreferences.Editor editor = pref.edit();
             editor.putString("SID_TIME", String.valueOf(Calendar.getInstance().getTimeInMillis()));
             editor.commit();
        }
        
        // Only the first matching instanceof branch runs, in this order; a context matching none
        // of them gets no callback at all.
        if (_context instanceof MainActivity) {
            ((MainActivity) _context).processResponse(result, requestCode);
        } else if (_context instanceof LoginActivity) {
			((LoginActivity)_context).processResponse(result, requestCode);
        } else if (_context instanceof RegisterActivity) {
            // RegisterActivity is handled inline for codes 1 and 32 only; results for any other
            // code are dropped.
            final RegisterActivity registerActivity = (RegisterActivity) _context;
            if (requestCode == 1) {
                if(result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class BaseDo
                    BaseDo baseDO = new Gson().fromJson(result, BaseDo.class);
                    if (baseDO.getStatus().equals("1")) {
                        // The sid is persisted before registerAccount is called.
                        registerActivity.userSession.persistSid(baseDO.getSid());
                        //If registration successfully

                        registerActivity.registerAccount();
                    }
                }
            } else if (requestCode == 32) {
                if(result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class RegisterDO
                    RegisterDo auxDO = new Gson().fromJson(result, RegisterDo.class);

                    //If not authenticate, fetch authenticate information
                    if (auxDO.getStatus() == -1) {
                        // Status -1 requests authentication again with request code 1, the code
                        // handled by the branch just above.
                        WebManager.getInstance().getauthenticate(registerActivity,
                                1, false);
                        // Mark user as logged in if account registered
                    } else if (auxDO.getStatus() == 1) {
                        registerActivity.userSession.setUserName(auxDO.getScreen_name());
                        // The stored password is trimmed, while the password extra put into the
                        // intent below is not.
                        registerActivity.userSession.setUserPassword(registerActivity.passwordField.getText().toString().trim());
                        registerActivity.userSession.setUserLoggedIn(1);
                        registerActivity.userSession.setUserPremium(auxDO.getUserPremium());
                        // The expiry date is stored only when the premium flag is exactly 1.
                        if(auxDO.getUserPremium() == 1) {
                            registerActivity.userSession.setUserPremiumExpDate(auxDO.getPremiumExpirationDate());
                        }

                        Intent intent = new Intent();
                        intent.putExtra("value", "register");
                        intent.putExtra("username", registerActivity.usernameField.getText()
                                .toString());
                        intent.putExtra("password", registerActivity.passwordField.getText()
                                .toString());
                        // The activity result code is the server status, which is 1 in this
                        // branch.
                        registerActivity.setResult(auxDO.getStatus(),intent);

                        registerActivity.finish();
                    } else if (auxDO.getStatus() == 2 && auxDO.getErr() == 1)  {
                        // Status 2 with err 1 shows the screen-name message.
                        Utils.ShowCustomDialog(registerActivity, "This screen name has been taken. Please choose a different one.", R.layout.dialog_top_slider_msg);
                    } else {
                        // Every other status reaches this message, including 2 with any err other
                        // than 1.
                        Utils.ShowCustomDialog(registerActivity, "This email already exists in our database. Please use the login form to login to your account. If you don't remember your password, please use the password recovery form to retrieve it.", R.layout.dialog_top_slider_msg);
                    }
                }
            }
        } else if (_context instanceof UpgradeActivity) {
            ((UpgradeActivity)_context).processResponse(result, requestCode);
        } else if (_context instanceof AccountActivity) {
            // AccountActivity handles codes 1, 33, 31 and 2 inline; other codes are ignored.
            AccountActivity accountActivity = (AccountActivity) _context;
            if(requestCode == 1) {
                if (result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class BaseDO
                    BaseDo baseDO = new Gson().fromJson(result, BaseDo.class);
                    //If register successfully, process the login.
                    if (baseDO.getStatus().equals("1")) {
                        accountActivity.session.persistSid(baseDO.getSid());
                        // After saving the sid, it logs in again with the stored credentials and
                        // passes 31, the code read by the requestCode == 31 branch below.
                        WebManager.getInstance().
                                silentLoginAccount(accountActivity,
                                        accountActivity.session.getUserName(),
                                        accountActivity.session.getUserPassword(),
                                        31,
                                        true);
                    }
                }
            } else if (requestCode == 33) {
				if (result != null && !result.equals("")) {
					BaseDo b = new Gson().fromJson(result, BaseDo.class);
					if (b.getStatus().equals("1")) {
						// On status "1" the stored name, password, login flag, premium flag and
						// expiry are all reset, then SettingsActivity opens and this activity
						// finishes.
						accountActivity.session.editor.putString("USER_NAME", "");
						accountActivity.session.editor.commit();
						accountActivity.session.editor.putString("USER_PASSWORD", "");
						accountActivity.session.editor.commit();
						accountActivity.session.setUserLoggedIn(0);
						accountActivity.session.setUserPremium(0);
						accountActivity.session.editor.putInt("USER_PREMIUM_EXP_DATE", 0);
						accountActivity.session.editor.commit();
						accountActivity.startActivity(new Intent(accountActivity, SettingsActivity.class));
						accountActivity.finish();
					}
				}
			} else if (requestCode == 31) {
                if (result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class LoginDO
                    LoginDo loginDO = new Gson().fromJson(result, LoginDo.class);
                    //Check if successfully logged to fetch and show general user information
                    if (loginDO.getStatus() == 1 || loginDO.getStatus() == 2) {
                        // Statuses 1 and 2 both refresh the premium flag; the full-version flag is
                        // only ever set here, never cleared.
                        accountActivity.session.setUserPremium(loginDO.getUserPremium());
                        if(loginDO.getUserPremium() == 1) {
                            accountActivity.session.setUserPremiumExpDate(loginDO.getPremiumExpirationDate());
                            Utils.setFullVersionApp(true);
                        }
                    } else if (loginDO.getStatus() == -1) {
                        // Status -1 asks for authentication again with request code 1 and the
                        // background flag true.
                        WebManager.getInstance().
                                getauthenticate(accountActivity,
                                        1,
                                        true);
                    }
                }
            } else if (requestCode == 2) {
                // Besides null and empty, one specific error text is skipped before parsing; any
                // other text that is not a City array throws and is caught below.
                if(result != null && !result.equals("") && !result.equals("!auth or expired sid")) {
                    try {
                        Gson gson = new Gson();
                        City[] cityArray = gson.fromJson(result, City[].class);
                        ArrayList<City> cityList = new ArrayList<City>(Arrays.asList(cityArray));
                        BackupManager.cities = cityList;
                        BackupManager.getInstance().getFilteredBackupItems(cityList);
                        accountActivity.cities = cityList;
                        // The count label is updated only for a non-empty list, so an empty list
                        // leaves the previous label text.
                        if(accountActivity.cities.size() > 0) { accountActivity.citiesCountView.setText("(" + accountActivity.cities.size()+")"); }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (_context instanceof BackupActivity) {
            // BackupActivity handles codes 1, 31 and 2; code 1 chains to code 31 the same way as
            // AccountActivity.
            BackupActivity backupActivity = (BackupActivity) _context;
            if(requestCode == 1) {
                if (result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class BaseDO
                    BaseDo baseDO = new Gson().fromJson(result, BaseDo.class);
                    //If register successfully, process the login.
                    if (baseDO.getStatus().equals("1")) {
                        backupActivity.session.persistSid(baseDO.getSid());
                        WebManager.getInstance().
                                silentLoginAccount(backupActivity,
                                        backupActivity.session.getUserName(),
                                        backupActivity.session.getUserPassword(),
                                        31,
                                        true);
                    }
                }
            } else if (requestCode == 31) {
                if (result != null && !result.equals("")) {
                    //Parse main response JSON into the DO class LoginDO
                    LoginDo loginDO = new Gson().fromJson(result, LoginDo.class);
                    //Check if successfully logged to fetch and show general user information
                    if (loginDO.getStatus() == 1 || loginDO.getStatus() == 2) {
                        backupActivity.session.setUserPremium(loginDO.getUserPremium());
                        if(loginDO.getUserPremium() == 1) {
                            backupActivity.session.setUserPremiumExpDate(loginDO.getPremiumExpirationDate());
                            Utils.setFullVersionApp(true);
                        }
                    }
                }
            } else if (requestCode == 2) {
                if(result != null && !result.equals("")) {
                    // A "2" result skips parsing the city list but still starts the backup below.
                    if(!result.equals("2")){
                        try {
                            Gson gson = new Gson();
                            City[] cityArray = gson.fromJson(result, City[].class);
                            ArrayList<City> cityList = new ArrayList<City>(Arrays.asList(cityArray));
                            // An empty list keeps the previously stored BackupManager.cities.
                            if (cityList.size() > 0) {
                                BackupManager.cities = cityList;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Go to backup/retrieve process
                    ArrayList<City> items = backupActivity.selectedItems;
                    Utils.printMsg("executeBackup()");
                    ProgressDialog dialog = new ProgressDialog(backupActivity);
                    // The backup runs over the activity's selectedItems with its own fresh dialog.
                    new BackupTask(backupActivity,dialog,items).execute();
                }
            }
        } else if (_context instanceof RetrieveActivity) {
            // RetrieveActivity handles codes 1, 31 and 95.
            RetrieveActivity retrieveActivity = (RetrieveActivity) _context;

            if(requestCode == 1) {
                if (result != null && !result.equals("")) {
                    BaseDo baseDO = new Gson().fromJson(result, BaseDo.class);
                    if (baseDO.getStatus().equals("1")) {
                        retrieveActivity.session.persistSid(baseDO.getSid());
                        //If register successfully, process the login.
                        WebManager.getInstance().
                                silentLoginAccount(retrieveActivity,
                                        retrieveActivity.session.getUserName(),
                                        retrieveActivity.session.getUserPassword(),
                                        31,
                                        true);
                    }
                }
            } else if (requestCode == 31) {
                if (result != null && !result.equals("")) {
                    LoginDo loginDO = new Gson().fromJson(result, LoginDo.class);
                    if (loginDO.getStatus() == 1 || loginDO.getStatus() == 2) {
                        retrieveActivity.session.setUserPremium(loginDO.getUserPremium());
                        if(loginDO.getUserPremium() == 1) {
                            retrieveActivity.session.setUserPremiumExpDate(loginDO.getPremiumExpirationDate());
                            Utils.setFullVersionApp(true);
                        }
                    }
                }
            } else if (requestCode == 95) {
                // For code 95 the result is the X-WS header JSON; it is null when a status "1" zip
                // copy failed, so nothing is retrieved in that case.
                if (result != null && !result.equals("")) {
                    RetrieveResponse retrieveResponse = new Gson().fromJson(result, RetrieveResponse.class);
                    if (retrieveResponse.getStatus() == 1) {
                        BackupManager backupManager = BackupManager.getInstance();
                        //Retrieve items
                        backupManager.retrieveItems(retrieveActivity);

                        //Synchronize city backup times to database
                        BackupManager dbManager = BackupManager.getInstance(retrieveActivity);
                        List<City> citySelectedList;
                        citySelectedList = retrieveActivity.selectedItems;
                        List<City> citySavedList;
                        citySavedList = dbManager.cities;
                        // Only a pair with the same location id as the current city updates a row.
                        // With selected [A(5), B(7)], saved [A(5)] and current city 5, exactly one
                        // update runs, with A's bk_unix_date.
                        for (City selectedCity : citySelectedList) {
                            for (City savedCity : citySavedList) {
                                // Only the current city has a local row for the backup time.
                                if (selectedCity.getLocationId() == savedCity.getLocationId()
                                        && savedCity.getLocationId() == Utils.getCurrentCity().getLocationId()) {
                                    int cityID = Utils.getCurrentCity().getCityId();
                                    // A current city without a positive id is skipped, so no row
                                    // update is attempted.
                                    if (cityID > 0) {
                                        dbManager.updateCityBackupTime(cityID, savedCity.getBk_unix_date()); // update local city table
                                    }
                                }
                            }
                        }
                        
                        backupManager.getFilteredBackupItems(retrieveActivity.cities);
                        retrieveActivity.showCities(retrieveActivity.cities);
                        // These static flags tell the other screens to reload after the restore.
                        MainActivity.needsRefresh = true;
                        AttractionsActivity.forceRefresh = true;
                    } else {
                        // Any status other than 1 shows the server's msg text in an alert.
                        Utils.showAlertDialog(retrieveActivity, retrieveResponse.getMsg());
                    }
                }
            }
        }
    }

    /**
     * Nothing in this class publishes progress, so this override does nothing.
     */
    @Override
    public void onProgressUpdate(String... progress) {

    }

	/**
	 * The zip content is only copied to Utils.RetrieveItemZipPath. Returns null when the copy
	 * failed; the caller uses the path only for that.
	 */
	private String downloadBackupItems(HttpResponse response) {

		// If the entity stream cannot be obtained, input stays null and the zip read below fails
		// into the null return.
		InputStream input = null;  // convert zipped content to input stream object

		try {
			input = response.getEntity().getContent();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

        // The retrieve directory is emptied recursively and recreated if it exists, or created if
        // not, before the zip is written.
        File unzipped = new File(Utils.RetrieveBaseDir);
        File outputZipFile = new File(Utils.RetrieveItemZipPath);// create a outputZipFile object to save zip content.
        ZipInputStream inputZipStream = null;
        ZipOutputStream zipOutputStream = null;

        try {
            if (!unzipped.exists()) {
                unzipped.mkdirs();
                unzipped.createNewFile();
            } else {
                deleteDir(unzipped);
                unzipped.delete();
                unzipped.mkdirs();
            }

            // Each entry is re-written under its own name into RetrieveItemZipPath, so the local
            // file is a re-packed copy rather than the raw downloaded bytes.
            inputZipStream = new ZipInputStream(input);
            FileOutputStream outputZipStream = new FileOutputStream(outputZipFile);
            zipOutputStream = new ZipOutputStream(outputZipStream);
            ZipEntry ze;

            // copy every entry of the downloaded zip into the local zip file

            while ((ze = inputZipStream.getNextEntry()) != null) {
                zipOutputStream.putNextEntry(new ZipEntry(ze.getName()));
                byte[] buf = new byte[1024];
                int len;
                // Copies the current entry in 1024-byte chunks until the entry's end.
                while ((len = inputZipStream.read(buf)) >= 0) {
                    zipOutputStream.write(buf, 0, len);
                }
            }

            zipOutputStream.close();
            inputZipStream.close();

        } catch (Exception e){
            e.printStackTrace();
            // Any failure returns null, which doInBackground turns into a null result.
            return null;
        } finally {
            try {
                if (zipOutputStream != null) zipOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputZipStream != null) inputZipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns the directory path, not the zip path; the caller only tests it for null.
        return unzipped.getAbsolutePath();
    }



    /**
     * Takes the first X-WS header; its text form "X-WS: value" is split on "X-WS:" and the second
     * part trimmed, so "X-WS: {\"status\":\"1\"}" yields {"status":"1"}. A missing header throws
     * inside and returns null.
     */
    private String getResponseFromHeader(HttpResponse response) {
        String rawResult=null;
        try {
            Header responseStatus = response.getFirstHeader("X-WS");
            response.getAllHeaders();

            rawResult = responseStatus.toString().split("X-WS:")[1].trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawResult;
    }

    /**
     * Removes every file and subdirectory inside dir but leaves dir itself; subdirectories are
     * emptied first so their delete can succeed.
     */
    public static void deleteDir(File dir){
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {

            File file = new File(dir, files[i]);
            if(file.isDirectory()){
                deleteDir(file); // if it is a directory, process it again
            }

            file.delete();
        }
    }


    /**
     * Read by onPreExecute, so it must be set before execute to change the dialog text.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
