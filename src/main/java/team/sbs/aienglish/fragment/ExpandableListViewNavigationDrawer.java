/*
 * Fills the navigation drawer with an expandable list of four groups and handles taps on them.
 * Personal details opens a fragment over the main layout, Feed back starts an email chooser, and
 * About us shows a dialog. Setting expands to a single Fault checker child, which shows the log
 * help in a dialog.
 */
package team.sbs.aienglish.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.Expandable_Lv_Adapter;
import team.sbs.aienglish.listener.OnListener;

public class ExpandableListViewNavigationDrawer extends Fragment {

    private View view;
    private ExpandableListView expandable_lv_navigation_drawer;
    private Expandable_Lv_Adapter expandable_lv_adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.expandable_lv_navigationdrawer_fm, container, false);

        expandable_lv_navigation_drawer = view.findViewById(R.id.expandable_lv_navigation_drawer);
        setupItem();

        return view;
    }

    private void setupItem() {

        List<String> list_brand_name = new ArrayList<>();
        HashMap<String, List<String>> list_cart_name = new HashMap<>();

        list_brand_name.add("Personal details");
        list_brand_name.add("Setting");
        list_brand_name.add("Feed back");
        list_brand_name.add("About us");

        List<String> settings = new ArrayList<>();
        settings.add("Fault checker");

        // Only Setting has children; the other groups map to null, and their clicks are consumed
        // below so they do not expand.
        list_cart_name.put(list_brand_name.get(0), null);
        list_cart_name.put(list_brand_name.get(1), settings);
        list_cart_name.put(list_brand_name.get(2), null);
        list_cart_name.put(list_brand_name.get(3), null);

        expandable_lv_adapter = new Expandable_Lv_Adapter(getActivity(), list_brand_name, list_cart_name);
        expandable_lv_navigation_drawer.setAdapter(expandable_lv_adapter);
        expandable_lv_navigation_drawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Positions follow the order in which the groups were added to list_brand_name.
                switch (groupPosition) {
                    case 0:
                        openPersonalDetails();
                        return true;
                    case 2:
                        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps;
                        // only the subject is filled in, not a recipient.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feed back");
                        startActivity(Intent.createChooser(intent, "Feed back"));
                        return true;
                    case 3:
                        showDialog("About us", getString(R.string.about_us));
                        return true;
                }
                // "Setting" opens to its children.
                return false;
            }
        });
        expandable_lv_navigation_drawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Setting has one child, so any child click shows the fault checker help, turned
                // into styled text by Utils.toHMTL.
                showDialog("Fault checker", Utils.toHMTL(getString(R.string.logs)));
                return true;
            }
        });
    }

    /**
     * Opens the personal details over the main screen, once at a time; the fragment clears
     * Utils.inProgress when it goes.
     */
    private void openPersonalDetails() {
        if (Utils.inProgress) return;
        // The activity must implement OnListener, since its close() is called before the
        // transaction.
        Utils.inProgress = true;
        ((OnListener) getActivity()).close();
        // The details fragment is added over R.id.layout_main and put on the back stack, so Back
        // removes it and shows the main screen again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_main, new Personal_Details_Fragment()).addToBackStack(null).commit();
    }

    /**
     * Shows a plain dialog whose OK button only dismisses it.
     */
    private void showDialog(String title, CharSequence message) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

}
