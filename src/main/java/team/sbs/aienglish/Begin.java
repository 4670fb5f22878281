/*
 * Acts as the launch screen: onCreate loads the click animations, the "USER" preferences, the
 * irregular-verb table and the Firebase root reference into static fields of Utils, then checks
 * Google Play services. When the check passes, startApp runs at once; when it fails, startApp runs
 * after the error dialog closes, with Utils.updateGoogleService false. startApp waits one second,
 * then opens PersonalDetails when no username is stored and MainActivity otherwise.
 */
package team.sbs.aienglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.FirebaseDatabase;

import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.setting.PersonalDetails;

public class Begin extends AppCompatActivity {

    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1000;

    LinearLayout layout_begin;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /** Set by the first startApp call, so the next screen opens once. */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
        layout_begin = findViewById(R.id.layout_begin);

        Utils.animation_click_alpha = AnimationUtils.loadAnimation(this, R.anim.animation_click_alpha);
        Utils.animation_click_rotate = AnimationUtils.loadAnimation(this, R.anim.animation_click_rotate);

        // Every stored value comes from the private "USER" preferences file; missing keys fall
        // back to the defaults given here: "" for language and username, and "user.png" for the
        // image.
        sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);

        Utils.language = sharedPreferences.getString("language","");

        // getTargetLanguage finds the line of map/language.txt whose second field equals the
        // stored language and yields its first field; with no match, targetLang becomes null,
        // replacing its "en" default.
        Utils.targetLang = Utils.getTargetLanguage(this, Utils.language);
        Utils.username = sharedPreferences.getString("username","");
        Utils.uri_image = sharedPreferences.getString("image","user.png");
        Utils.entity_irregular_verbs =  Utils.getTableIrregularVerbs(this);
        Utils.databaseReference = FirebaseDatabase.getInstance().getReference();

        // On success updateGoogleService returns true and the app starts here; on failure it
        // returns false after arranging for startApp to be called from the dialog, so nothing more
        // happens here.
        if(updateGoogleService(this)){
            Utils.updateGoogleService = true;
            startApp();
        };

    }

    private void startApp(){
        // Cancelling the error dialog also dismisses it, and both listeners call here.
        if (started) return;
        started = true;
        // Read again because startApp may run well after onCreate, once the Play services dialog
        // is closed.
        Utils.username = sharedPreferences.getString("username","");
        // The empty default, also used for a missing key, leads to PersonalDetails; any other name
        // opens MainActivity with isFirstUse false. Both branches wait 1000 ms, so the launch
        // screen stays up for a second.
        if("".equals(Utils.username)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Begin.this, PersonalDetails.class);
                    startActivity(i);
                }
            }, 1000);
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Begin.this, MainActivity.class);
                    i.putExtra("isFirstUse", false);
                    startActivity(i);
                }
            }, 1000);
        }
    }

    private boolean updateGoogleService(Activity activity) {

        boolean result = false;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (status != ConnectionResult.SUCCESS) {
            Dialog dialog =  googleApiAvailability.getErrorDialog(activity, status,REQUEST_GOOGLE_PLAY_SERVICES);
            // getErrorDialog may return null when it has no dialog for the status; the app then
            // goes on as if the dialog had been closed.
            if (dialog == null) {
                Utils.updateGoogleService = false;
                startApp();
                return result;
            }
            dialog.show();

            // Whether the dialog is dismissed or cancelled, the app goes on once with
            // updateGoogleService set to false.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.updateGoogleService = false;
                    startApp();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Utils.updateGoogleService = false;
                    startApp();
                }
            });
        }else{
            // Only this branch yields true, which tells onCreate to call startApp itself.
            result = true;
        }

        return result;
    }
}
