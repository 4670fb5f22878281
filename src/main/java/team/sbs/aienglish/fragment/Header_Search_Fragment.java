/*
 * Lets the user search for a partner by name and opens a conversation with the chosen one.
 * Suggestions come from AutoCompleteTextView_partner_adapter, and a pick calls Utils.hintInput and
 * hands the adapter's Message_Title for that position to onChange. When Utils.updateGoogleService
 * is false, onChange shows the Google Play services error dialog instead of opening anything.
 * Otherwise it opens Conversation_Fragment_Partner in the list_partner_fm container and moves the
 * tab host and the pager to index 1.
 */
package team.sbs.aienglish.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.GoogleApiAvailability;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.AutoCompleteTextView_partner_adapter;
import team.sbs.aienglish.javaclass.Message_Title;

public class Header_Search_Fragment extends Fragment {
    View view;
    private AutoCompleteTextView search_partner ;
    private AutoCompleteTextView_partner_adapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.header_search_fm,container,false);
        search_partner = view.findViewById(R.id.search_partner);
        // Suggestions start after one typed character.
        search_partner.setThreshold(1);
        adapter = new AutoCompleteTextView_partner_adapter(getActivity());
        search_partner.setAdapter(adapter);

        search_partner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Utils.hintInput(getActivity());
                // i is the clicked position in the dropdown; the adapter maps it back to the user
                // behind that row.
                onChange(adapter.getSuggestions(i));
            }
        });
        return view;
    }
    private void onChange(final Message_Title user){
        // The dialog is built for the current availability code with request code 0. Nothing opens
        // on this path, and both dismiss and cancel leave the flag false, so the next pick shows
        // the dialog again.
        if (!Utils.updateGoogleService) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
            Dialog dialog = api.getErrorDialog(getActivity(), code, 0);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.updateGoogleService = false;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Utils.updateGoogleService = false;
                }
            });
        } else {
            // The partner's id, uri and nick reach the conversation under the keys id_partner, uri
            // and username.
            Bundle b = new Bundle();
            b.putString("id_partner", user.id);
            b.putString("uri", user.uri);
            b.putString("username", user.nick);
            Conversation_Fragment_Partner conversation_fragment_partner = new Conversation_Fragment_Partner();
            conversation_fragment_partner.setArguments(b);
            // Any conversation already shown under TAG_MESSAGE_PARTNER is removed in its own
            // committed transaction before the replace below.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(Utils.TAG_MESSAGE_PARTNER);
            if (fragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Enter and pop-enter animations are 0 (none), exit uses exit_to_right and pop exit
            // uses exit_to_left. The transaction goes on the back stack, so Back returns
            // list_partner_fm to its previous content.
            fragmentTransaction.setCustomAnimations(0, R.anim.exit_to_right, 0, R.anim.exit_to_left);
            fragmentTransaction.replace(R.id.list_partner_fm, conversation_fragment_partner, Utils.TAG_MESSAGE_PARTNER).addToBackStack(null).commit();
            // Brings the conversation's page into view, using the same index 1 as the partner
            // strip's label.
            Utils.tabHost.setCurrentTab(1);
            Utils.viewPager.setCurrentItem(1);
        }
    }
}
