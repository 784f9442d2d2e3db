/*
 * A LinearLayout that inflates the header layout into itself, inserts itself as the first child of
 * a given LinearLayout, and exposes the tab container and title text inside it.
 */
package com.calvaza.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaza.android.u31.R;

public class Header extends LinearLayout
{
    private final View headerView;

    public Header(Context context, View view)
    {
        super(context);
        // Inflating with this as the root attaches the header layout to this view; the view
        // argument is cast to LinearLayout and receives the header at index 0.
        headerView = inflate(context, R.layout.header, this);
        ((LinearLayout)view).addView(this, 0);
    }

    public View getHeaderView()
    {
        return headerView.findViewById(R.id.topTabsContainer);
    }

    public TextView getTitleView()
    {
        return headerView.findViewById(R.id.headerText);
    }

    public void setTitle(String aTitle)
    {
        ((TextView) headerView.findViewById(R.id.headerText)).setText(aTitle);
    }
}
