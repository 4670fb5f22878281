/*
 * Shows a chat in which every row holds the views for an AI message, a user message and a log
 * notification, and each bind makes only one of them visible. Messages are appended with add,
 * which refreshes all rows. Binding a chat message fills the matching side and starts an
 * asynchronous translation into that side's translated text view. The translation panel's
 * visibility is kept per message in ChatMessage.isShowTranslate. Taps on a row are handled by the
 * holder: avatars and speaker icons read the message aloud through the adapter's shared
 * TextToSpeech, translate icons toggle the panel, and the notification calls ShowLogs.showLogs.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class Recycle_Adapter_Message_AI extends RecyclerView.Adapter<Recycle_Adapter_Message_AI.Holder> {
    private Context context;
    private LinearLayout linearLayout;
    private List<ChatMessage> messages;
    /**
     * Created once in the constructor and shared by every holder. It stays null if construction
     * throws, because that exception is swallowed.
     */
    public TextToSpeech textToSpeech;
    private ArrayAdapter<CharSequence> arrayAdapter;
    private ShowLogs showLogs;
    private SharedPreferences sharedPreferences;
    private TranslateAPI mService;

    public void add(ChatMessage chatMessage) {
        messages.add(chatMessage);
        // notifyDataSetChanged rebinds every visible row, and each rebind of a chat message starts
        // another translation request.
        notifyDataSetChanged();
    }

    public Recycle_Adapter_Message_AI(ShowLogs showLogs, Context context, LinearLayout linearLayout, ArrayAdapter<CharSequence> arrayAdapter) {
        this.context = context;
        this.messages = new ArrayList<>();
        this.linearLayout = linearLayout;
        this.arrayAdapter = arrayAdapter;
        this.showLogs = showLogs;
        // A single translate service is obtained here and reused by every translate call.
        mService = ApiUtils.getTranslateService();
        try {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The US locale is applied only when the engine reports successful
                        // initialization.
                        textToSpeech.setLanguage(Locale.US);
                    }
                }
            });
        } catch (Exception ignored) {

        }
        // Opened once here; only the user-side bind reads it, for the stored avatar name under
        // "image".
        sharedPreferences = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_message_ai, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemCount() > position) {
            holder.chatMessage = messages.get(position);
            // Notification rows show only the notification; other rows hide it, since a row may
            // be recycled from a notification.
            if (holder.chatMessage.type == Utils.TYPE_NOTIFICATION_VIEW_LOGS) {
                holder.notification_view_logs.setText(holder.chatMessage.message);
                holder.hideAndDisplayNotification(View.VISIBLE);
                holder.hideAndDisplayAi(View.GONE);
                holder.hideAndDisplayUser(View.GONE);
            } else {
                holder.hideAndDisplayNotification(View.GONE);
                // isShowTranslate holds a View visibility constant, and applying it on every bind
                // keeps a row's translation toggle with its message when rows are recycled.
                holder.layout_translate.setVisibility(holder.chatMessage.isShowTranslate);
                if (holder.chatMessage.left) {
                    holder.hideAndDisplayAi(View.VISIBLE);
                    holder.tv_message_ai.setText(Utils.toHMTL(holder.chatMessage.message));
                    holder.tv_message_ai.setBackgroundResource(R.drawable.partner);
                    holder.tv_message_ai.setContext(context);
                    holder.tv_message_ai.setLinearLayout(linearLayout);
                    holder.tv_message_ai.setArrayAdapter(arrayAdapter);
                    Glide.with(context)
                            .load(R.drawable.mickey_mouse)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.img_ai);
                    Glide.with(context)
                            .load(R.drawable.ic_volume_up_black_24dp)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.img_speaker_ai);
                    holder.img_translate_ai.setBackgroundResource(R.drawable.shadow_img_translate);
                    // The translated text view is filled later by the callback in translate, not
                    // during this bind.
                    translate(holder.chatMessage.message, holder.tv_translated_ai);
                    holder.tv_translated_ai.setBackgroundResource(R.drawable.round_corner_translate);
                    holder.hideAndDisplayUser(View.GONE);
                } else {
                    holder.hideAndDisplayUser(View.VISIBLE);
                    holder.tv_message_user.setText(Utils.toHMTL(holder.chatMessage.message));
                    holder.tv_message_user.setBackgroundResource(R.drawable.me);
                    holder.tv_message_user.setContext(context);
                    holder.tv_message_user.setLinearLayout(linearLayout);
                    holder.tv_message_user.setArrayAdapter(arrayAdapter);
                    Glide.with(context)
                            .load(context.getResources().getIdentifier(sharedPreferences.getString("image", "user.png").split("\\.")[0], "drawable", context.getPackageName()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.img_user);
                    Glide.with(context)
                            .load(R.drawable.ic_volume_up_black_24dp)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.img_speaker_user);
                    holder.img_translate_user.setBackgroundResource(R.drawable.shadow_img_translate);
                    // The user-side speaker icon is turned half a turn, so it points the opposite
                    // way from the AI-side icon.
                    holder.img_speaker_user.setRotation(180);
                    translate(holder.chatMessage.message, holder.tv_translated_user);
                    holder.tv_translated_user.setBackgroundResource(R.drawable.round_corner_translate);
                    holder.hideAndDisplayAi(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_translate_message_ai)
        Custom_TextView tv_translated_ai;
        @BindView(R.id.tv_translate_message_user)
        Custom_TextView tv_translated_user;
        @BindView(R.id.tv_message_ai)
        Custom_TextView_Message tv_message_ai;
        @BindView(R.id.tv_message_user)
        Custom_TextView_Message tv_message_user;
        @BindView(R.id.img_translate_ai)
        ImageView img_translate_ai;
        @BindView(R.id.img_translate_user)
        ImageView img_translate_user;
        @BindView(R.id.img_speak_ai)
        ImageView img_speaker_ai;
        @BindView(R.id.img_speak_user)
        ImageView img_speaker_user;
        @BindView(R.id.img_ai)
        ImageView img_ai;
        @BindView(R.id.img_user)
        ImageView img_user;
        @BindView(R.id.layout_translate)
        RelativeLayout layout_translate;
        @BindView(R.id.notification_view_logs)
        Custom_TextView notification_view_logs;
        ChatMessage chatMessage;

        public Holder(View v) {
            super(v);
            // ButterKnife fills the @BindView fields from v. This must come before the listener
            // calls below, which would otherwise see null fields.
            ButterKnife.bind(this, v);
            img_ai.setOnClickListener(this);
            img_user.setOnClickListener(this);
            notification_view_logs.setOnClickListener(this);
            img_translate_ai.setOnClickListener(this);
            img_translate_user.setOnClickListener(this);
            img_speaker_ai.setOnClickListener(this);
            img_speaker_user.setOnClickListener(this);
        }

        public void hideAndDisplayUser(int type) {
            tv_message_user.setVisibility(type);
            tv_translated_user.setVisibility(type);
            img_translate_user.setVisibility(type);
            img_speaker_user.setVisibility(type);
            img_user.setVisibility(type);
        }

        public void hideAndDisplayAi(int type) {
            tv_message_ai.setVisibility(type);
            tv_translated_ai.setVisibility(type);
            img_translate_ai.setVisibility(type);
            img_speaker_ai.setVisibility(type);
            img_ai.setVisibility(type);
        }

        public void hideAndDisplayNotification(int type) {
            notification_view_logs.setVisibility(type);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_speak_ai:
                case R.id.img_speak_user:
                case R.id.img_ai:
                case R.id.img_user:
                    // Avatars and speaker icons on both sides share this case. Each holder speaks
                    // the message it was last bound to.
                    v.startAnimation(Utils.animation_click_alpha);
                    // QUEUE_FLUSH drops any speech already playing, so only the most recently
                    // tapped message is heard.
                    textToSpeech.speak(Utils.toHMTL(chatMessage.message).toString(), TextToSpeech.QUEUE_FLUSH, null);
                    break;
                case R.id.img_translate_ai:
                case R.id.img_translate_user:
                    v.startAnimation(Utils.animation_click_alpha);
                    // The panel is hidden when it is currently shown on screen, and made visible
                    // otherwise. The choice is saved in the message so the next bind restores it.
                    chatMessage.isShowTranslate = layout_translate.isShown() ? View.GONE : View.VISIBLE;
                    layout_translate.setVisibility(chatMessage.isShowTranslate);
                    break;
                case R.id.notification_view_logs:
                    showLogs.showLogs();
                    break;
            }
        }
    }

    private void translate(final String text_message, final TextView textView) {
        // Translates into Utils.targetLang. The call runs asynchronously and reports back through
        // the callback below, which writes only while the view still shows this message: a
        // recycled row holds another message's text by then.
        textView.setTag(text_message);
        // Each call sends the whole message text with the target language taken from
        // Utils.targetLang.
        Call<String> response = mService.translate("YOUR_TRANSLATE_API_KEY", Utils.targetLang, text_message);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The tag set above still equals text_message only while this view shows the same
                // message. Two rows with identical text pass this check for each other's
                // responses.
                if (!text_message.equals(textView.getTag())) return;
                try {
                    String res = response.body();
                    Gson gson = new Gson();
                    TranslateResponse data = gson.fromJson(res, TranslateResponse.class);
                    // Only the first translation is used. An empty list leaves the view's text as
                    // it was.
                    if (data.getResponse().getResponse().size() != 0) {
                        textView.setText(Utils.toHMTL(data.getResponse().getResponse().get(0).getTranslatedText()));
                    }
                } catch (Exception e) {
                    textView.setText("");
                    Log.e("Exception", e.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure also clears the text, but only when the view still shows the
                // message that was sent.
                if (text_message.equals(textView.getTag())) textView.setText("");
            }
        });
    }
}
