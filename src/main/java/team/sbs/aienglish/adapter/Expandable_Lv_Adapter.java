/*
 * Feeds an expandable list in which each group row shows a brand name and its child rows show card
 * names. Group data is read by position from list_brand_name, and child data by looking up the map
 * under that brand name. Both lists are held by reference, not copied, and every row view is
 * inflated anew on each call.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;

/**
 * Two-level list. Groups are brand names, and each group's children are the list stored in the map
 * under that name. A brand mapped to null, or to nothing, has no children.
 */
public class Expandable_Lv_Adapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> list_brand_name;
    private HashMap<String, List<String>> list_card_name;

    public Expandable_Lv_Adapter(Context context,
                                 List<String> list_brand_name,
                                 HashMap<String, List<String>> list_card_name){
        this.context = context;
        this.list_brand_name = list_brand_name;
        this.list_card_name = list_card_name;
    }

    @Override
    public int getGroupCount() {
        // One group per entry in the brand list, duplicates included.
        return list_brand_name.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the map entry for the brand at groupPosition; null means none.
        List<String> children = list_card_name.get(list_brand_name.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list_brand_name.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the child through the same brand-keyed lookup that getChildrenCount uses.
        return list_card_name.get(list_brand_name.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the name's hashCode, so two groups with equal names share an id;
        // hasStableIds returning false tells the list not to rely on ids staying tied to rows.
        return list_brand_name.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return list_card_name.get(list_brand_name.get(groupPosition)).get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String brand_name = (String) getGroup(groupPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated each time; convertView is never reused.
        View view = inflater.inflate(R.layout.brand_name_item_expandable, parent, false);

        Custom_TextView tv_brand_name = view.findViewById(R.id.tv_brand_name);
        tv_brand_name.setText(brand_name);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String card_name = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.card_name_item_expandable, parent, false);

        Custom_TextView tv_card_name = view.findViewById(R.id.tv_card_name);
        tv_card_name.setText(card_name);

        return view;
    }
}
