/*
 * Gesture detector contract: consumes MotionEvents, reports scaling state and forwards gestures to
 * a listener.
 */
package cn.obrotec.sa.ui.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

}
