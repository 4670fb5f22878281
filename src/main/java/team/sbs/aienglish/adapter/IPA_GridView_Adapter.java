/*
 * Lists IPA entries in a grid, each row showing a name and a play button. A single VideoView with
 * its MediaController, set inside one AlertDialog, is built in the constructor and shared by every
 * row. Pressing play points that view at the entry's link, starts playback and shows the dialog.
 * add and clear change the list and notify the grid at once.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.connection.IPA;
import team.sbs.aienglish.custom.Custom_TextView;

public class IPA_GridView_Adapter extends BaseAdapter {
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private VideoView videoView;
    private MediaController mediaController;

    private List<IPA> ipa_list;

    public IPA_GridView_Adapter (Context context) {
        this.context = context;
        ipa_list = new ArrayList<IPA>();

        // One video view serves all rows, so starting another entry replaces what is playing.
        videoView = new VideoView(context);
        mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        this.builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // The button has no listener, so pressing it only dismisses the dialog; a tap outside also
        // closes it because the dialog is cancelable.
        builder.setPositiveButton("Cancel", null);
        builder.setView(videoView);
        dialog = builder.create();
    }

    public void add(IPA ipa) {
        ipa_list.add(ipa);
        notifyDataSetChanged();
    }

    public void clear(){
        ipa_list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ipa_list.size();
    }

    @Override
    public Object getItem(int position) {
        return ipa_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode.
        return ipa_list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IPA ipa = (IPA) getItem(position);
        // A new holder and view are made on every call; the tag is set but never read back here.
        ViewHolder holder = new ViewHolder();

        View v = View.inflate(context, R.layout.item_ipa, null);
        holder.img_btn_play = v.findViewById(R.id.img_btn_play);
        holder.tv_name = v.findViewById(R.id.tv_name);
        v.setTag(holder);

        holder.tv_name.setText(ipa.name);
        // The listener captures this row's entry, so each button plays its own link.
        holder.img_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.setVideoURI(Uri.parse(ipa.link));
                videoView.start();
                dialog.show();
            }
        });

        return v;
    }

    static class ViewHolder{
        ImageButton img_btn_play;
        Custom_TextView tv_name;
    }
}
