/*
 * Fills a ListView with one row per conversation partner. Each row shows an avatar loaded by Glide
 * from the entry's uri, the nickname, the last message and, when the count is positive, a badge
 * with the number of unseen messages. The row count comes from the shared Utils.users list, but
 * row content comes from the messages list given to the constructor. So messages must hold at
 * least as many entries as Utils.users.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Message_Title;

public class ListView_Adapter_Partner extends BaseAdapter {
    private List<Message_Title> messages = new ArrayList<>();
    private Context context;

    public ListView_Adapter_Partner(Context context, List<Message_Title> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return Utils.users.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1 = null;
        ViewHolder viewHolder = null;
        // Views are never recycled. Each call inflates a new row, so a badge set on one row cannot
        // carry over to another.
        if (getCount() > i) {
            viewHolder = new ViewHolder();
            view1 = View.inflate(context, R.layout.item_lv_partner, null);
            viewHolder.imageView = view1.findViewById(R.id.img_user);
            viewHolder.tv_username = view1.findViewById(R.id.tv_username);
            viewHolder.tv_message = view1.findViewById(R.id.tv_message);
            viewHolder.tv_count_not_seen = view1.findViewById(R.id.tv_count_not_seen);
            Message_Title message_title = messages.get(i);
            // Shows the user drawable when the uri fails to load.
            Glide.with(context).load(message_title.uri).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
            viewHolder.tv_username.setText(message_title.nick);
            viewHolder.tv_message.setText(message_title.message);
            if (message_title.count_message_not_seen > 0) {
                // Appending "" turns the count into text, so 3 becomes "3". setText with a bare
                // int would treat it as a string resource id.
                viewHolder.tv_count_not_seen.setText(message_title.count_message_not_seen + "");
                viewHolder.tv_count_not_seen.setBackgroundResource(R.drawable.badge_circle);
            }
        }
        return view1;
    }

    static class ViewHolder {
        Custom_TextView tv_username;
        Custom_TextView tv_message;
        Custom_TextView tv_count_not_seen;
        ImageView imageView;
    }
}
