/*
 * A SideBar with "☆" added as the first entry, 28 letters in all, that reports letters to its own
 * listener type instead of SideBar's; drawing and touch handling are inherited unchanged.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SideBar of the default customer sort: "☆" (followed customers) above A–Z and "#".
 */
public class SideBarAttention extends SideBar {

    private static final String[] LETTERS = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    /**
     * Kept apart from SideBar's listener; because onLetter is overridden, a listener set through
     * setOnTouchingLetterChangedListener is never called on this bar.
     */
    private OnTouchingLetterChangedListener_will listener;

    public SideBarAttention(Context context, AttributeSet attrs) {
        super(context, attrs, LETTERS);
    }

    public void setOnTouchingLetterChangedListener_will(OnTouchingLetterChangedListener_will listener) {
        this.listener = listener;
    }

    @Override
    protected void onLetter(String letter) {
        if (listener != null) {
            listener.onTouchingLetterChanged_will(letter);
        }
    }

    public interface OnTouchingLetterChangedListener_will {
        void onTouchingLetterChanged_will(String s);
    }
}
