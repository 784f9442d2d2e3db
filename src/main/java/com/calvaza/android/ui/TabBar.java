package com.calvaza.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calvaza.android.u31.R;

public class TabBar extends LinearLayout
{
    public TabBar(Context context, View view)
    {
        super(context);
        // As in Header, the layout is inflated into this, which is then added to view, a
        // LinearLayout. The tab bar goes last.
        inflate(context, R.layout.tab_bar, this);
        ((LinearLayout)view).addView(this);
    }
}
