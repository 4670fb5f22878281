/*
 * Pairs a sent message, kept as a SpannableString so spans can still be added, with a response
 * kept as read-only Spanned text. Both are stored as given.
 */
package team.sbs.aienglish.javaclass;

import android.text.SpannableString;
import android.text.Spanned;

public class Error_grammar_Syntax {
    public SpannableString sendMessage;
    public Spanned responseMessage;

    public Error_grammar_Syntax(SpannableString sendMessage, Spanned responseMessage)
    {
        this.sendMessage = sendMessage;
        this.responseMessage = responseMessage;
    }
}
