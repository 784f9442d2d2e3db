/* Stand-in for the offline map SDK (com.skobbler.ngx): the Android view a pin is shown with. */
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
