package team.sbs.aienglish.listener;

import android.view.View;

/**
 * Callback for an item action, giving the view, its position and whether the press was long.
 */
public interface ItemOnclickListener {
    void onClick(View view, int position, boolean isLongClick);
}
