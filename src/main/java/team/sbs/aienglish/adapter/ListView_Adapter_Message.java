/*
 * Shows a chat log in a list, one row per added message, with the user's own messages and the
 * partner's drawn as different bubbles. add wraps each Message in a MessageContent and refreshes
 * the list. getView then builds a row, picks the user or partner side by comparing the sender id
 * with myId, and registers a Holder as click listener. The Holder toggles a translation panel,
 * fetching a translation through the translate service and storing it on the MessageContent, so a
 * rebuilt row shows it again. It also reads partner messages aloud with the shared text-to-speech
 * engine, or offers to install its data.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.connection.TranslateAPI;
import team.sbs.aienglish.connection.TranslateResponse;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.custom.Custom_TextView_Message;
import team.sbs.aienglish.javaclass.Message;
import team.sbs.aienglish.javaclass.MessageContent;

/***
 * Adapter custom for listview message
 */
public class ListView_Adapter_Message extends BaseAdapter {
    /**
     * Kept in insertion order, so position i in getView is the i-th message added.
     */
    private List<MessageContent> messages;
    private Context context;
    private String myId;
    /**
     * Translation service shared by every Holder's translate call.
     */
    private TranslateAPI mService;
    /**
     * Address of the partner's avatar; every partner row loads this same image.
     */
    private String uri = "";
    /**
     * Passed unchanged, together with arrayAdapter, to each message text view.
     */
    private LinearLayout linearLayout;
    private ArrayAdapter<CharSequence> arrayAdapter;

    public ListView_Adapter_Message(Context context, LinearLayout linearLayout, ArrayAdapter<CharSequence> arrayAdapter, String myId, String uri) {
        this.context = context;
        messages = new ArrayList<>();
        this.myId = myId;
        this.uri = uri;
        this.linearLayout = linearLayout;
        this.arrayAdapter = arrayAdapter;
        mService = ApiUtils.getTranslateService();

    }

    /**
     * Each call appends, so duplicate messages are kept; notifyDataSetChanged makes the list ask
     * getView for its rows again.
     */
    public void add(Message cm) {
        messages.add(new MessageContent(cm));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Stays null when i is past the end, and getView then returns null.
        View vi = null;
        if (getCount() > i) {
            // A new row is inflated on every call instead of reusing the passed view, so each row
            // gets its own freshly bound Holder.
            vi = View.inflate(context, R.layout.item_message_partner, null);
            final Holder holder = new Holder(vi);
            holder.chatMessage = messages.get(i);
            // The panel visibility saved on the message is restored here, so a toggled translation
            // stays open after scrolling or a refresh.
            holder.layout_translate.setVisibility(holder.chatMessage.isShowTranslate);
            // A sender id equal to myId puts the message on the user side in white text; any other
            // id uses the partner side in black text. Only the chosen side's views are filled.
            if (holder.chatMessage.message.id.equals(myId)) {
                holder.tv_message_user.setTextWithClickableWords(Utils.toHMTL(holder.chatMessage.message.message), android.graphics.Color.WHITE);
                holder.tv_message_user.setBackgroundResource(R.drawable.me);
                holder.tv_message_user.setContext(context);
                holder.tv_message_user.setLinearLayout(linearLayout);
                holder.tv_message_user.setArrayAdapter(arrayAdapter);
                holder.img_translate_user.setBackgroundResource(R.drawable.shadow_img_translate);
                holder.img_translate_user.setOnClickListener(holder);
                holder.tv_translated_user.setBackgroundResource(R.drawable.round_corner_translate);
                // translated stays null until a translation arrives, so the panel starts out
                // empty.
                holder.tv_translated_user.setText(holder.chatMessage.translated);
            } else {
                holder.tv_message_partner.setTextWithClickableWords(Utils.toHMTL(holder.chatMessage.message.message), android.graphics.Color.BLACK);
                holder.tv_message_partner.setBackgroundResource(R.drawable.partner);
                holder.tv_message_partner.setContext(context);
                holder.tv_message_partner.setLinearLayout(linearLayout);
                holder.tv_message_partner.setArrayAdapter(arrayAdapter);
                // Falls back to the user drawable when the image fails to load, and caches it on
                // disk so later rows reuse it.
                Glide.with(context).load(uri).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_user);
                // Only partner rows make the avatar clickable, so the speech branch in onClick
                // runs for partner messages alone.
                holder.img_user.setOnClickListener(holder);
                holder.img_translate_partner.setBackgroundResource(R.drawable.shadow_img_translate);
                holder.img_translate_partner.setOnClickListener(holder);
                holder.tv_translated_partner.setBackgroundResource(R.drawable.round_corner_translate);
                holder.tv_translated_partner.setText(holder.chatMessage.translated);
            }
        }

        return vi;
    }

    /**
     * Holds one row's views and handles its clicks; chatMessage links it to the MessageContent it
     * shows, so clicks update state that outlives the row.
     */
    public class Holder implements View.OnClickListener {
        MessageContent chatMessage;
        @BindView(R.id.tv_translate_message_partner)
        Custom_TextView tv_translated_partner; // textview Translated

        @BindView(R.id.tv_translate_message_user)
        Custom_TextView tv_translated_user; // textview Translated

        @BindView(R.id.tv_message_partner)
        Custom_TextView_Message tv_message_partner; // textview partner

        @BindView(R.id.tv_message_user)
        Custom_TextView_Message tv_message_user; // textview user

        @BindView(R.id.img_translate_partner)
        ImageView img_translate_partner; // image translate

        @BindView(R.id.img_translate_user)
        ImageView img_translate_user; // image translate

        @BindView(R.id.img_user)
        ImageView img_user; // image user

        @BindView(R.id.layout_translate)
        RelativeLayout layout_translate; // Layout translate

        @BindView(R.id.notification_view_logs)
        Custom_TextView notification_view_logs;

        /**
         * The inflated row must contain every bound id, or binding throws.
         */
        public Holder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Sends text_message with the shared target language; the request runs asynchronously, and
         * the callbacks later write into textView and chatMessage.translated.
         */
        private void translate(String text_message, final Custom_TextView textView) {
            Call<String> response = mService.translate("YOUR_API_KEY", Utils.targetLang, text_message);

            //show the gson parse result
            //set the result string to the textview
            response.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // get data form json :)
                        String res = response.body();
                        Gson gson = new Gson();
                        TranslateResponse data = gson.fromJson(res, TranslateResponse.class);
                        // Only the first entry of the response list is used. An empty list, or any
                        // parse error (which the view reports), leaves translated null, so the next
                        // tap sends a new request.
                        if(data.getResponse().getResponse().size()!=0) {
                            // The translated text goes through the same HTML conversion as message
                            // text before it is stored and shown.
                            chatMessage.translated = Utils.toHMTL(data.getResponse().getResponse().get(0).getTranslatedText());
                            textView.setText(chatMessage.translated);
                        }
                    } catch (Exception ex) {
                        Log.e("Exception", ex.toString());
                        textView.setText(context.getString(R.string.translate_failed));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure shows the failure text and leaves translated null, so a
                    // later tap tries again.
                    textView.setText(context.getString(R.string.translate_failed));
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Dispatches the three kinds of view this holder is registered on; any other id does
            // nothing.
            switch (view.getId()) {
                case R.id.img_translate_user:
                    view.startAnimation(Utils.animation_click_alpha);
                    // A request starts only when no translation is stored yet; the loading text
                    // stays until a callback replaces it.
                    if (chatMessage.translated == null) {
                        tv_translated_user.setText(context.getString(R.string.loading));
                        translate(chatMessage.message.message, tv_translated_user);
                    }
                    // Both sides toggle the same panel; the new state is stored on the message
                    // before it is applied, so getView can restore it.
                    chatMessage.isShowTranslate = layout_translate.isShown() ? View.GONE : View.VISIBLE;
                    layout_translate.setVisibility(chatMessage.isShowTranslate);

                    break;
                case R.id.img_translate_partner:
                    view.startAnimation(Utils.animation_click_alpha);
                    if (chatMessage.translated == null) {
                        tv_translated_partner.setText(context.getString(R.string.loading));
                        translate(chatMessage.message.message, tv_translated_partner);
                    }

                    chatMessage.isShowTranslate = layout_translate.isShown() ? View.GONE : View.VISIBLE;
                    layout_translate.setVisibility(chatMessage.isShowTranslate);


                    break;
                case R.id.img_user:
                    view.startAnimation(Utils.animation_click_alpha);
                    // Utils.result holds the speech engine's language check; missing or
                    // unsupported language data brings up a dialog instead of speaking.
                    if (Utils.result == TextToSpeech.LANG_MISSING_DATA || Utils.result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        new AlertDialog.Builder(context)
                                .setIcon(R.drawable.download)
                                .setTitle("Data")
                                .setMessage("Do you want to download data Speaker")
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent installIntent = new Intent();
                                        // Asks the system text-to-speech engine to start its data
                                        // installer.
                                        installIntent.setAction(
                                                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                        context.startActivity(installIntent);
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();

                    } else {
                        // QUEUE_FLUSH drops any speech still queued, so a new tap cuts off the
                        // message being read.
                        Utils.textToSpeech.speak(Utils.toHMTL(chatMessage.message.message).toString(),TextToSpeech.QUEUE_FLUSH,null);
                    }
                    break;
            }
        }
    }

}
