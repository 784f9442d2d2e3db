package com.calvaza.android.tabs.main.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen photo pager. The caller fills the static lists, or calls one of the setters, and
 * starts it with the "index" extra of the first page to show.
 */
public class GalleryViewActivity extends Activity {

	// Photo file names, or Uri paths of the guide's own images
	public static List<String> imagePaths = new ArrayList<String>();
	// Caption per path
	public static Map<String, String> imageExtras = new HashMap<String, String>();
	// Decoded images per path, kept while the gallery is open
	public static Map<String, Bitmap> loadedImages = new HashMap<String, Bitmap>();

	public ViewPager viewPager;
	public TextView captionView;

	public static void setDiscoveryList(List<DiscoveryAnnotation> discoveryAnnotations) {
		imagePaths = new ArrayList<String>();
		imageExtras.clear();
		for (DiscoveryAnnotation annotation : discoveryAnnotations) {
			imagePaths.add(annotation.getG_img_file());
			imageExtras.put(annotation.getG_img_file(), annotation.getG_name());
		}
	}

	/**
	 * Lists the images of a track and returns the position of imageName, or 0 when it is not
	 * among them.
	 */
	public static int setTrackList(String imageName, String trackSightsJson) {
		imagePaths = new ArrayList<String>();
		List<TrackSight> trackSights = Utils.parseTrackSights(trackSightsJson);
		if (trackSights != null) {
			for (TrackSight trackSight : trackSights) {
				if (trackSight.getImgName() != null && !trackSight.getImgName().isEmpty()) {
					imagePaths.add(trackSight.getImgName());
				}
			}
		}
		return Math.max(imagePaths.indexOf(imageName), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_view);

		captionView = (TextView) findViewById(R.id.galleryCaption);
		viewPager = (ViewPager) findViewById(R.id.galleryPager);
		viewPager.setAdapter(new GalleryPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		// ViewPager keeps the index within the pages, so -1 shows the first one.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0), false);
		showCaption(viewPager.getCurrentItem());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loadedImages.clear();
	}

	public final void showCaption(int position) {
		String caption = position < imagePaths.size() ? imageExtras.get(imagePaths.get(position)) : null;
		captionView.setText(caption);
		captionView.setVisibility(caption != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * A photo file name is read from the photo folder; anything else, such as "/attr/0001.jpg",
	 * is read as a Uri of the guide's data.
	 */
	public final Bitmap loadImage(String path) {
		Bitmap bitmap = loadedImages.get(path);
		if (bitmap == null) {
			bitmap = Utils.getBitmapFromFile(path, this);
			if (bitmap == null) {
				try {
					bitmap = Utils.getBitmapFromSDCard(Uri.parse(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				loadedImages.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bitmap = loadImage(imagePaths.get(position));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageDrawable(Utils.getDrawable(getResources(), R.drawable.img_no_photo_wide));
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
