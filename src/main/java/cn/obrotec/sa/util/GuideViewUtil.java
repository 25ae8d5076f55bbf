/*
 * Lays a full-screen guide image over an activity the first time the constructor runs for that
 * activity class, removes it on tap, and saves that it was seen. The constructor does all the work
 * and adds the image to android.R.id.content, so it must be called after the activity's content
 * view is set.
 */
package cn.obrotec.sa.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 页面首次打开时的引导图：盖在页面上，点击后消失，之后不再出现。
 * Whether it was seen is kept in the preferences file named after the activity class plus
 * "GuideView", under "Guide", holding the class name.
 */
public class GuideViewUtil {

	public GuideViewUtil(final Activity activity, int drawableRes) {
		final String name = activity.getClass().getName();
		final SharedPreferences sp = activity.getSharedPreferences(name + "GuideView", Context.MODE_PRIVATE);
		// The stored value must equal the class name; anything else, including no value, shows the
		// guide.
		if (name.equals(sp.getString("Guide", null))) {
			return;
		}
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final ImageView guide = new ImageView(activity);
		guide.setImageResource(drawableRes);
		guide.setScaleType(ImageView.ScaleType.FIT_XY);
		// Clickable so the overlay takes the touches, and the page underneath cannot be used until
		// the guide is dismissed.
		guide.setClickable(true);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.removeView(guide);
				// apply saves in the background, so the tap does not wait for the disk.
				sp.edit().putString("Guide", name).apply();
			}
		});
		// Added last and sized to the parent, so it is drawn on top of the whole page.
		content.addView(guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
