/*
 * Collects a nickname, one of five avatars and a language, then saves them and opens the main
 * screen. The avatar is chosen by clicks, the language by the spinner, and each writes its own
 * field, `path` or `language`. `onClick` reads both fields when save is pressed. If the nickname
 * and avatar checks pass, the values go to the "USER" preferences and to static fields on Utils.
 * MainActivity is then started with `isFirstUse` set and this activity finishes. `onCreate` must
 * run `set_Id` before it configures the spinner, because that is where the views are looked up.
 */
package team.sbs.aienglish.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Locale;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;
import team.sbs.aienglish.home.MainActivity;

/**
 * One `onClick` serves the save button and all five avatar images, because `set_Id` registers this
 * activity as their click listener.
 */
public class PersonalDetails extends AppCompatActivity implements View.OnClickListener {
    private Custom_EditText tv_username;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private Custom_Button btn_save;
    private ImageView img_1,img_2,img_3,img_4,img_5;
    private Spinner spinner_language;
    private RelativeLayout activity_setting;

    /**
     * The empty list is only a placeholder; `onCreate` replaces it with `Utils.getCountry` before
     * the adapter wraps it.
     */
    private ArrayList<CharSequence> languages = new ArrayList<>();

    /**
     * Index i belongs to `img_(i+1)`, so tapping `img_3` stores `paths[2]`, "user3.png", under the
     * "image" key.
     */
    private String[] paths = {"user1.png","user2.png","user3.png","user4.png","user5.png"};
    /**
     * Save is refused while `path` is still empty. `language` stays empty until the spinner
     * listener reports a selection.
     */
    private String path = "", language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_details);

        // This must be loaded before the adapter is built, since the adapter shows exactly this
        // list.
        languages = Utils.getCountry(this);

        sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // If the view lookups and listeners are not set up here first, `spinner_language` is still
        // null on the next lines.
        set_Id();

        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_text, languages);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner_language.setAdapter(arrayAdapter);
        spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored language is the item's display text, taken from the adapter at the
                // selected position.
                language = spinner_language.getAdapter().getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This is the device's language code, such as "en". `getPosition` finds the item equal to
        // what `Utils.getLanguage` returns, and gives -1 if no item matches.
        String target = Locale.getDefault().getLanguage().trim();
        spinner_language.setSelection(arrayAdapter.getPosition(Utils.getLanguage(this,target)));

        tv_username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press acts once. Returning true consumes Enter
                // and D-pad center, so the edit text never receives them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            Utils.hintInput(PersonalDetails.this);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void set_Id(){
        activity_setting = findViewById(R.id.activity_setting);

        btn_save = findViewById(R.id.btn_save);

        tv_username = findViewById(R.id.tv_username);
        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        img_3 = findViewById(R.id.img_3);
        img_4 = findViewById(R.id.img_4);
        img_5 = findViewById(R.id.img_5);
        spinner_language = findViewById(R.id.spinner_language);

        btn_save.setOnClickListener(this);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);
        img_3.setOnClickListener(this);
        img_4.setOnClickListener(this);
        img_5.setOnClickListener(this);

        tv_username.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard. Returning false still lets the edit text receive
                // the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        // Any touch on the root layout calls `Utils.hintInput`, and any exception it throws is
        // ignored. Returning false lets the touch carry on normally.
        activity_setting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    Utils.hintInput(PersonalDetails.this);
                } catch (Exception e) {
                }
                return false;
            }
        });
    }
    /**
     * Loads the unselected image into all five views, so that afterwards no avatar appears
     * highlighted.
     */
    private void set_default_img(){
        Glide.with(this).load(R.drawable.user1).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_1);
        Glide.with(this).load(R.drawable.user2).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_2);
        Glide.with(this).load(R.drawable.user3).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_3);
        Glide.with(this).load(R.drawable.user4).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_4);
        Glide.with(this).load(R.drawable.user5).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_5);
    }
    @Override
    public void onClick(View v) {
        // In each avatar case the reset runs before the checked image is loaded. Glide's `into()`
        // replaces any earlier request on the same view, so reversing the order would overwrite
        // the highlight with the plain image.
        switch (v.getId()){
            case R.id.img_1:
                path = paths[0];
                set_default_img();//để hết về mặc định lun

                Glide.with(this).load(R.drawable.user1_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_1);//chọn item 1 để xanh lên
                break;
            case R.id.img_2:
                path = paths[1];
                set_default_img();//để hết về mặc định lun

                Glide.with(this).load(R.drawable.user2_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_2);//chọn item 2 để xanh lên
                break;
            case R.id.img_3:
                path = paths[2];
                set_default_img();//để hết về mặc định lun

                Glide.with(this).load(R.drawable.user3_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_3);//chọn item 3 để xanh lên
                break;
            case R.id.img_4:
                path = paths[3];
                set_default_img();//để hết về mặc định lun

                Glide.with(this).load(R.drawable.user4_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_4);//chọn item 4 để xanh lên
                break;
            case R.id.img_5:
                path = paths[4];
                set_default_img();//để hết về mặc định lun

                Glide.with(this).load(R.drawable.user5_checked).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_5);//chọn item 5 để xanh lên
                break;
            case R.id.btn_save:
                // Only an exactly empty nickname is rejected; a name made of spaces passes.
                if ("".equals(tv_username.getText().toString())){
                    tv_username.setFocusable(true);
                    tv_username.setError("Fill your nick name");
                    return;
                }
                // `path` is set only by tapping an avatar, so this blocks saving until one is
                // chosen.
                if ("".equals(path)){
                    Toast.makeText(this, "Choose your avatar", Toast.LENGTH_SHORT).show();
                    return;
                }
                // `apply()` queues the write to disk without blocking. The three keys are
                // "username", "image" and "language".
                editor.putString("username",tv_username.getText().toString());
                editor.putString("image",path);
                editor.putString("language",language);
                editor.apply();

                // `targetLang` is derived from the chosen language by `Utils.getTargetLanguage`,
                // after `Utils.language` has been assigned.
                Utils.language = language;
                Utils.targetLang = Utils.getTargetLanguage(this, Utils.language);
                Utils.username = tv_username.getText().toString();
                Utils.uri_image = path;

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isFirstUse", true);
                // The activity is finished, so Back in MainActivity does not bring it back.
                startActivity(intent);
                finish();

                // `finish()` only schedules the activity's end, so this toast is still created and
                // shown after it.
                Toast.makeText(this, "Success!", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
