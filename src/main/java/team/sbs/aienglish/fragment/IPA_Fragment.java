/*
 * Shows the sounds stored under the database's IPA node in a grid and keeps the grid in step with
 * that node while the view exists. A value listener is attached in onCreateView and detached in
 * onDestroyView, so the two must stay paired.
 */
package team.sbs.aienglish.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import team.sbs.aienglish.R;
import team.sbs.aienglish.adapter.IPA_GridView_Adapter;
import team.sbs.aienglish.connection.IPA;

/**
 * The IPA page: a grid of the sounds under the IPA node, each with a button that plays its video.
 */
public class IPA_Fragment extends Fragment {
    /** Attached with the view, removed with it. */
    private ValueEventListener soundsListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipa_fm, container, false);
        GridView gv_ipa = view.findViewById(R.id.gv_ipa);
        final IPA_GridView_Adapter adapter = new IPA_GridView_Adapter(getActivity());
        gv_ipa.setAdapter(adapter);
        soundsListener = FirebaseDatabase.getInstance().getReference().child("IPA").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole node, so the adapter is emptied and refilled in
                // child order rather than patched; a cancelled read leaves the last list shown.
                adapter.clear();
                for (DataSnapshot data : dataSnapshot.getChildren())
                    adapter.add(data.getValue(IPA.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removal needs the same listener object used when attaching; without it updates would
        // keep reaching an adapter whose view is gone.
        FirebaseDatabase.getInstance().getReference().child("IPA").removeEventListener(soundsListener);
        super.onDestroyView();
    }
}
