/*
 * Shows one row per Message_Title with its nick and an image loaded by Glide from its uri, and
 * turns a tap on a row into opening that partner's conversation. Each bind registers the adapter
 * as the holder's click listener, so a tap goes from Holder.onClick to the adapter's onClick. That
 * method first checks the shared Utils.updateGoogleService flag and, while it is false, shows Play
 * services' error dialog instead of navigating. Once the flag is true, a
 * Conversation_Fragment_Partner carrying the row's id, uri and nick replaces the content of
 * list_partner_fm under Utils.TAG_MESSAGE_PARTNER. The shared tab host and view pager are then
 * switched to index 1.
 */
package team.sbs.aienglish.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.fragment.Conversation_Fragment_Partner;
import team.sbs.aienglish.javaclass.Message_Title;
import team.sbs.aienglish.listener.ItemOnclickListener;

public class Recycle_Adapter_Header extends RecyclerView.Adapter<Recycle_Adapter_Header.Holder> implements ItemOnclickListener {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so item
     * counts and taps read whatever the caller keeps in it.
     */
    private List<Message_Title> messages = new ArrayList<>();
    private FragmentActivity activity;

    public Recycle_Adapter_Header(Context mContext, FragmentActivity activity, List<Message_Title> messages) {
        this.context = mContext;
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_header_list_partner, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A position past the end of the list is skipped, and the recycled row keeps its previous
        // text and image.
        if (getItemCount() > position) {
            Message_Title user = messages.get(position);
            holder.tv_name_active.setText(user.nick);
            // Set on every bind, so each row that has been bound reports its taps to this adapter
            // with the row's position.
            holder.setItemOnclickListener(this);
            Glide.with(context)
                    .load(user.uri)
                    .error(R.drawable.user)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image_active);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image_active;
        private Custom_TextView tv_name_active;
        private ItemOnclickListener itemOnclickListener;

        public Holder(View v) {
            super(v);
            v.setOnClickListener(this);
            image_active = v.findViewById(R.id.image_active);
            tv_name_active = v.findViewById(R.id.tv_name_active);
        }

        @Override
        public void onClick(View v) {
            itemOnclickListener.onClick(v, getPosition(), false);
        }

        public void setItemOnclickListener(ItemOnclickListener itemOnclickListener) {
            this.itemOnclickListener = itemOnclickListener;
        }
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        // While the flag is false, show Play Services' own error dialog for the status code it
        // reports. Dismissing or cancelling leaves the flag false, so the next tap shows the
        // dialog again, unless Play services have become available.
        if (!Utils.updateGoogleService) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            // The status code is handed to getErrorDialog, which builds the dialog matching that
            // code, with request code 0.
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            Dialog dialog = api.getErrorDialog(activity, code, 0);
            // No dialog for the status (Play services are there now): the tap opens the
            // conversation.
            if (dialog == null) {
                Utils.updateGoogleService = true;
                // The flag is now true, so this call takes the else branch and opens the
                // conversation; the recursion is one level deep.
                onClick(v, position, isLongClick);
                return;
            }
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
            // The position comes from the holder's getPosition, so it indexes the same list that
            // was bound.
            Message_Title user = messages.get(position);
            Bundle b = new Bundle();
            b.putString("id_partner", user.id);
            b.putString("uri", user.uri);
            b.putString("username", user.nick);
            Conversation_Fragment_Partner conversation_fragment_partner = new Conversation_Fragment_Partner();
            conversation_fragment_partner.setArguments(b);
            // An earlier conversation fragment with the same tag is removed in its own committed
            // transaction before the replace, so the tag then points at the new fragment.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(Utils.TAG_MESSAGE_PARTNER);
            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // Enter and pop-enter animations are 0 (none); only the exit and pop-exit animations
            // play, in setCustomAnimations' enter, exit, popEnter, popExit order.
            fragmentTransaction.setCustomAnimations(0, R.anim.exit_to_right, 0, R.anim.exit_to_left);
            // Adding to the back stack lets Back undo this replace and return to the previous
            // content of list_partner_fm.
            fragmentTransaction.replace(R.id.list_partner_fm, conversation_fragment_partner, Utils.TAG_MESSAGE_PARTNER).addToBackStack(null).commit();
            // The tab host and the pager are both set to index 1 so they show the same page.
            Utils.tabHost.setCurrentTab(1);
            Utils.viewPager.setCurrentItem(1);
        }
    }
}
