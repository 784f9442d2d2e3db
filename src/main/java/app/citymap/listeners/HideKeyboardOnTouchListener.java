/*
 * Hides the soft keyboard whenever the view is touched. It returns false, so the touch is not
 * consumed and the view still handles it normally.
 */
package app.citymap.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.util.Utils;

public class HideKeyboardOnTouchListener implements View.OnTouchListener {
    public final CityOsmMapActivity activity;

    public HideKeyboardOnTouchListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.hideSoftKeyboard(activity);
        return false;
    }
}
