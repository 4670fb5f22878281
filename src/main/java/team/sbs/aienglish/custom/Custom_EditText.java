/*
 * AppCompatEditText subclass that adds no behaviour; its three constructors pass straight to the
 * parent, so layouts can inflate it with or without attributes and a default style.
 */
package team.sbs.aienglish.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, used in every layout.
 */
public class Custom_EditText extends AppCompatEditText {
    public Custom_EditText(Context context) {
        super(context);
    }

    public Custom_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
