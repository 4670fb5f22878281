/*
 * Shows the irregular-verbs page: a ListView filled by ListView_Irregular_Verbs_Adapter, a search
 * box whose suggestions come from a separate AutocompleteTextView_Irregular_Verbs_Adapter, and
 * three column headers for the infinitive, past simple and past participle. All set-up happens
 * once in onCreateView, and the fragment keeps no other state.
 */
package team.sbs.aienglish.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import team.sbs.aienglish.R;
import team.sbs.aienglish.adapter.AutocompleteTextView_Irregular_Verbs_Adapter;
import team.sbs.aienglish.adapter.ListView_Irregular_Verbs_Adapter;
import team.sbs.aienglish.custom.Custom_TextView;

public class Irregular_Verbs_Fragment extends Fragment {
    View view;
    private ListView lv_irregular_verbs;
    private Custom_TextView tv_infinitive;
    private Custom_TextView tv_pastSimple;
    private Custom_TextView tv_pastParticiple;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.irregular_verbs_fragment,container,false);
        lv_irregular_verbs = view.findViewById(R.id.lv_irregular_verbs);
        tv_infinitive = view.findViewById(R.id.tv_infinitive);
        tv_pastSimple = view.findViewById(R.id.tv_simple);
        tv_pastParticiple = view.findViewById(R.id.tv_participle);

        // The list and the search box use different adapter instances; nothing in this fragment
        // links a search pick to the list.
        ListView_Irregular_Verbs_Adapter listView_irregular_verbs_adapter = new ListView_Irregular_Verbs_Adapter(getActivity());
        lv_irregular_verbs.setAdapter(listView_irregular_verbs_adapter);
        AutoCompleteTextView search_irregular_verb = view.findViewById(R.id.search_irregular_verb);
        // Suggestions appear after one typed character.
        search_irregular_verb.setThreshold(1);
        search_irregular_verb.setAdapter(new AutocompleteTextView_Irregular_Verbs_Adapter(getActivity()));

        // Header texts come from string resources and are set to black here, overriding any colour
        // given in the layout.
        tv_pastParticiple.setText(getString(R.string.pastParticiple));
        tv_pastParticiple.setTextColor(Color.BLACK);
        tv_pastSimple.setText(getString(R.string.pastSimple));
        tv_pastSimple.setTextColor(Color.BLACK);
        tv_infinitive.setText(getString(R.string.infinitive));
        tv_infinitive.setTextColor(Color.BLACK);
        return view;
    }
}
