/*
 * Registers itself as a global-layout listener on the activity's content view. On each layout it
 * compares the window's visible height with the last one seen, and when that changes it tells the
 * KeyBoardListener whether the keyboard shows and how tall it is.
 */
package com.dravivia.icam.sportdv.app.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes in an activity's window: the window's visible height
 * shrinks by the keyboard's height while it shows (the window resizes, SOFT_INPUT_ADJUST_RESIZE).
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private int lastVisibleHeight;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.height();
        // The first layout only records a baseline height and reports nothing.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }
        // A layout that leaves the visible height unchanged is ignored, so each open or close is
        // reported once.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int rootHeight = contentView.getRootView().getHeight();
        // The keyboard height is the part of the root view below the visible frame, never
        // negative: a root of 2000 with a visible bottom of 1200 gives 800.
        int keyboardHeight = Math.max(rootHeight - visible.bottom, 0);
        lastVisibleHeight = visibleHeight;
        if (keyBoardListener != null) {
            // It counts as shown only above a quarter of the root: 800 > 500 is shown, while a gap
            // of 100 is not.
            keyBoardListener.onKeyboardChange(keyboardHeight > rootHeight / 4, keyboardHeight);
        }
    }
}
