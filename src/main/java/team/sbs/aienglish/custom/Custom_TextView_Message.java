/*
 * Makes each word of a message a tappable span and, on a tap, shows a popup that translates that
 * word. setTextWithClickableWords wraps every letter run in a ClickableSpan whose tap calls
 * showTranslation. That method builds the popup and a language spinner whose selection calls
 * translate, which fills the popup's result view from an asynchronous request. The context, root
 * layout and adapter come only through the setters and must all be set before the first tap, since
 * showTranslation uses each of them.
 */
package team.sbs.aienglish.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.connection.TranslateResponse;

/**
 * A chat bubble whose every word can be tapped. A tap opens a popup over the screen's root layout
 * with the word, a spinner of languages set to the user's language, and the word's translation
 * into the language chosen there.
 */
public class Custom_TextView_Message extends Custom_TextView {
    /**
     * Runs of letters and apostrophes, so "don't stop!" yields "don't" and "stop" while digits,
     * spaces and punctuation stay plain.
     */
    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    private Context context;
    private LinearLayout linearLayout;
    private ArrayAdapter<CharSequence> arrayAdapter;

    public Custom_TextView_Message(Context context) {
        super(context);
    }

    public Custom_TextView_Message(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_TextView_Message(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public void setArrayAdapter(ArrayAdapter<CharSequence> arrayAdapter) {
        this.arrayAdapter = arrayAdapter;
    }

    /**
     * Keeps the text's own spans, such as the green and red of the bot's explanations; other
     * words take the given colour.
     */
    public void setTextWithClickableWords(CharSequence text, int color) {
        SpannableString spannable = new SpannableString(text);
        // Matching on the original text gives offsets valid in spannable, since the
        // SpannableString holds the same characters.
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            final String word = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTranslation(word);
                }

                // Overriding without calling super skips ClickableSpan's link colour as well as
                // its underline, so words keep the text colour and any colour spans already on
                // them.
                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setTextColor(color);
        setText(spannable);
        // Without LinkMovementMethod the spans never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showTranslation(final String word) {
        View popup = LayoutInflater.from(context).inflate(R.layout.popup_translate_word, null);
        ((TextView) popup.findViewById(R.id.tv_word)).setText(word);
        final TextView tv_word_translated = popup.findViewById(R.id.tv_word_translated);
        Spinner spinner = popup.findViewById(R.id.spinner_translate);
        spinner.setAdapter(arrayAdapter);
        // getPosition is -1 when the user's language is not in the adapter; the spinner then stays
        // on its first item, which still triggers a translation.
        int position = arrayAdapter.getPosition(Utils.language);
        if (position >= 0) spinner.setSelection(position);
        // Fires for the first selection once the popup is laid out, and again on every change.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String target = Utils.getTargetLanguage(context, arrayAdapter.getItem(position).toString());
                translate(word, target, tv_word_translated);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Focusable, so the popup takes touches; the background together with setOutsideTouchable
        // lets a tap outside dismiss it.
        PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
    }

    private void translate(String word, String target, final TextView textView) {
        // The loading text stays if the call fails, the body cannot be parsed or the translations
        // list is empty; parse errors are only logged.
        textView.setText(R.string.loading);
        ApiUtils.getTranslateService().translate("YOUR_API_KEY", target, word).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    TranslateResponse data = new Gson().fromJson(response.body(), TranslateResponse.class);
                    if (data.getResponse().getResponse().size() != 0)
                        textView.setText(Utils.toHMTL(data.getResponse().getResponse().get(0).getTranslatedText()));
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
