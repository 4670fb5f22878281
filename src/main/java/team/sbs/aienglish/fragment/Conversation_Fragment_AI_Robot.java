/*
 * Runs a chat screen where the user's text is split into sentences and each piece is sent through
 * the AIBotAPI service, with the replies shown as chat bubbles and, depending on menu toggles, as
 * grammar corrections. onCreateView binds the views, builds the adapter and popup menu, and asks
 * for an opening greeting. sendChatMessage feeds process, whose Retrofit callback parses the JSON
 * reply by its type (CHAT, GRAMMAR or other). Each reply piece is then written into
 * servletRes[CHAT] before display appends a ChatMessage to the adapter. Across callbacks, isEnable
 * chooses between inline corrections and the error_grammar_syntax log that showLogs opens, while
 * isSyntax and stack let a later "yes" resend a suggested sentence.
 */
package team.sbs.aienglish.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.stanford.nlp.util.StringUtils;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.ListView_Adapter_Error_Message_logs;
import team.sbs.aienglish.adapter.ListView_Adapter_Message_AI;
import team.sbs.aienglish.connection.AIBotAPI;
import team.sbs.aienglish.connection.AIBotResponse;
import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;
import team.sbs.aienglish.javaclass.ChatMessage;
import team.sbs.aienglish.javaclass.Error_grammar_Syntax;
import team.sbs.aienglish.listener.ShowLogs;

/**
 * Implements ShowLogs, and passes itself into the message adapter as its first constructor
 * argument.
 */
public class Conversation_Fragment_AI_Robot extends Fragment implements ShowLogs {
    @BindView(R.id.edit_text_conversation)
    Custom_EditText edtRequest;
    @BindView(R.id.lv_conversation)
    ListView listView;
    @BindView(R.id.btn_setting_check_grammar)
    Custom_Button btn_setting_check_grammar;
    @BindView(R.id.layout_conversation_ai)
    LinearLayout linearLayout;
    private View headerView, view;
    private FrameLayout layout_loading;
    private PopupMenu popupMenu;

    private ListView_Adapter_Message_AI chatArrayAdapter;

    /**
     * Bubble text by slot; CHAT is overwritten just before each display call, so each write must
     * be followed by its own display call before the next write.
     */
    private String[] servletRes;
    private boolean[] checkServlet;
    private ArrayList<CharSequence> languages = new ArrayList<>();
    /**
     * Log entries pairing the highlighted sent sentence with an HTML explanation, collected while
     * inline correction is off.
     */
    private ArrayList<Error_grammar_Syntax> error_grammar_syntax;
    private AIBotAPI mService;
    /**
     * True shows corrections inside the bot bubble, false sends them to the log instead; toggled
     * by option_enable.
     */
    private boolean isEnable = true;
    /**
     * When true, the next logged correction first posts the one-time "View logs" notice.
     */
    private boolean isFirst = true;
    /**
     * Set after a syntax reply, so that the next send can swap a "yes" for the remembered sentence
     * in stack.
     */
    private boolean isSyntax = false;
    /**
     * Indexes into servletRes and checkServlet.
     */
    private final int CHAT=0;
    private final int GRAMMAR=1;
    private final int SYNTAX=2;
    /**
     * Toggled by option_advance; when false, replies other than CHAT and GRAMMAR show their answer
     * text directly.
     */
    private boolean isENableSyntax = false;
    private String stack = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hintInput(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Conversation_Fragment_AI_Robot() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.conversation_fm_ai, container, false);
        headerView = inflater.inflate(R.layout.header_lv, null);
        layout_loading = headerView.findViewById(R.id.layout_loading);
        // Must run before listView or linearLayout are used below, since binding fills those
        // fields.
        ButterKnife.bind(this, view);
        // The stored user id, or "" if none is saved, is sent with every request.
        Utils.id_user = getActivity().getSharedPreferences(getString(R.string.low_intermediate),
                Activity.MODE_PRIVATE).getString("id_user", "");
        error_grammar_syntax = new ArrayList<>();
        languages = Utils.getCountry(getActivity());
        // The country list is wrapped in a spinner-style adapter and handed to the message
        // adapter.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, languages);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        listView.smoothScrollByOffset(10);
        chatArrayAdapter = new ListView_Adapter_Message_AI(this, getActivity(), linearLayout, arrayAdapter);
        // Relaxes StrictMode for this thread so that main-thread work such as network or disk
        // access is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The GRAMMAR slot must hold "not" before any display() call: display() calls equals on it,
        // so a null there would throw. While it stays "not", every bubble shows servletRes[CHAT].
        servletRes = new String[5];
        servletRes[GRAMMAR] = "not";
        checkServlet = new boolean[5];
        // Flips the SYNTAX flag from its default false to true.
        checkServlet[SYNTAX] = !checkServlet[SYNTAX];
        mService = ApiUtils.getService();
        listView.setAdapter(chatArrayAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hintInput(getActivity());
                return false;
            }
        });
        popupMenu = new PopupMenu(getActivity(), btn_setting_check_grammar);
        popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
        MenuItem item = popupMenu.getMenu().getItem(1);
        final SpannableString spanString = new SpannableString(popupMenu.getMenu().getItem
                (1).getTitle().toString());
        final int end = spanString.length();
        // Shrinks the second menu title from character 16 to its end to 70% size; a title shorter
        // than 16 characters would make setSpan throw.
        spanString.setSpan(new RelativeSizeSpan(0.7f), 16, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(spanString);
        // Offline, no request is made and a notice bubble is shown instead.
        if (Utils.isOnline(getActivity())) {
            getFirstGreeting(getString(R.string.greeting));
        } else {
            servletRes[CHAT] = "You need to connect to internet";
            display(true);
        }
        return view;
    }

    @OnClick(R.id.btn_send)
    public void sendMessage(View v) {
        v.startAnimation(Utils.animation_click_alpha);
        sendChatMessage();
    }

    @OnClick(R.id.btn_setting_check_grammar)
    public void faultChecker(View v) {
        v.startAnimation(Utils.animation_click_rotate);
        // The listener is set again on every click, just before the menu is shown.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                option_menu_control(item);
                // After any choice, the log item is visible only while inline correction is off.
                popupMenu.getMenu().findItem(R.id.option_log).setVisible(!isEnable);
                return true;
            }
        });
        popupMenu.show();
    }

    private void option_menu_control(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_enable:
                isEnable = !isEnable;
                item.setChecked(isEnable);
                // Turning correction off re-arms the "View logs" notice for the next logged entry.
                if (!isFirst && !isEnable) isFirst = true;
                break;
            case R.id.option_advance:
                isENableSyntax = !isENableSyntax;
                item.setChecked(isENableSyntax);
                break;
            case R.id.option_log:
                if (!isEnable) showLogs();
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void showLogs() {
        // Placeholder row so the dialog is never empty. The first real entry after the notice
        // removes it again.
        if (error_grammar_syntax.size() <= 0)
            error_grammar_syntax.add(new Error_grammar_Syntax(null, Utils.toHMTL(getString(R.string.logs))));
        // A new adapter is built over the shared list on each call, so entries added since the
        // last opening appear.
        ListView lv = new ListView(getActivity());
        ListView_Adapter_Error_Message_logs adapter = new ListView_Adapter_Error_Message_logs
                (getActivity(), error_grammar_syntax);
        lv.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setPositiveButton("Cancel", null);
        builder.setTitle("List of your fault");
        builder.setIcon(R.drawable.marker);
        builder.setView(lv);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendChatMessage() {
        // Empty input is ignored, and nothing is sent.
        if (edtRequest.getText().toString().length() != 0) {
            String s = edtRequest.getText().toString();
            // The user's bubble shows the raw typed text, before any "yes" substitution or
            // capitalisation.
            chatArrayAdapter.add(new ChatMessage(false, s));
            if (isSyntax && s.equalsIgnoreCase("yes"))
                s = stack;
            // stack and isSyntax are cleared on every send, so "yes" only counts right after a
            // syntax reply.
            stack = "";
            isSyntax = false;
            edtRequest.setText("");
            s = StringUtils.capitalize(s);
            // Each non-blank piece between the characters , . : ; ! ? is trimmed and sent by its
            // own process call. The calls are asynchronous, so their replies may arrive in any
            // order.
            String[] messages = Utils.newInstance().HandlerTextInput(s).split("[,.:;!?]");
            if (messages.length > 0)
                for (String v : messages)
                    if (!"".equals(v.trim()))
                        process(Utils.uppercase(v.trim()));
        }
    }

    private void getFirstGreeting(String s) {
        // The greeting reply is plain text, not JSON: it is split on underscores into separate bot
        // bubbles, and a null or empty body shows nothing.
        Call<String> response = mService.getAnswer(s, Utils.id_user);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String resAnswer = response.body();
                if (resAnswer != null && !"".equals(resAnswer)) {
                    for (String s : resAnswer.split("[_]")) {
                        if (!"".equals(s)) {
                            servletRes[CHAT] = s;
                            display(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Timeouts and refused connections share one network message; any other failure
                // gets a general apology.
                if (t instanceof SocketTimeoutException)
                    servletRes[CHAT] = "Your network is bad. Try again with other sentences, please!";
                else if (t instanceof ConnectException)
                    servletRes[CHAT] = "Your network is bad. Try again with other sentences, please!";
                else servletRes[CHAT] = "I'm sorry for the problem. Try again with other sentences, please!";
                display(true);
            }
        });
    }

    private void process(final String finalS) {
        Call<String> response = mService.getAnswer(finalS, Utils.id_user);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resAnswer = response.body();
                    String resMessage = "";
                    // The sent sentence, which gets red spans over each error range and is stored
                    // in the log.
                    SpannableString errorString = new SpannableString(finalS);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<AIBotResponse>>() {
                    }.getType();
                    List<AIBotResponse> AIBotResponseList = gson.fromJson(resAnswer, listType);
                    if (AIBotResponseList.size() != 0) {
                        AIBotResponse AIBotResponseEntity = AIBotResponseList.get(0);
                        String type = AIBotResponseEntity.getType();
                        String resAnswer1 = AIBotResponseEntity.getAnswer();
                        // CHAT leaves resMessage empty, so the answer text is shown unchanged.
                        if (type.equals("CHAT")) {
                            resAnswer1 = AIBotResponseEntity.getAnswer();
                        } else if (type.equals("GRAMMAR")) {
                            String message = "";
                            String suggest = "";
                            String replace = "";
                            String error = "";
                            boolean isReplaceMent = true;
                            // Few errors: explain each one; otherwise show the fully corrected sentence
                            if (AIBotResponseList.size() < 3) {
                                for (AIBotResponse botResponseEntity : AIBotResponseList) {
                                    // Collects each distinct message, then cuts the running text
                                    // at its first colon. For example, "\nPossible typo: check it"
                                    // becomes "\nPossible typo\n".
                                    if (!message.contains(botResponseEntity.getMessage()))
                                        message += "\n" + botResponseEntity.getMessage();
                                    if (message.indexOf(":") != -1)
                                        message = message.substring(0, message.indexOf(":")) + "\n";
                                    List<String> replaceMents = botResponseEntity.getReplacements();
                                    // One entry without replacements drops the whole suggestion
                                    // text, though red spans from other entries remain.
                                    if (replaceMents.size() <= 0) isReplaceMent = false;
                                    if (replaceMents.size() != 0) {
                                        replace += replaceMents.get(0) + ",";
                                        suggest += ", you should use \"" + replaceMents.get(0) + "\"";
                                        suggest += " instead of \"";
                                        // from and to are offsets into the original sentence; with
                                        // "He go home", 3, 5 and "goes" this adds , you should use
                                        // "goes" instead of "go".
                                        suggest += botResponseEntity.getOriginal().substring(botResponseEntity.getFrom(),
                                                botResponseEntity.getTo()) + "\"";
                                        errorString.setSpan(new ForegroundColorSpan(Color.RED),
                                                botResponseEntity.getFrom(),
                                                botResponseEntity.getTo(), 0);
                                        error += botResponseEntity.getOriginal().substring(botResponseEntity.getFrom(),
                                                botResponseEntity.getTo()) + ",";
                                    }
                                }
                                resMessage = message;
                                if (isReplaceMent) resMessage += "\n" + suggest;
                                // Strips tag markup: "<suggestion>" turns into "tsuggestion>" and
                                // then a space, and "</suggestion>" loses its slash first and also
                                // ends as a space. Every other slash and "<" in the text is
                                // changed too.
                                resMessage = resMessage.replaceAll("\\<", "t");
                                resMessage = resMessage.replaceAll("/", "");
                                resMessage = resMessage.replaceAll("tsuggestion\\>", " ");
                                // Quoted replacements turn green and quoted errors red as HTML
                                // font tags; the lists are comma-joined, so a replacement that
                                // contains a comma is split.
                                for (String s : replace.split("[,]"))
                                    if (!"".equals(s))
                                        resMessage = resMessage.replace("\"" + s + "\"", "<font color=\"green\">" + s + "</font>");
                                for (String er : error.split("[,]"))
                                    if (!"".equals(er))
                                        resMessage = resMessage.replace("\"" + er + "\"", "<font color=\"red\">" + er + "</font>");
                            } else {
                                String crt_sentence = "You should say: ";
                                // Applies each entry's first replacement to the running sentence.
                                // For example, "He go home" with from 3, to 5 and "goes" gives "He
                                // goes home". shift moves the later offsets by what earlier
                                // replacements added. An entry with no replacements throws into
                                // the catch.
                                int shift = 0;
                                for (AIBotResponse botResponseEntity : AIBotResponseList) {
                                    // The first entry seeds the running sentence with the original
                                    // text.
                                    if (message.equals("")) message = botResponseEntity.getOriginal();
                                    List<String> replaceMents = botResponseEntity.getReplacements();
                                    message = (message.substring(0, botResponseEntity.getFrom() + shift)
                                            + replaceMents.get(0) + message.substring(botResponseEntity.getTo() + shift));
                                    shift += replaceMents.get(0).length() - (botResponseEntity.getTo() - botResponseEntity.getFrom());
                                }
                                crt_sentence += message;
                                resMessage = crt_sentence;
                                // Quotes are dropped from the corrected sentence.
                                resMessage = resMessage.replace("\"", "");
                            }
                        } else if (isENableSyntax) {
                            resMessage = AIBotResponseEntity.getMessage();
                            // "FAIL" means no interpretation was found; otherwise the
                            // interpretation is kept in stack for a "yes" reply.
                            if (resMessage.equals("FAIL")) resMessage = "Sorry, I can't understand your sentence.";
                            else {
                                stack = resMessage;
                                isSyntax = true;
                                resMessage = "Your mean is '" + resMessage + "'";
                            }
                        } else {
                            resMessage = resAnswer1;
                        }
                        // With inline correction on, a non-empty correction replaces the chat
                        // answer in the bubble. With it off, the correction is logged and the
                        // answer is still shown.
                        if (isEnable) {
                            if (!"".equals(resMessage)) resAnswer1 = resMessage;
                        } else {
                            if (!"".equals(resMessage)) {
                                if (isFirst && !isEnable) {
                                    servletRes[CHAT] = "View logs.  ..";
                                    // Posts the notice as a log notification row, once per period
                                    // of logging.
                                    display(Utils.TYPE_NOTIFICATION_VIEW_LOGS);
                                    isFirst = false;
                                    // A single entry without a sent message is the placeholder.
                                    if (error_grammar_syntax.size() == 1 && error_grammar_syntax.get(0).sendMessage == null) error_grammar_syntax.remove(0);
                                }
                                // Each entry pairs the red-spanned sentence with the correction
                                // converted by Utils.toHMTL.
                                error_grammar_syntax.add(new Error_grammar_Syntax(errorString, Utils
                                        .toHMTL(resMessage)));
                            }
                        }
                        // Each non-empty piece between underscores becomes its own bot bubble; a
                        // null answer throws here and ends in the catch.
                        for (String s : resAnswer1.split("[_]")) {
                            if (!"".equals(s)) {
                                servletRes[CHAT] = s;
                                display(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or offset error in the branches above ends here with a single
                    // apology bubble.
                    e.printStackTrace();
                    servletRes[CHAT] = "Sorry, I am tired! ";
                    display(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t instanceof SocketTimeoutException)
                    servletRes[CHAT] = "Your network is bad. Try again with other sentences, please!";
                else if (t instanceof ConnectException)
                    servletRes[CHAT] = "Your network is bad. Try again with other sentences, please!";
                else servletRes[CHAT] = "I'm sorry for the problem. Try again with other sentences, please!";
                display(true);
            }
        });
    }

    /**
     * Builds a bubble from the slots, with _side true for every bot reply here (user bubbles are
     * added in sendChatMessage with false). Any text other than "not" in the GRAMMAR slot
     * overrides CHAT.
     */
    public ChatMessage display(boolean _side) {
        String grammarStr = servletRes[GRAMMAR];
        String chatStr = servletRes[CHAT];
        ChatMessage chatMessageObj;
        if (!grammarStr.equals("not"))
            chatMessageObj = new ChatMessage(_side, StringUtils.capitalize(grammarStr));
        else {
            String capitalize = chatStr;
            try {
                // If capitalising throws, the bubble keeps the raw text; Log.e uses that raw text
                // as its tag.
                capitalize = StringUtils.capitalize(capitalize);
                Log.e(chatStr, capitalize);
            } catch (Exception e) {

            }
            chatMessageObj = new ChatMessage(_side, capitalize);
        }
        // The new bubble is appended to the adapter and also returned to the caller.
        chatArrayAdapter.add(chatMessageObj);
        return chatMessageObj;
    }

    /**
     * Same as the boolean overload, but tags the bubble with a type, such as
     * Utils.TYPE_NOTIFICATION_VIEW_LOGS for the notice that opens the logs.
     */
    public ChatMessage display(int TYPE) {
        String grammarStr = servletRes[GRAMMAR];
        String chatStr = servletRes[CHAT];
        ChatMessage chatMessageObj;
        if (!grammarStr.equals("not"))
            chatMessageObj = new ChatMessage(TYPE, StringUtils.capitalize(grammarStr));
        else {
            String capitalize = chatStr;
            try {
                capitalize = StringUtils.capitalize(capitalize);
                Log.e(chatStr, capitalize);
            } catch (Exception e) {

            }
            chatMessageObj = new ChatMessage(TYPE, capitalize);
        }
        // process ignores the returned message; only the adapter addition matters there.
        chatArrayAdapter.add(chatMessageObj);
        return chatMessageObj;
    }
}
