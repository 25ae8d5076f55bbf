/*
 * A RelativeLayout with one extra call, hideFaceView, that hides the view with id face_panel if it
 * is showing and tells the caller whether it did, so the caller can treat that as the handled
 * action.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bqhs.sa.R;

/**
 * Reply bar layout with a face (emoticon) panel, the child with id face_panel.
 */
public class FaceRelativeLayout extends RelativeLayout {

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the face panel; true when it was showing.
     */
    public boolean hideFaceView() {
        View panel = findViewById(R.id.face_panel);
        // A missing panel, or one already invisible or gone, is left as it is and reported as
        // false.
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the panel gives up its space in the layout.
            panel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
