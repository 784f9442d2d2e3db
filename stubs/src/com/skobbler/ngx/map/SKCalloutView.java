/* Stand-in for the offline map SDK (com.skobbler.ngx): the pin callout, a container for the app's view; hidden until shown. */
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private float verticalOffset;
    private SKCoordinate location;

    public SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setCustomView(View view) {
        removeAllViews();
        addView(view);
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
