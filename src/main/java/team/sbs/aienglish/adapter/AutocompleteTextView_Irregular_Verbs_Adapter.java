/*
 * Shows irregular-verb suggestions for an autocomplete field, each row giving the infinitive, past
 * simple and past participle. The filter scans Utils.entity_irregular_verbs off the UI thread for
 * verbs where any of the three forms starts with the typed text, ignoring case. publishResults
 * then puts the matches into suggestions and into the adapter's items. getView reads rows from
 * suggestions through a ButterKnife-bound holder kept in the row's tag.
 */
package team.sbs.aienglish.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Entity_Irregular_Verb;

public class AutocompleteTextView_Irregular_Verbs_Adapter extends ArrayAdapter<Entity_Irregular_Verb> {

    private List<Entity_Irregular_Verb> suggestions;
    private Context context;

    public AutocompleteTextView_Irregular_Verbs_Adapter(@NonNull Context context) {
        super(context,0);
        this.context = context;
        suggestions = new ArrayList<Entity_Irregular_Verb>();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so binding happens only when a
        // row is first inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.item_irregular_verb, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rows come from suggestions, so the position must be within the last published match
        // list.
        Entity_Irregular_Verb item = suggestions.get(position);
        holder.tv_infinitive.setText(item.infinitive);
        holder.tv_simple.setText(item.pastSimple);
        holder.tv_participle.setText(item.pastParticiple);

        return view;
    }

    @Override
    public Filter getFilter() {
        return filterIrregularVerbs;
    }

    Filter filterIrregularVerbs = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A picked row puts its infinitive into the field, even when the match came from a
            // past form.
            return (((Entity_Irregular_Verb) resultValue).infinitive);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result;

            if (constraint != null) {
                // Built apart from suggestions, which getView reads on the UI thread meanwhile.
                List<Entity_Irregular_Verb> matches = new ArrayList<Entity_Irregular_Verb>();
                for (Entity_Irregular_Verb entity_irregular_verb: Utils.entity_irregular_verbs){
                    // A match on any one form is enough: typing "wen" finds the verb whose past
                    // simple is "went", and the field then shows its infinitive.
                    if (entity_irregular_verb.pastSimple.toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || entity_irregular_verb.pastParticiple.toLowerCase().startsWith(constraint.toString().toLowerCase())
                            || entity_irregular_verb.infinitive.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        matches.add(entity_irregular_verb);
                    }
                }
                result = new FilterResults();
                result.values = matches;
                result.count = matches.size();
            } else {
                // A null constraint yields count 0; publishResults then leaves the previous
                // suggestions in place.
                result = new FilterResults();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.count > 0) {
                suggestions = (ArrayList<Entity_Irregular_Verb>) results.values;
                clear();
                addAll(suggestions);
                notifyDataSetChanged();
            }
        }
    };

    static class ViewHolder{
        @BindView(R.id.tv_infinitive)
        Custom_TextView tv_infinitive;

        @BindView(R.id.tv_simple)
        Custom_TextView tv_simple;

        @BindView(R.id.tv_participle)
        Custom_TextView tv_participle;

        public ViewHolder(View view) {
            // Binding fills the three annotated fields from the view through the generated binding
            // class.
            ButterKnife.bind(this, view);
        }
    }
}
