/*
 * Clickable "read more / read less" link inside the tour description. A click reloads the full
 * description as HTML-styled text and records the raw text in the resizable view's tag. It then
 * sets the activity's shared read-more state from the expanded flag and calls
 * makeTextViewResizable to redraw the text. When the text collapses, the list scrolls back to the
 * top.
 */
package app.quadelor.listeners;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

public class DescriptionToggleSpan extends ClickableSpan {
    private final QuadeLorViewBaseActivity activity;
    /**
     * True makes a click show the whole text with a "read less" link; false collapses it to five
     * lines with a "read more" link.
     */
    private final boolean expanded;
    public DescriptionToggleSpan(QuadeLorViewBaseActivity activity, boolean expanded){
        this.activity = activity;
        this.expanded = expanded;
    }

    @Override
    public void onClick(@NonNull View widget) {
        String desc = activity.tour.getTourDescription();
        // HTML ignores plain line breaks, so they become <br/> to keep the paragraphs.
        desc = desc.replace(System.lineSeparator(), "<br/>");
        // Setting the view's own layout params again asks for a new layout pass.
        activity.clickableTarget.setLayoutParams(activity.clickableTarget.getLayoutParams());
        Spanned spnDesc = Utils.HtmlToSpanned(desc);
        activity.clickableTarget.setText(spnDesc, TextView.BufferType.SPANNABLE);
        activity.resizableView.setTag(activity.tour.getTourDescription());
        activity.clickableTarget.invalidate();

        if (expanded) {
            activity.showReadMore = false;
            activity.collapsedLineCount = -1;
            activity.readMoreText = activity.getString(R.string.read_less);
        } else {
            activity.showReadMore = true;
            activity.collapsedLineCount = 5;
            activity.readMoreText = activity.getString(R.string.read_more);
        }
        activity.makeTextViewResizable(activity.clickableTarget, activity.collapsedLineCount, activity.readMoreText, activity.showReadMore);
        if (activity.showReadMore) {
            // Only collapsing scrolls to the top, so the shortened text comes back into view.
            activity.articleListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Only the colour is set, without calling super, so the base class's link colour and
        // underline are not applied here.
        ds.setColor(Color.parseColor("#d5483c"));
    }

}
