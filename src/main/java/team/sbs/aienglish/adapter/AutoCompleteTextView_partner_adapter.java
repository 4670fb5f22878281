/*
 * Shows partner suggestions for an autocomplete field whose input is matched against user nicks.
 * The filter runs performFiltering off the UI thread over Utils.users and returns a fresh match
 * list. publishResults then swaps that list into suggestions and into the adapter's own items.
 * getView and getSuggestions both index suggestions by position, so they depend on it holding what
 * the adapter last published. When a pass has no matches, or its constraint is null, nothing is
 * published, and both lists keep the previous pass's entries.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Message_Title;

/**
 * Adapter for partner autocomplete. Rows are drawn from the suggestions list, which each filtering
 * pass replaces with the users of Utils.users whose nick has that prefix. The ArrayAdapter's own
 * items are refilled from it when results are published.
 */
public class AutoCompleteTextView_partner_adapter extends ArrayAdapter<Message_Title> {

    private List<Message_Title> suggestions;
    private Context context;

    public AutoCompleteTextView_partner_adapter(@NonNull Context context) {
        super(context,0);
        this.context = context;
        suggestions = new ArrayList<Message_Title>();
    }

    /**
     * Returns the match at pos from the last published pass, the same list getView draws from, so
     * a position taken from the dropdown maps to the partner shown there.
     */
    public Message_Title getSuggestions(int pos){
        return suggestions.get(pos);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // from a recycled row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_lv_partner, parent, false);
        Message_Title message_title = suggestions.get(position);

        if (message_title != null) {
            ImageView imageView = v.findViewById(R.id.img_user);
            Custom_TextView tv_username = v.findViewById(R.id.tv_username);
            Custom_TextView tv_message = v.findViewById(R.id.tv_message);
            Custom_TextView tv_count_not_seen = v.findViewById(R.id.tv_count_not_seen);
            tv_username.setText(message_title.nick);
            tv_message.setText(message_title.message);

            // The badge gets text and background only for a positive unread count; with zero, the
            // layout's defaults stay in place.
            if (message_title.count_message_not_seen > 0){
                // Concatenating with the empty string turns the count into its text, so 3 shows as
                // "3".
                tv_count_not_seen.setText(""+message_title.count_message_not_seen);
                tv_count_not_seen.setBackgroundResource(R.drawable.badge_circle);
            }

            // An empty uri falls back to the bundled user image, drawn rounded with a border by
            // Utils; any other uri is loaded by Glide with disk caching of both source and resized
            // images.
            if ("".equals(message_title.uri)){
                Bitmap mBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
                RoundedBitmapDrawable drawable = Utils.createRoundedBitmapDrawableWithBorder(mBitmap, context.getResources());
                imageView.setImageDrawable(drawable);
            } else {
                Glide.with(context).load(message_title.uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }

        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return filterPartner;
    }

    Filter filterPartner = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a row is picked, the nick is the text that the field shows.
            return (((Message_Title) resultValue).nick);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            if (constraint != null && Utils.users != null) {
                // Built apart from suggestions: this runs on a worker thread while getView reads
                // suggestions on the UI thread.
                List<Message_Title> matches = new ArrayList<Message_Title>();
                for (Message_Title message_title: Utils.users){
                    // Both sides are lowercased, so typing "An" matches the nicks "anna" and
                    // "ANDY" but not "Dan".
                    if (message_title.nick.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        matches.add(message_title);
                    }
                }
                result.values = matches;
                result.count = matches.size();
            } else {
                // A null constraint or a null Utils.users gives count 0, which publishResults
                // ignores.
                result = new FilterResults();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.count > 0) {
                // The matches replace suggestions here, on the UI thread, together with the
                // adapter's items.
                suggestions = (ArrayList<Message_Title>) results.values;
                clear();
                addAll(suggestions);
                notifyDataSetChanged();
            }
        }
    };
}
