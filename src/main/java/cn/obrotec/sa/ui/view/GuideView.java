/*
 * Full overlay built from the guide_view layout; its start image forwards taps to the given
 * listener, or is hidden when the listener is null, leaving no tap target.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bqhs.sa.R;

public class GuideView extends RelativeLayout {

	private ImageView imageView;

	public GuideView(Context context, OnClickListener onClickListener) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.guide_view, this);
		imageView = (ImageView)findViewById(R.id.image_view_guide_view_start);
		if (onClickListener != null) {
			imageView.setOnClickListener(onClickListener);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
}
