package com.dalnotix.android.view.assessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports a back key release before the input method sees it, for example to
 * react when the keyboard is dismissed by back.
 */
@SuppressLint("AppCompatCustomView")
public class ObservableEditText extends EditText {

    /**
     * Interface definition for a callback to be invoked when the back key is released
     * before the input method handles it.
     */
    public interface BackListener{

        /**
         * Reports the back key event and the EditText that received it.
         *
         * @param event Details of the physical key pressed.
         * @param view The EditText that received the key.
         */
        void onBack(KeyEvent event, EditText view);
    }

    public BackListener backListener;

    public ObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so each press gives one callback rather than two.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) {
                backListener.onBack(event, this);
            }
        }
        // It always falls through to super, so the listener observes the event but cannot consume
        // it.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackListener(final BackListener listener) {
        backListener = listener;
    }
}
