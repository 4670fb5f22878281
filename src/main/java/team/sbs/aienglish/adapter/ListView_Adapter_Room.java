/*
 * Lists rooms, one row each, showing the room's name, its occupancy out of a fixed 50 and a flag
 * when onRoom is true. Each call inflates a new row. The list passed in is read directly on every
 * call, so changes to it show on the next refresh.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Room;

public class ListView_Adapter_Room extends BaseAdapter {
    private List<Room> rooms = new ArrayList<>();
    private Context context;

    public ListView_Adapter_Room(Context context, List<Room> rooms) {
        this.rooms = rooms;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return this.rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the row the ListView's layout params
        // without adding it. The ListView adds the row itself.
        View view1 = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lv_room, viewGroup, false);
        Custom_TextView tv_name_room = view1.findViewById(R.id.tv_name_room);
        Custom_TextView tv_number = view1.findViewById(R.id.tv_number);
        ImageView imageView = view1.findViewById(R.id.img_on_room);
        tv_name_room.setText(this.rooms.get(i).name);
        // number is shown over 50, so 12 becomes "12/50".
        tv_number.setText(this.rooms.get(i).number + "/50");
        if (this.rooms.get(i).onRoom) {
            imageView.setBackgroundResource(R.drawable.flag);
        } else {
            // Resource id 0 removes the background, so the row shows no flag.
            imageView.setBackgroundResource(0);
        }
        return view1;
    }
}
