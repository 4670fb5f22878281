/*
 * Lets the user edit a nickname, pick one of five avatar images and choose a language, all kept in
 * the private "USER" preferences. onCreateView loads the language list, binds the views through
 * set_Id and builds the spinner adapter. Only then does it call set_Reset, which needs both the
 * views and the adapter to restore the stored values. Avatar clicks and the spinner only change
 * the path and language fields; nothing is written until the save button passes its checks. Saving
 * copies the values into the preferences and into static fields of Utils, notifies
 * Utils.onChangeInfo and pops this fragment off the back stack.
 */
package team.sbs.aienglish.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;

public class Personal_Details_Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private Custom_Button btn_save;
    private Custom_EditText tv_username;
    private Spinner spinner_language;
    private ImageView img_1, img_2, img_3, img_4, img_5;
    private RelativeLayout activity_setting;
    private ArrayList<CharSequence> languages = null;
    private ArrayAdapter<CharSequence> arrayAdapter;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * File names stored under "image"; the index of each name matches img_1 to img_5 and the user1
     * to user5 drawables.
     */
    private String[] paths = {"user1.png", "user2.png", "user3.png", "user4.png", "user5.png"};
    /**
     * path is the chosen avatar name and language is the spinner's current item text; these are
     * the values a save writes.
     */
    private String path = "", language = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_details, container, false);
        Utils.hintInput(getActivity());

        languages = Utils.getCountry(getActivity());

        sharedPreferences = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        // The editor is kept for the fragment's life, and its puts reach the file only when
        // onClick calls apply.
        editor = sharedPreferences.edit();

        set_Id();

        // Kept in a field because set_Reset looks up the stored language in this adapter to pick
        // the spinner position.
        arrayAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_text, languages);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner_language.setAdapter(arrayAdapter);
        spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter at selection time, so language holds the text of the item
                // the spinner shows.
                language = spinner_language.getAdapter().getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must run after set_Id and the adapter setup, since it writes into the bound views and
        // asks the adapter for a position.
        set_Reset();

        // On a key-down of Enter or the D-pad center, Utils.hintInput is called and true is
        // returned, so the edit text does not act on the key itself. Any other key returns false
        // and is handled normally.
        tv_username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            Utils.hintInput(getActivity());
                            Log.e("ACTION", "ENTER");
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Restores the stored nickname, avatar and language into the views. A stored "user3.png" loads
     * user3_checked into img_3. With no stored image, path becomes "user.png", which equals none
     * of the five names, so no avatar is shown checked.
     */
    private void set_Reset() {
        tv_username.setText(sharedPreferences.getString("username", ""));
        path = sharedPreferences.getString("image", "user.png");

        if (path.equals(paths[0])) {
            Glide.with(this).load(R.drawable.user1_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_1);
        } else if (path.equals(paths[1])) {
            Glide.with(this).load(R.drawable.user2_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_2);
        } else if (path.equals(paths[2])) {
            Glide.with(this).load(R.drawable.user3_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_3);
        } else if (path.equals(paths[3])) {
            Glide.with(this).load(R.drawable.user4_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_4);
        } else if (path.equals(paths[4])) {
            Glide.with(this).load(R.drawable.user5_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_5);
        }
        spinner_language.setSelection(arrayAdapter.getPosition(sharedPreferences.getString("language", "")));
    }

    /**
     * Looks up every view from the inflated layout. The save button and all five avatars share
     * onClick, which tells them apart by view id.
     */
    private void set_Id() {
        activity_setting = view.findViewById(R.id.activity_setting);

        btn_save = view.findViewById(R.id.btn_save);
        tv_username = view.findViewById(R.id.tv_username);

        img_1 = view.findViewById(R.id.img_1);
        img_2 = view.findViewById(R.id.img_2);
        img_3 = view.findViewById(R.id.img_3);
        img_4 = view.findViewById(R.id.img_4);
        img_5 = view.findViewById(R.id.img_5);
        spinner_language = view.findViewById(R.id.spinner_language);

        btn_save.setOnClickListener(this);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);
        img_3.setOnClickListener(this);
        img_4.setOnClickListener(this);
        img_5.setOnClickListener(this);

        tv_username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // On an Enter key-down, hides the soft keyboard using the window token of
                // whichever view has focus; returning false lets the edit text still receive the
                // key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        // Touching the layout background calls Utils.hintInput. Any exception from it is ignored,
        // and returning false leaves the touch for other handlers.
        activity_setting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Utils.hintInput(getActivity());
                } catch (Exception e) {

                }
                return false;
            }
        });


    }

    /**
     * Resets all five avatars to their unchecked drawables. Callers load the checked drawable
     * afterwards, so that later Glide request on the same ImageView replaces the unchecked one and
     * exactly one avatar looks selected.
     */
    private void set_default_img() {
        Glide.with(this).load(R.drawable.user1).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_1);
        Glide.with(this).load(R.drawable.user2).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_2);
        Glide.with(this).load(R.drawable.user3).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_3);
        Glide.with(this).load(R.drawable.user4).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_4);
        Glide.with(this).load(R.drawable.user5).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared Utils.inProgress flag whenever this fragment is destroyed.
        Utils.inProgress = false;
    }

    @Override
    public void onClick(View v) {
        // Avatar clicks only record the name and redraw the highlight; e.g. tapping img_2 sets
        // path to "user2.png". Nothing is persisted until btn_save.
        switch (v.getId()) {
            case R.id.img_1:
                path = paths[0];
                set_default_img();
                Glide.with(this).load(R.drawable.user1_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_1);
                break;
            case R.id.img_2:
                path = paths[1];
                set_default_img();
                Glide.with(this).load(R.drawable.user2_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_2);
                break;
            case R.id.img_3:
                path = paths[2];
                set_default_img();
                Glide.with(this).load(R.drawable.user3_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_3);
                break;
            case R.id.img_4:
                path = paths[3];
                set_default_img();
                Glide.with(this).load(R.drawable.user4_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_4);
                break;
            case R.id.img_5:
                path = paths[4];
                set_default_img();
                Glide.with(this).load(R.drawable.user5_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_5);
                break;
            case R.id.btn_save:
                // The nickname is checked before the avatar, so an empty name shows its error and
                // the avatar check is not reached.
                if ("".equals(tv_username.getText().toString())) {
                    tv_username.setFocusable(true);
                    tv_username.setError("Fill your nick name");
                } else if ("".equals(path)) {
                    Toast.makeText(getActivity(), "Choose your avatar", Toast.LENGTH_SHORT).show();
                } else {
                    // Values go into the editor first, then into the Utils fields; targetLang is
                    // derived from the new language through Utils.getTargetLanguage.
                    editor.putString("username", tv_username.getText().toString());
                    editor.putString("image", path);
                    editor.putString("language", language);

                    Utils.language = language;
                    Utils.targetLang = Utils.getTargetLanguage(getActivity(),Utils.language);
                    Utils.username = tv_username.getText().toString();
                    Utils.uri_image = path;
                    // The callback runs after every Utils field holds the new values, and before
                    // apply writes the editor's changes.
                    Utils.onChangeInfo.changeInfo();
                    editor.apply();
                    // Returns to the previous screen only after a successful save; on a failed
                    // check the fragment stays open.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }
}
