/*
 * AppCompatTextView subclass that adds no behaviour; its three constructors pass straight to the
 * parent, so layouts and subclasses can build it with or without attributes and a style.
 */
package team.sbs.aienglish.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's TextView, used in every layout.
 */
public class Custom_TextView extends AppCompatTextView {
    public Custom_TextView(Context context) {
        super(context);
    }

    public Custom_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
