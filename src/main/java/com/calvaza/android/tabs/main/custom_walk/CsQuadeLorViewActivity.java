/*
 * Custom-walk QuadeLor screen: on resume it rebuilds through initQuadeLor when the shared
 * forceRefresh flag is set, clears the flag, and ignores description text-size changes.
 */
package com.calvaza.android.tabs.main.custom_walk;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.util.Utils;

public class CsQuadeLorViewActivity extends QuadeLorViewBaseActivity {

    @Override
    public void onResume() {
        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            initQuadeLor();
            forceRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void applyDescriptionTextSize(boolean toggle) {
    }


}
