/*
 * Broadcast receiver that, on any intent it receives, logs the intent's data string and loads the
 * saved user id into Utils.id_user. If an id exists, it deletes that user's Firebase records with
 * the same steps as AIEnglishServices. It never compares the package name with its own, and it
 * leaves the stored preferences untouched.
 */
package team.sbs.aienglish.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;

/**
 * BroadcastReceiver to observe own app removals.
 *
 */
public class UninstallReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts this is a package: URI naming the affected package; here it is
        // only logged.
        String packageName = intent.getDataString();

        Log.e("Uninstalled:", packageName+ "package name of the program");

        sharedPreferences = context.getSharedPreferences(context.getString(R.string.low_intermediate), Context.MODE_PRIVATE);
        Utils.id_user = sharedPreferences.getString("id_user", "");

        destroyDatabase(context);
    }

    private void destroyDatabase(final Context context) {
        // Cleanup proceeds only when a user id is stored; the empty string that getString returns
        // by default means none is saved.
        if (!(Utils.id_user == null | Utils.id_user.equals(""))) {
            Utils.databaseReference = FirebaseDatabase.getInstance().getReference();
            // Same layout as the service: each conversation child maps a partner id to a
            // RoomConversation key, and both are removed. Here the reference is kept in the shared
            // static Utils.databaseReference rather than a field.
            Utils.databaseReference.child(context.getString(R.string.low_intermediate)).child(Utils.id_user).child("conversation").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // One pass is enough: the removals below would fire this listener again.
                    dataSnapshot.getRef().removeEventListener(this);
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Utils.databaseReference.child("RoomConversation").child(data.getValue().toString()).removeValue();
                        Utils.databaseReference.child(context.getString(R.string.low_intermediate)).child(data.getKey()).child("conversation").child(Utils.id_user).removeValue();
                    }
                    // Unlike the service, this code does not remove the saved id from preferences
                    // afterwards.
                    Utils.databaseReference.child(context.getString(R.string.low_intermediate)).child(Utils.id_user).removeValue();
                    Utils.databaseReference.child("Room").child(context.getString(R.string.low_intermediate)).child(Utils.room_name).child(Utils.id_user).removeValue();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
