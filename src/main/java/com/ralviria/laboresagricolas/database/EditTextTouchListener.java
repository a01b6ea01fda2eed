package com.ralviria.laboresagricolas.database;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch handling for catalog fields: a tap on the field runs the screen's callback (which opens
 * the field's picker) instead of bringing up the keyboard.
 */
public class EditTextTouchListener {

    /**
     * Consumes the press so the field takes no focus and no keyboard opens, and calls
     * onFieldClick once when the finger is lifted, returning its result.
     */
    public static abstract class ClickTouchListener implements View.OnTouchListener {

        /**
         * @param field the field this listener is set on
         */
        public ClickTouchListener(EditText field) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return onFieldClick();
            }
            return true;
        }

        /**
         * Runs once per tap on the field. Returning true keeps the keyboard closed.
         */
        public abstract boolean onFieldClick();
    }
}
