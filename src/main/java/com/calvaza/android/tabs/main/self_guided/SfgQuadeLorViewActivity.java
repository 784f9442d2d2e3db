package com.calvaza.android.tabs.main.self_guided;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;

/**
 * Adds nothing; all behavior comes from QuadeLorViewBaseActivity.
 */
public class SfgQuadeLorViewActivity
        extends QuadeLorViewBaseActivity {

}
