/*
 * One chat bubble: its text, its side, a type code, and a translation whose visibility is stored
 * as an Android View visibility constant.
 */
package team.sbs.aienglish.javaclass;

import android.text.Spanned;
import android.view.View;

public class ChatMessage {
    public String message;
    public boolean left;
    public int isShowTranslate;
    public Spanned translated;
    public int type = 1;


    public ChatMessage(int type, String message) {
        this.message = message;
        this.isShowTranslate = View.GONE;
        this.type = type;
    }

    public ChatMessage(boolean left, String message) {
        super();
        this.left = left;
        this.message = message;
        // Messages built from a side flag are marked with type -1. This differs from the field
        // default of 1, which the other constructor replaces with its argument.
        this.type = -1;
        this.isShowTranslate = View.GONE;
    }
}
