/*
 * Binds the views of Conversation_Fragment_Partner for ButterKnife: the constructor finds each
 * view by id in the inflated layout and assigns it to the matching field, and unbind clears those
 * fields.
 */
package team.sbs.aienglish.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;
import team.sbs.aienglish.custom.Custom_TextView;

public class Conversation_Fragment_Partner_ViewBinding implements Unbinder {
    private Conversation_Fragment_Partner target;

    @UiThread
    public Conversation_Fragment_Partner_ViewBinding(Conversation_Fragment_Partner target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type; the
        // quoted field name goes into that error.
        target.listView_conversation = Utils.findRequiredViewAsType(source, R.id.lv_conversation, "field 'listView_conversation'", ListView.class);
        target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", Custom_Button.class);
        target.edit_text_conversation = Utils.findRequiredViewAsType(source, R.id.edit_text_conversation, "field 'edit_text_conversation'", Custom_EditText.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.layout_conversation_partner, "field 'linearLayout'", LinearLayout.class);
        target.btn_setting_check_grammar = Utils.findRequiredViewAsType(source, R.id.btn_setting_check_grammar, "field 'btn_setting_check_grammar'", Button.class);
        target.img_back = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'img_back'", ImageView.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", Custom_TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Conversation_Fragment_Partner target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the old view tree.
        target.listView_conversation = null;
        target.btn_send = null;
        target.edit_text_conversation = null;
        target.linearLayout = null;
        target.btn_setting_check_grammar = null;
        target.img_back = null;
        target.tv_username = null;
    }
}
