/*
 * Background service that, when a saved user id exists, starts a thread polling whether one of the
 * app's own activities is on top. Once none is, it deletes that user's Firebase Realtime Database
 * records, clears the saved id and stops itself. The static loop flag ends the polling, and it is
 * set false straight away when no id is stored. The deletion reads the user's conversation
 * children once, removes each linked RoomConversation node and the partner's back-link, then
 * removes the user's own node and room entry. onStartCommand returns START_STICKY.
 */
package team.sbs.aienglish.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;

public class AIEnglishServices extends Service {
    private Thread thread;
    /**
     * Static flag read by the polling thread on each pass. This class only ever sets it false:
     * when polling ends, and when no user id is saved.
     */
    public static boolean loop = true;
    private DatabaseReference databaseReference;
    private SharedPreferences sharedPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with an exception, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences file is named by the same string resource later used as the root
        // database key. The saved id is copied into the shared Utils.id_user, which
        // destroyDatabase reads.
        sharedPreferences = getSharedPreferences(getString(R.string.low_intermediate), Context.MODE_PRIVATE);
        Utils.id_user = sharedPreferences.getString("id_user", "");
        // An empty string means no user is saved, so there is nothing to clean and the flag is
        // cleared instead of starting a thread.
        if (!"".equals(Utils.id_user)) {
            // Poll until the app leaves the foreground, then clean up the user's data
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (loop) {
                        // Checks run back to back with no pause between them, logging on every
                        // pass while the app stays in front.
                        if (!isApplicationBroughtToBackground()) {
                            Log.e("Service", "LOOP|");
                        }
                        else
                        {
                            // The flag is cleared first so the loop cannot run again.
                            // destroyDatabase only registers an asynchronous listener and edits
                            // preferences, so stopSelf runs at once without waiting for the
                            // deletions.
                            loop = false;
                            destroyDatabase();
                            stopSelf();
                            Log.e("Service","Stop|");
                            break;
                        }
                    }
                }
            });
            thread.start();
        }
        else
            loop = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // reruns with whatever id is still saved.
        return START_STICKY;
    }

    private void destroyDatabase() {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Reads root/userId/conversation, where each child's key is a partner id and its value
        // names a RoomConversation node. For example, child "p1" with value "r5" removes
        // RoomConversation/r5 and root/p1/conversation/userId.
        databaseReference.child(getString(R.string.low_intermediate)).child(Utils.id_user).child("conversation").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // One pass is enough: the removals below would fire this listener again.
                dataSnapshot.getRef().removeEventListener(this);
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    databaseReference.child("RoomConversation").child(data.getValue().toString()).removeValue();
                    databaseReference.child(getString(R.string.low_intermediate)).child(data.getKey()).child("conversation").child(Utils.id_user).removeValue();
                }
                // After the loop, the user's own node is removed along with its entry under
                // Room/root/room_name. Utils.room_name is read as it stands when the callback
                // fires.
                databaseReference.child(getString(R.string.low_intermediate)).child(Utils.id_user).removeValue();
                databaseReference.child("Room").child(getString(R.string.low_intermediate)).child(Utils.room_name).child(Utils.id_user).removeValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // These preference removals run right after the listener is registered, without waiting
        // for the callback, so the id is cleared even if the read never finishes. apply writes in
        // the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("id_user");
        editor.remove("exists");
        editor.apply();
    }

    /**
     * Returns false when the top activity of the front task is one of this package's declared
     * activities, or when the package lookup fails. Returns true when no task is reported or the
     * top activity is not listed. Only the single front task from getRunningTasks(1) is checked.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                for (ActivityInfo activityInfo : pi.activities) {
                    if (topActivity.getClassName().equals(activityInfo.name)) {
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
