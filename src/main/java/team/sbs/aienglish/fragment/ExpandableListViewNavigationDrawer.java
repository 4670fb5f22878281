package team.sbs.aienglish.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.adapter.Expandable_Lv_Adapter;

/**
 * Navigation drawer fragment that holds an expandable list.
 */
public class ExpandableListViewNavigationDrawer extends Fragment {

    private View view;
    private ExpandableListView expandable_lv_navigation_drawer;
    private Expandable_Lv_Adapter expandable_lv_adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.expandable_lv_navigationdrawer_fm, container, false);

        expandable_lv_navigation_drawer = view.findViewById(R.id.expandable_lv_navigation_drawer);

        return view;
    }

    /**
     * Four group titles map to their child lists. Only "Setting" has a child, "Fault checker". The
     * others map to null, so anything reading the map must treat null as "no children".
     */
    private void setupItem() {

        List<String> list_brand_name = new ArrayList<>();
        HashMap<String, List<String>> list_cart_name = new HashMap<>();

        list_brand_name.add("Personal details");
        list_brand_name.add("Setting");
        list_brand_name.add("Feed back");
        list_brand_name.add("About us");

        List<String> settings = new ArrayList<>();
        settings.add("Fault checker");

        list_cart_name.put(list_brand_name.get(0), null);
        list_cart_name.put(list_brand_name.get(1), settings);
        list_cart_name.put(list_brand_name.get(2), null);
        list_cart_name.put(list_brand_name.get(3), null);

    }

}
