/*
 * Runs a one-to-one chat with a partner over Firebase and sends each message through a grammar
 * service, whose advice appears either as a chat line or in a log. onCreateView reads the
 * partner's id, photo uri and name from the arguments and binds the views. It then attaches a room
 * listener that finds or creates the shared conversation key and, once the key is known, starts
 * the message listeners. Each added message is split into clauses, and each clause is posted to
 * the service. The replies read isEnable and isENableSyntax, which the popup menu toggles, to
 * decide whether advice goes to the chat or into error_grammar_syntax for the log dialog.
 */
package team.sbs.aienglish.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.stanford.nlp.util.StringUtils;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.ListView_Adapter_Error_Message_logs;
import team.sbs.aienglish.adapter.ListView_Adapter_Message;
import team.sbs.aienglish.connection.AIBotAPI;
import team.sbs.aienglish.connection.AIBotResponse;
import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Error_grammar_Syntax;
import team.sbs.aienglish.javaclass.Message;
import team.sbs.aienglish.listener.ShowLogsChatWithPartner;

public class Conversation_Fragment_Partner extends Fragment implements ShowLogsChatWithPartner {

    private View view;

    /**
     * id_conversation stays empty until the room listener reads or creates the key; getMessages
     * and the send button both build their Firebase paths from it.
     */
    private String id_partner = "", id_conversation = "", uri = "", nick = "";
    private ArrayAdapter<CharSequence> arrayAdapter;
    private ArrayList<CharSequence> languages = new ArrayList<>();
    private ArrayList<Error_grammar_Syntax> error_grammar_syntax;
    private AIBotAPI mService;
    /**
     * isFirst marks that the next advice given while output is off should also post one "View
     * logs..." line into the chat.
     */
    private boolean isFirst = true;
    /**
     * isEnable sends advice to the chat when true and to the log when false; isENableSyntax turns
     * on the rewritten-sentence advice; isGetMessage lets the room listener start the message
     * listeners only once.
     */
    private boolean isENableSyntax = false, isGetMessage = true, isEnable = true;

    @BindView(R.id.lv_conversation)
    ListView listView_conversation;

    @BindView(R.id.btn_send)
    Custom_Button btn_send;

    @BindView(R.id.edit_text_conversation)
    Custom_EditText edit_text_conversation;

    @BindView(R.id.layout_conversation_partner)
    LinearLayout linearLayout;

    @BindView(R.id.btn_setting_check_grammar)
    Button btn_setting_check_grammar;

    @BindView(R.id.img_back)
    ImageView img_back;

    @BindView(R.id.tv_username)
    Custom_TextView tv_username;

    private ListView_Adapter_Message listView_adapter_message;
    /**
     * Slot CHAT holds the text that display() posts next; this array and checkServlet are indexed
     * by the CHAT, GRAMMAR and SYNTAX constants.
     */
    private String[] servletRes;
    private final int CHAT = 0, GRAMMAR = 1, SYNTAX = 2;
    private boolean[] checkServlet;
    private PopupMenu popupMenu;
    /** The listeners this conversation attaches, removed with its view. */
    private DatabaseReference roomRef, conversationRef;
    /**
     * Kept so onDestroyView can detach exactly the listeners this fragment added.
     */
    private ValueEventListener roomListener, trimListener;
    private ChildEventListener messagesListener;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.conversation_fm_partner, container, false);
        ButterKnife.bind(this, view);
        final Bundle b = getArguments();
        id_partner = b.getString("id_partner");
        uri = b.getString("uri", "");
        nick = b.getString("username");
        error_grammar_syntax = new ArrayList<>();
        languages = Utils.getCountry(getActivity());
        arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, languages);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        listView_adapter_message = new ListView_Adapter_Message(getActivity(), linearLayout, arrayAdapter, Utils.id_user, uri);

        listView_conversation.setAdapter(listView_adapter_message);

        // bot for checking grammar

        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Replaces the thread policy with one that permits every operation, so StrictMode reports
        // nothing on this thread.
        StrictMode.setThreadPolicy(policy);

        servletRes = new String[5];
        servletRes[GRAMMAR] = "not";

        checkServlet = new boolean[5];
        checkServlet[SYNTAX] = true;
        mService = ApiUtils.getService();

        // Order matters. fireBaseInitialize sets Utils.databaseReference, which CreateRoom and the
        // send button use. getMessages does nothing here while id_conversation is still empty; the
        // room listener calls it again once the key is known.
        setData();
        fireBaseInitialize();
        controller();
        getMessages();

        return view;
    }

    private void controller() {

        // Returning false lets the list still handle the touch after Utils.hintInput runs.
        listView_conversation.setOnTouchListener((v, event) -> {
            Utils.hintInput(getActivity());
            return false;
        });

        popupMenu = new PopupMenu(getActivity(), btn_setting_check_grammar);
        popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());

        // Item 1 is taken as the advanced option. The span below starts at index 16, so setSpan
        // needs the title to be at least 16 characters long.
        MenuItem item_advance = popupMenu.getMenu().getItem(1);

        SpannableString spanString = new SpannableString(popupMenu.getMenu().getItem(1).getTitle().toString());
        int end = spanString.length();
        spanString.setSpan(new RelativeSizeSpan(0.7f), 16, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item_advance.setTitle(spanString);

        // When Utils.isDestroy is set, the fragment starts with output going to the log: isEnable
        // flips from its initial true to false, the enable item shows unchecked, and the log item
        // becomes visible.
        if (Utils.isDestroy) {
            isEnable = !isEnable;
            popupMenu.getMenu().findItem(R.id.option_enable).setChecked(isEnable);
            popupMenu.getMenu().findItem(R.id.option_log).setVisible(!isEnable);
            popupMenu.getMenu().findItem(R.id.option_advance).setChecked(isENableSyntax);
        }

        // The message is only written to Firebase; like the partner's messages, it reaches the
        // list and the grammar check through onChildAdded.
        btn_send.setOnClickListener(v -> {
            v.startAnimation(Utils.animation_click_alpha);
            if (!edit_text_conversation.getText().toString().equals("")) {
                Utils.databaseReference.child("RoomConversation").child(id_conversation).push().setValue(new Message(edit_text_conversation.getText().toString(), Utils.id_user));
                edit_text_conversation.setText("");
            }
        });

        btn_setting_check_grammar.setOnClickListener(v -> {
            v.startAnimation(Utils.animation_click_rotate);
            // After every choice the log item's visibility follows isEnable, so it shows only
            // while advice goes to the log.
            popupMenu.setOnMenuItemClickListener(item -> {
                option_menu_control(item);
                popupMenu.getMenu().findItem(R.id.option_log).setVisible(!isEnable);
                return true;
            });
            popupMenu.show();
        });

        img_back.setOnClickListener(v -> {
            v.startAnimation(Utils.animation_click_alpha);
            Utils.hintInput(getActivity());
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }

    private void option_menu_control(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.option_enable:
                isEnable = !isEnable;
                item.setChecked(isEnable);
                // Turning output off after a "View logs..." line was posted resets isFirst, so the
                // next stretch of logging posts that line again.
                if (!isFirst && !isEnable)
                    isFirst = true;
                break;
            case R.id.option_advance:
                isENableSyntax = !isENableSyntax;
                item.setChecked(isENableSyntax);
                break;
            // The log dialog opens only while output is off, matching the item's visibility.
            case R.id.option_log:
                if (!isEnable)
                    showLogs();
                break;
        }
    }

    private void setData() {
        tv_username.setText(nick);

        Glide.with(this)
                .load("")
                .error(R.drawable.keyboard_backspace)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img_back);
    }

    private void fireBaseInitialize() {

        // Points the shared Utils.databaseReference at the database root; CreateRoom, the send
        // button and getMessages all build their paths from it.
        Utils.databaseReference = FirebaseDatabase.getInstance().getReference();
        roomRef = Utils.databaseReference.child(Utils.room).child(Utils.id_user);
        roomListener = roomRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Under "conversation", this user's room node maps partner ids to conversation
                // keys; a missing entry means there is no chat yet.
                if (dataSnapshot.hasChild("conversation") && dataSnapshot.child("conversation").hasChild(id_partner)) {
                    id_conversation = dataSnapshot.child("conversation").child(id_partner).getValue().toString();
                } else {
                    // CreateRoom writes under this same node, so this listener fires again and
                    // then finds the key.
                    CreateRoom();
                }
                // isGetMessage flips after the first pass, so later changes to the room node do
                // not attach a second pair of message listeners.
                if (isGetMessage) {
                    // The level's preferences keep the key for Room_Fragment to remove on leaving.
                    view.getContext().getSharedPreferences(Utils.room, Context.MODE_PRIVATE).edit().putString("id_conversation", id_conversation).apply();
                    getMessages();
                    isGetMessage = !isGetMessage;
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Acts only while no key is known. It pushes a new key under RoomConversation and records it
     * under both users' room nodes, so either side finds the same chat. It also stores an empty
     * value at the key as a placeholder.
     */
    private void CreateRoom() {
        if ("".equals(id_conversation)) {
            id_conversation = Utils.databaseReference.child("RoomConversation").push().getKey();
            Utils.databaseReference.child(Utils.room).child(Utils.id_user).child("conversation").child(id_partner).setValue(id_conversation);
            Utils.databaseReference.child(Utils.room).child(id_partner).child("conversation").child(Utils.id_user).setValue(id_conversation);
            Utils.databaseReference.child("RoomConversation").child(id_conversation).setValue("");
            Log.d("CreateRoom", "CreateRoom" + id_conversation);
        }
    }

    private void getMessages() {
        if (id_conversation != null && !id_conversation.equals("")) {
            conversationRef = Utils.databaseReference.child("RoomConversation").child(id_conversation);
            messagesListener = conversationRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Firebase calls onChildAdded for each existing child when the listener is
                    // attached and then for each new one, so history is loaded and every message,
                    // the user's own included, is sent for checking.
                    Message message = dataSnapshot.getValue(Message.class);
                    listView_adapter_message.add(message);

                    // Only the partner's messages are flagged read, in place; the user's own stay
                    // as sent.
                    if (!message.id.equals(Utils.id_user)) {
                        Utils.databaseReference.child("RoomConversation").child(id_conversation).child(dataSnapshot.getKey()).child("read").setValue(true);
                    }
                    // message.id is passed on, so the advice is posted under the id of whoever
                    // sent the checked message.
                    capitalize(message.message, message.id);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            trimListener = conversationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int count = 0;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren())
                        count++;

                    // keep the room at most 30 messages by dropping the oldest; two messages may
                    // arrive together, so a count past 30 trims too
                    if (count >= 30)
                        dataSnapshot.getChildren().iterator().next().getRef().removeValue();
                }


                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void showLogs() {
        // An empty log gets one help entry from R.string.logs_chat_with_partner with a null sent
        // message; process removes it when the first real entry arrives.
        if (error_grammar_syntax.size() <= 0) {
            error_grammar_syntax.add(new Error_grammar_Syntax(null, Utils.toHMTL(getString(R.string.logs_chat_with_partner))));
        }

        ListView lv = new ListView(getActivity());
        ListView_Adapter_Error_Message_logs adapter = new ListView_Adapter_Error_Message_logs(getActivity(), error_grammar_syntax);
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

    /**
     * Splits on , . : ; ! and ?, trims each piece, and sends each non-empty piece to the service
     * separately after Utils.uppercase. For example, "hi, how are you?" gives "hi" and "how are
     * you".
     */
    private void capitalize(String s, String id) {
        String messages[] = s.split("[,.:;!?]");
        if (messages.length > 0) {
            for (String v : messages) {
                if (!"".equals(v.trim()))
                    process(Utils.uppercase(v.trim()), id);
            }
        }
    }

    private void process(String s, final String id) {

        // Each call runs through Retrofit's enqueue, so the replies for several clauses may be
        // handled in any order.
        Call<String> response = mService.getAnswer(s, Utils.id_user);

        final String finalS = s;
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String resAnswer = response.body();
                    String resMessage = "";
                    // The clause itself becomes the log entry's first field, with red spans added
                    // below over each flagged range.
                    SpannableString errorString = new SpannableString(finalS);

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<AIBotResponse>>() {
                    }.getType();
                    // The body is parsed as a JSON array of AIBotResponse, and only the first
                    // entry's type picks the branch. A null body, a parse failure or an index
                    // error lands in the empty catch, and nothing is shown.
                    List<AIBotResponse> AIBotResponseList = gson.fromJson(resAnswer, listType);

                    if (AIBotResponseList.size() != 0) {
                        AIBotResponse AIBotResponseEntity = AIBotResponseList.get(0);

                        if (AIBotResponseEntity.getType().equals("GRAMMAR")) {
                            boolean isReplaceMent = true;

                            // Fewer than three entries give advice built from the messages and
                            // first replacements. Three or more give a rewritten sentence instead,
                            // and only when isENableSyntax is set.
                            if (AIBotResponseList.size() < 3) {

                                String message = "";
                                String suggest = "";
                                String replace = "";
                                String error = "";
                                AIBotResponse botResponseEntity;

                                for (Iterator<AIBotResponse> itr = AIBotResponseList.iterator(); itr.hasNext(); ) {
                                    botResponseEntity = itr.next();

                                    // Each new message text is appended once. When the text so far
                                    // holds a colon, it is cut before the first colon and ended
                                    // with a newline, so "\nAgreement error: use was" becomes
                                    // "\nAgreement error\n".
                                    if (!message.contains(botResponseEntity.getMessage()))
                                        message = message + "\n" + botResponseEntity.getMessage();

                                    if (message.indexOf(":") != -1) {
                                        message = message.substring(0, message.indexOf(":")) + "\n";
                                    }

                                    List<String> replaceMent = botResponseEntity.getReplacements();

                                    // If any entry lacks replacements, isReplaceMent ends false
                                    // and no suggestion text is added at all.
                                    if (replaceMent.size() <= 0)
                                        isReplaceMent = false;
                                    if (replaceMent.size() != 0) {
                                        // For replacement "was" over "were", replace gains "was,",
                                        // error gains "were,", and suggest gains ", you should use
                                        // "was" instead of "were"", while a red span marks
                                        // from..to in the clause.
                                        replace += replaceMent.get(0) + ",";
                                        suggest += ", you should use \"" + replaceMent.get(0) + "\"";
                                        suggest += " instead of \"";
                                        suggest += botResponseEntity.getOriginal().substring(botResponseEntity.getFrom(), botResponseEntity.getTo()) + "\"";

                                        errorString.setSpan(new ForegroundColorSpan(Color.RED), botResponseEntity.getFrom(), botResponseEntity.getTo(), 0);
                                        error += botResponseEntity.getOriginal().substring(botResponseEntity.getFrom(), botResponseEntity.getTo()) + ",";
                                    }
                                }

                                // output for checking grammar
                                resMessage = message;
                                if (isReplaceMent)
                                    resMessage += "\n" + suggest;

                                // These three steps strip suggestion tags:
                                // "<suggestion>was</suggestion>" becomes
                                // "tsuggestion>wast/suggestion>", then
                                // "tsuggestion>wastsuggestion>", then " was ". Every other "<" and
                                // "/" in the text is changed too.
                                resMessage = resMessage.replaceAll("\\<", "t");
                                resMessage = resMessage.replaceAll("/", "");
                                resMessage = resMessage.replaceAll("tsuggestion\\>", " ");

                                // Quoted replacements get green font tags and quoted error words
                                // get red ones; Utils.toHMTL reads these tags when the advice is
                                // logged.
                                for (String s : replace.split("[,]")) {
                                    if (!"".equals(s))
                                        resMessage = resMessage.replace("\"" + s + "\"", "<font color=\"green\">" + s + "</font>");
                                }
                                for (String er : error.split("[,]")) {
                                    if (!"".equals(er))
                                        resMessage = resMessage.replace("\"" + er + "\"", "<font color=\"red\">" + er + "</font>");
                                }
                            } else {

                                // show syntax
                                if (isENableSyntax) {

                                    String crt_sentence = "You should say: ";
                                    String message = "";
                                    AIBotResponse botResponseEntity;

                                    // Starts from the first entry's original sentence and puts
                                    // each entry's first replacement over from..to, moved by what
                                    // earlier replacements added. An entry with no replacements
                                    // throws into the catch.
                                    int shift = 0;
                                    for (Iterator<AIBotResponse> itr = AIBotResponseList.iterator(); itr.hasNext(); ) {
                                        botResponseEntity = itr.next();
                                        if (message.equals(""))
                                            message = botResponseEntity.getOriginal();
                                        List<String> replaceMent = botResponseEntity.getReplacements();
                                        message = message.substring(0, botResponseEntity.getFrom() + shift) + replaceMent.get(0) + message.substring(botResponseEntity.getTo() + shift);
                                        // For example, replacing "go" at 3..5 with "goes" sets
                                        // shift to 2, so a later entry at 9..15 is applied at
                                        // 11..17 of the rebuilt message.
                                        shift += replaceMent.get(0).length() - (botResponseEntity.getTo() - botResponseEntity.getFrom());
                                    }

                                    crt_sentence += message;
                                    resMessage = crt_sentence;
                                    // Strips every double quote from the rewritten sentence.
                                    resMessage = resMessage.replace("\"", "");
                                }
                            }
                        }

                        // With output on, advice is posted as a chat line. With output off, it
                        // goes to the log, and only the first advice since logging began also
                        // posts "View logs..." into the chat. An empty resMessage, as for
                        // non-GRAMMAR replies or syntax advice with isENableSyntax off, shows
                        // nothing.
                        if (isEnable && !"".equals(resMessage)) {
                            servletRes[CHAT] = resMessage;
                            display(id);
                        } else if (!"".equals(resMessage)) {
                            if (isFirst && !isEnable) {
                                servletRes[CHAT] = "View logs...";
                                display(id);
                                isFirst = false;

                                // A single entry without a sent message is the help entry added in
                                // showLogs.
                                if (error_grammar_syntax.size() == 1 && error_grammar_syntax.get(0).sendMessage == null)
                                    error_grammar_syntax.remove(0);
                            }
                            error_grammar_syntax.add(new Error_grammar_Syntax(errorString, Utils.toHMTL(resMessage)));
                        }

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only connection failures post a notice; any other failure is dropped.
                if (t instanceof ConnectException) {
                    servletRes[CHAT] = "Your need connect to the internet!";
                    display(id);
                }
            }
        });
    }

    /**
     * Posts the text in the CHAT slot as a message under the given id, with its first letter
     * capitalised by the Stanford NLP StringUtils.
     */
    public void display(String id) {
        String chatStr = servletRes[CHAT];
        Message chatMessageObj = new Message(StringUtils.capitalize(chatStr), id);
        listView_adapter_message.add(chatMessageObj);
    }

    @Override
    public void onDestroyView() {
        // roomRef is always set in onCreateView. conversationRef is set only once getMessages has
        // run with a known key, so the message listeners are removed only then.
        roomRef.removeEventListener(roomListener);
        if (conversationRef != null) {
            conversationRef.removeEventListener(messagesListener);
            conversationRef.removeEventListener(trimListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
