/*
 * Wraps a Message with display state: a translated Spanned and its visibility, which starts as
 * View.GONE so the translation is hidden at first.
 */
package team.sbs.aienglish.javaclass;

import android.text.Spanned;
import android.view.View;

public class MessageContent {

    public Message message;
    public Spanned translated;
    public int isShowTranslate;

    public MessageContent(Message message)
    {
        this.message = message;
        this.isShowTranslate = View.GONE;
    }
}
