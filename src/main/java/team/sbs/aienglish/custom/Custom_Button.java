/*
 * AppCompatButton subclass that adds no behaviour; its three constructors pass straight to the
 * parent, so layouts can inflate it with or without attributes and a default style.
 */
package team.sbs.aienglish.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's Button, used in every layout.
 */
public class Custom_Button extends AppCompatButton {
    public Custom_Button(Context context) {
        super(context);
    }

    public Custom_Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
