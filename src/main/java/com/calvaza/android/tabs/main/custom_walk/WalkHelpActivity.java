/*
 * Shows the help screen for building a custom walk: it builds one line of text with a picture
 * inside it, measures how tall that text is, then renders an HTML paragraph whose img tags become
 * icons sized to that height. The close button finishes the activity. imageGetter reads
 * textHeight, so the measuring must finish before Html.fromHtml runs, or the icons are drawn with
 * zero size.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

public class WalkHelpActivity extends Activity {

	public int textHeight;
	
	/**
	 * Returns the same drawable for every img tag, whatever the source attribute says, as a square
	 * of side textHeight, so the icon matches the measured text height.
	 */
	public final ImageGetter imageGetter = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = Utils.getDrawable(getResources(),
					R.drawable.alphabetically);
			d.setBounds(0, 0, textHeight, textHeight);
			return d;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_tour_help);

		TextView selectSightsView = (TextView) findViewById(R.id.textView15);
		String text = getString(R.string.step_2_1_0);
		int position = text.length();
		String text2 = getString(R.string.step_2_1_1);

		// The span replaces the single "a" inserted between the two strings; for a first string of
		// length 10 the text is 10 chars, space, "a", space, so the span covers indices 11 to 12,
		// which is exactly the "a".
		ImageSpan span = new ImageSpan(this, R.drawable.screen_2_2_1);
		SpannableString str = new SpannableString(text + " a " + text2);
		str.setSpan(span, position + 1, position + 2,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		selectSightsView.setText(str);
		selectSightsView.setGravity(Gravity.CENTER_VERTICAL);
		// get the height of the text
		Rect bounds = new Rect();
		TextView v = (TextView) findViewById(R.id.textView11); // get any view
		Paint paint = v.getPaint();
		// Bounds are measured over the whole text of selectSightsView but with another view's
		// paint, so textHeight follows that paint's font size.
		paint.getTextBounds(selectSightsView.getText().toString(), 0, selectSightsView
				.getText().length(), bounds);
		textHeight = bounds.height();

		TextView filterHelpView = (TextView) findViewById(R.id.textView5);
		Spanned mSpan = Html
				.fromHtml(
						"<html><body><b>Filter attractions.</b> In map view, you can filter attractions by tapping the <img src=\"alphabetically.png\"/> icon located next to the  search field. For example, if you want to create a custom walk with just your bookmarked sights,you can tap <img src=\"alphabetically.png\"/> and select \"Display Bookmarked Sights\". Then only the bookmarked sights will appear on the map.\n After you have selected the sights to be included in this walk, click \">\" to go to the next step.</body></html>",
						0, imageGetter, null);
		filterHelpView.setText(mSpan);
		// Closing only finishes this activity; nothing is returned to the caller.
		findViewById(R.id.closeButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						WalkHelpActivity.this.finish();

					}
				});

	}
}
