/*
 * Lets a screen react to the back key while the keyboard is showing, through an optional listener
 * set with setSoftkeyboardKeyPreImeListener.
 */
package com.valsaro.callertunes.foundation.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** An EditText that reports the back key pressed while the soft keyboard is up. */
public class RnEditText extends EditText {

    public interface SoftkeyboardKeyPreImeListener {
        void onBackKeyPressed();
    }

    private SoftkeyboardKeyPreImeListener mListener;

    public RnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftkeyboardKeyPreImeListener(SoftkeyboardKeyPreImeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees keys before the keyboard handles them; only ACTION_UP is reported, so
        // one press calls the listener once.
        if (mListener != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mListener.onBackKeyPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
