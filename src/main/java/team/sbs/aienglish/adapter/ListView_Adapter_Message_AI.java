/*
 * Turns a list of ChatMessage objects into chat rows for a ListView. Each row is inflated fresh
 * and filled as a log notice, an AI bubble or a user bubble. Every row gets its own Holder, which
 * binds the row's views and listens for clicks on them. Taps on avatars and speaker icons read the
 * message aloud through the shared Utils.textToSpeech. Taps on translate icons fetch a translation
 * through TranslateAPI and toggle its panel. The translation and the panel's visibility are
 * written back onto the ChatMessage, which is how getView restores them when the row is drawn
 * again.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import team.sbs.aienglish.javaclass.ChatMessage;
import team.sbs.aienglish.listener.ShowLogs;

public class ListView_Adapter_Message_AI extends BaseAdapter {
    /**
     * The first constructor stores the caller's list itself, not a copy, so the caller's later
     * changes show here. The second constructor starts empty and grows only through add.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private List<List<ChatMessage>> oldMessages = new ArrayList<>();
    private Context context;
    private SharedPreferences sharedPreferences;
    private int count;
    private TranslateAPI mService;
    /**
     * Set by the second constructor only; with the first, a tap on a log notice does nothing.
     */
    private ShowLogs showLogs;
    private LinearLayout linearLayout;
    private ArrayAdapter<CharSequence> arrayAdapter;

    public ListView_Adapter_Message_AI(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        oldMessages = new ArrayList<>();
        // getView reads the user's avatar name from these preferences under the key "image".
        sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        count = -1;
        // One translate service per adapter, used by every Holder's translate call.
        mService = ApiUtils.getTranslateService();
    }

    /**
     * Use this constructor when log notices must open the logs and message text views need
     * linearLayout and arrayAdapter. With the first constructor both stay null, yet they are still
     * handed to each Custom_TextView_Message.
     */
    public ListView_Adapter_Message_AI(ShowLogs showLogs, Context context, LinearLayout linearLayout, ArrayAdapter<CharSequence> arrayAdapter) {
        this.context = context;
        this.messages = new ArrayList<>();
        this.oldMessages = new ArrayList<>();
        this.linearLayout = linearLayout;
        this.arrayAdapter = arrayAdapter;
        this.showLogs = showLogs;
        sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        count = -1;
        mService = ApiUtils.getTranslateService();
    }

    /**
     * Appends in arrival order and redraws the list, so row positions follow list order.
     */
    public void add(ChatMessage chatMessage) {
        messages.add(chatMessage);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Ignores the recycled view and inflates a new row on every call. That is why each row gets a
     * new Holder and why its state lives on ChatMessage rather than in the views. Returns null
     * when position is past the end of messages.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View view1 = null;
        if (getCount() > position) {
            view1 = View.inflate(context, R.layout.item_message_ai, null);
            Holder holder = new Holder(view1);
            holder.chatMessage = (ChatMessage) getItem(position);
            // A log notice fills only notification_view_logs. Its click goes to the Holder, which
            // hands it to showLogs.
            if (holder.chatMessage.type == Utils.TYPE_NOTIFICATION_VIEW_LOGS) {
                holder.notification_view_logs.setText(holder.chatMessage.message);
                holder.notification_view_logs.setOnClickListener(holder);
            } else {
                // isShowTranslate holds a View visibility constant written by the translate taps,
                // so a panel left open before a redraw is open again after it.
                holder.layout_translate.setVisibility(holder.chatMessage.isShowTranslate);
                // left marks an AI message. Only the _ai views are filled; the _user views keep
                // the state they were inflated with.
                if (holder.chatMessage.left) {
                    holder.tv_message_ai.setTextWithClickableWords(Utils.toHMTL(holder.chatMessage.message), Color.BLACK);
                    holder.tv_message_ai.setBackgroundResource(R.drawable.partner);
                    holder.tv_message_ai.setContext(context);
                    holder.tv_message_ai.setLinearLayout(linearLayout);
                    holder.tv_message_ai.setArrayAdapter(arrayAdapter);
                    Glide.with(context).load(R.drawable.mickey_mouse).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_ai);
                    holder.img_ai.setOnClickListener(holder);
                    Glide.with(context).load(R.drawable.ic_volume_up_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_speaker_ai);
                    holder.img_speaker_ai.setOnClickListener(holder);
                    Glide.with(context).load("").error(R.drawable.shadow_img_translate).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_translate_ai);
                    holder.img_translate_ai.setOnClickListener(holder);
                    holder.tv_translated_ai.setBackgroundResource(R.drawable.round_corner_translate);
                    // Shows the cached translation, if any. translated stays null until a
                    // translate tap succeeds.
                    holder.tv_translated_ai.setText(holder.chatMessage.translated);
                } else {
                    holder.tv_message_user.setTextWithClickableWords(Utils.toHMTL(holder.chatMessage.message), Color.WHITE);
                    holder.tv_message_user.setBackgroundResource(R.drawable.me);
                    holder.tv_message_user.setContext(context);
                    holder.tv_message_user.setLinearLayout(linearLayout);
                    holder.tv_message_user.setArrayAdapter(arrayAdapter);
                    // Stored names keep their extension, so only the part before the first dot is
                    // used. For example "user.png" becomes "user". getIdentifier turns that into a
                    // drawable id, or 0 if no drawable has that name.
                    String image =sharedPreferences.getString("image","user.png").split("\\.")[0];
                    Glide.with(context).load(context.getResources().getIdentifier(image,"drawable",context.getPackageName())).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_user);
                    holder.img_user.setOnClickListener(holder);
                    Glide.with(context).load(R.drawable.ic_volume_up_black_24dp).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_speaker_user);
                    holder.img_speaker_user.setOnClickListener(holder);
                    // Turns the speaker icon to face the other way on the user side.
                    holder.img_speaker_user.setRotation(180);
                    Glide.with(context).load("").error(R.drawable.shadow_img_translate).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_translate_user);
                    holder.img_translate_user.setOnClickListener(holder);

                    holder.tv_translated_user.setBackgroundResource(R.drawable.round_corner_translate);
                    holder.tv_translated_user.setText(holder.chatMessage.translated);
                }
            }
        }
        return view1;
    }

    /**
     * There is one Holder per inflated row. chatMessage must be set before any of the row's views
     * can be clicked, because every click branch reads it.
     */
    public class Holder implements View.OnClickListener {
        @BindView(R.id.img_ai)
        ImageView img_ai;
        @BindView(R.id.img_speak_ai)
        ImageView img_speaker_ai;
        @BindView(R.id.img_translate_ai)
        ImageView img_translate_ai;
        @BindView(R.id.img_user)
        ImageView img_user;
        @BindView(R.id.img_speak_user)
        ImageView img_speaker_user;
        @BindView(R.id.img_translate_user)
        ImageView img_translate_user;

        @BindView(R.id.tv_message_ai)
        Custom_TextView_Message tv_message_ai;
        @BindView(R.id.tv_message_user)
        Custom_TextView_Message tv_message_user;

        @BindView(R.id.tv_translate_message_ai)
        Custom_TextView tv_translated_ai;
        @BindView(R.id.tv_translate_message_user)
        Custom_TextView tv_translated_user;

        @BindView(R.id.notification_view_logs)
        Custom_TextView notification_view_logs;

        @BindView(R.id.layout_translate)
        RelativeLayout layout_translate;


        ChatMessage chatMessage;

        public Holder(View view) {
            ButterKnife.bind(this, view);
        }


        /**
         * Asynchronous. Only a successful, parsable, non-empty reply stores the text in
         * chatMessage.translated, so later taps and re-inflated rows reuse it. On a failed call or
         * an exception the textView says so; on an empty result it keeps the loading text. In all
         * three, translated stays null, so the next tap asks again.
         */
        private void translate(String text_message, final Custom_TextView textView) {
            // enqueue sends the request in the background. Retrofit on Android calls onResponse
            // and onFailure on the main thread, so they may set the TextView's text.
            Call<String> response = mService.translate("YOUR_API_KEY", Utils.targetLang, text_message);
            response.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String res = response.body();
                        Gson gson = new Gson();
                        // A null body makes Gson return null, so the next line throws. The catch
                        // block then shows translate_failed.
                        TranslateResponse data = gson.fromJson(res, TranslateResponse.class);
                        if (data.getResponse().getResponse().size() != 0) {
                            // Only the first translation in the reply is kept, passed through
                            // Utils.toHMTL before it is cached.
                            chatMessage.translated = Utils.toHMTL(data.getResponse().getResponse().get(0).getTranslatedText());
                            textView.setText(chatMessage.translated);
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                        textView.setText(context.getString(R.string.translate_failed));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    textView.setText(context.getString(R.string.translate_failed));
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Both avatars and both speaker icons do the same thing: read this row's message
                // aloud.
                case R.id.img_user:
                case R.id.img_ai:
                case R.id.img_speak_ai:
                case R.id.img_speak_user:
                    view.startAnimation(Utils.animation_click_alpha);
                    // Utils.result is compared with TextToSpeech language status codes. Missing
                    // data or an unsupported language leads to an offer to install voice data
                    // instead of speaking.
                    if (Utils.result == TextToSpeech.LANG_MISSING_DATA || Utils.result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        new AlertDialog.Builder(context).setIcon(R.drawable.download).setTitle("Data")
                                .setMessage("Do you want to download data Speaker")
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent installIntent = new Intent();
                                        installIntent.setAction(
                                                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                        // Opens the system screen that installs TTS data. Choosing
                                        // No only closes the dialog.
                                        context.startActivity(installIntent);
                                    }
                                }).setNegativeButton(R.string.no, null).show();
                    } else {
                        // QUEUE_FLUSH: a new tap cuts off any speech in progress.
                        Utils.textToSpeech.speak(Utils.toHMTL(chatMessage.message).toString(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                    break;
                case R.id.img_translate_ai:
                    view.startAnimation(Utils.animation_click_alpha);
                    // Requests a translation only when none is cached. translated stays null while
                    // a request is pending, so another tap in that time sends another request.
                    if (chatMessage.translated == null) {
                        tv_translated_ai.setText(context.getString(R.string.loading));
                        translate(chatMessage.message, tv_translated_ai);
                    }
                    // Toggles the panel. isShown is false when the panel or any ancestor is
                    // hidden, so a GONE panel becomes VISIBLE and a visible one becomes GONE. The
                    // value is saved on chatMessage for getView to restore.
                    chatMessage.isShowTranslate = layout_translate.isShown() ? View.GONE : View.VISIBLE;
                    layout_translate.setVisibility(chatMessage.isShowTranslate);
                    break;
                case R.id.img_translate_user:
                    view.startAnimation(Utils.animation_click_alpha);
                    if (chatMessage.translated == null) {
                        tv_translated_user.setText(context.getString(R.string.loading));
                        translate(chatMessage.message, tv_translated_user);
                    }
                    // Same toggle as the AI case. Both sides of a row share the one
                    // layout_translate.
                    chatMessage.isShowTranslate = layout_translate.isShown() ? View.GONE : View.VISIBLE;
                    layout_translate.setVisibility(chatMessage.isShowTranslate);
                    break;
                case R.id.notification_view_logs:
                    if (showLogs != null) showLogs.showLogs();
                    break;
            }
        }
    }
}
