package com.calvaza.android.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.common.CalvaZaMainActivity;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.entity.BaseDo;

import java.util.Calendar;
import java.util.Map;

/**
 * AsyncTask class that executes a HTTP REST request in background thread
 * and return result in UI thread.
 *
 */
public class HttpTask<T> extends AsyncTask<Map<String, Object>, Void, T> {

    /**
     * gets WebService, call for the remote WebServer, get JSON response and
     * convert JSON to Java object which will be handled by onPostExecute().
     */

    public String _requestUrl;
    /**
     * Gson deserializes the response JSON into this class in doInBackground().
     */
    public Class<T> _responseType; //Class generic type
    public String methodName;
    public String message = "Loading...";
    public Activity _context;
    public ProgressDialog _dialog;
    private final boolean backGround;
    private boolean isPost = true;
	private boolean responseFromHeader = true;
	private int requestCode = 0;

    /**
     * Initialize required information for HttpTask initialization.
     *
     * @param context
     * @param requestUrl
     * @param responseType
     * @param methodName
     */
    public HttpTask(Context context, String requestUrl,
                    Class<T> responseType, String methodName, int requestCode) {
        // This constructor runs in foreground mode, so a ProgressDialog is created and shown while
        // the request runs.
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
        isPost = post;
    }

    public HttpTask(Context context, String requestUrl,
                    Class<T> responseType, String methodName, int requestCode, boolean backGround) {
		Utils.printMsg("HttpTask.requestCode@" + requestCode);
        // The context must be an Activity. Any other Context fails here with a ClassCastException.
        this._context = (Activity) context;
        this._requestUrl = requestUrl;

        this._responseType = responseType;
        this.backGround = backGround;
        this.methodName = methodName;
		this.requestCode = requestCode;
        if (!backGround) {
            if(_dialog == null)
                this._dialog = new ProgressDialog(context);
        }
    }


    @Override
    public T doInBackground(Map<String, Object>... params) {
        // params[0] must be supplied. This line runs outside the try, so a call without a map is
        // not caught here.
        System.out.println("--HTTP@T SEND-- params: " + params[0].keySet() + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
        T result = null;
        try {
            String response;
            // POST sends the map through webInvoke. methodName and responseFromHeader are used
            // only for GET.
            if (isPost) {
                response = WebService.getInstance(_requestUrl).webInvoke(params[0]);
            } else {
                response = WebService.
                		getInstance(_requestUrl).
                		webGet(methodName, params[0], responseFromHeader);
            }
			System.out.println("--HTTP@T GOT-- response: " + response + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
            // Any transport or parse failure is caught below and leaves result null, so the
            // activity callbacks must accept null.
            result = new Gson().fromJson(response, _responseType);
        } catch (Throwable t) {
            System.out.println("--HTTP@T FAIL-- params: " + params[0].keySet() + " ctx: " + _context.getClass().getName() + " @ requestCode: " + requestCode);
            t.printStackTrace();
        }
        return result;
    }

    /**
     * automatically called by system after doInBackground() finished.
     *
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    public void onPostExecute(T result) {
        // Dismissal errors are swallowed so that a dialog whose window is already gone cannot
        // block delivery of the result.
        if (!backGround || _dialog!= null) {
            try {
                if (_dialog.isShowing())
                    _dialog.dismiss();
            } catch (Throwable t) {

            }
        }
        // Only a BaseDo can carry a session id. It is saved only when it is non-empty and
        // the status is "1".
        if (result instanceof BaseDo) {
        	
            BaseDo br = (BaseDo) result;
            String sid = br.getSid();
            Utils.printMsg("SID:" + (sid == null || sid.equals("") ? "none" : "received"));
            if (sid != null && !sid.equals("") && br.getStatus().equals("1")) {
                SharedPreferences pref = _context.getSharedPreferences("CalvaZaApp", 0); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("SID_ID", sid);
                // SID_TIME holds the current epoch time in milliseconds, stored as a string.
                editor.putString("SID_TIME", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                editor.commit();
            }
       	
        } else {
        // Every result that is not a BaseDo refreshes SID_TIME, including a null result from
        // a failed request.
        SharedPreferences pref = _context.getSharedPreferences("CalvaZaApp", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SID_TIME", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        editor.commit();
       	}
        
        // The first matching activity type receives the result, so a subclass must be tested
        // before its parent type. Activities not listed here get no callback.
        if (_context instanceof MainActivity) {
            ((MainActivity) _context).processResponse(result, requestCode);
        } else if (_context instanceof CityOsmMapActivity) {
        	((CityOsmMapActivity) _context).processResponse(result, requestCode);
        } else if (_context instanceof CalvaZaMainActivity) {
            ((AppCompatActivityBase)_context).processResponse(result, requestCode);
        } else if (_context instanceof LoginActivity) {
			((LoginActivity)_context).processResponse(result, requestCode);
        } else if (_context instanceof UpgradeActivity) {
            ((UpgradeActivity)_context).processResponse(result, requestCode);
        }
    }
    
    @Override
    public void onPreExecute() {
        if (!backGround) {
            try {
                _dialog.setIndeterminate(true);
                _dialog.show();
                _dialog.setMessage(message);
            } catch (Throwable t) {
            	// assumption: shows error msg only (rarely) when OutOfMemory issue occurs
                Utils.showToast(_context, R.string.out_of_memory);
            }
        }
    }


    /**
     * The message is read in onPreExecute(), so it must be set before execute() to appear in the
     * dialog.
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
