/*
 * Shows the shared Utils.entity_irregular_verbs list as rows of three verb forms: infinitive, past
 * simple and past participle. Count, items and ids are read from that list on every call, so
 * changes to it appear once the ListView refreshes. Rows are recycled. A new row is inflated only
 * when the ListView offers none, and its text views are kept in a ViewHolder stored as the view's
 * tag.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Entity_Irregular_Verb;

public class ListView_Irregular_Verbs_Adapter extends BaseAdapter {
    private Context context;

    public ListView_Irregular_Verbs_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Utils.entity_irregular_verbs.size();
    }

    @Override
    public Object getItem(int i) {
        return Utils.entity_irregular_verbs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the verb object's hashCode, so two verbs with equal hashes get the same id.
        return Utils.entity_irregular_verbs.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        Entity_Irregular_Verb irregular_verb = (Entity_Irregular_Verb) getItem(i);
        if (view == null) {
            view = View.inflate(context, R.layout.item_irregular_verb, null);
            holder = new ViewHolder();
            holder.tv_infinitive = view.findViewById(R.id.tv_infinitive);
            holder.tv_pastSimple = view.findViewById(R.id.tv_simple);
            holder.tv_pastParticiple = view.findViewById(R.id.tv_participle);
            view.setTag(holder);
        } else {
            // Recycled rows come from the branch above, so the tag is a ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        // All three fields are overwritten on every call, so a recycled row never keeps text from
        // the verb it showed before.
        holder.tv_infinitive.setText(irregular_verb.infinitive);
        holder.tv_pastSimple.setText(irregular_verb.pastSimple);
        holder.tv_pastParticiple.setText(irregular_verb.pastParticiple);
        return view;
    }

    static class ViewHolder {
        Custom_TextView tv_infinitive;
        Custom_TextView tv_pastSimple;
        Custom_TextView tv_pastParticiple;
    }
}
