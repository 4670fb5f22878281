/*
 * Binds the nine view fields of a message row holder to their views by id, and clears them again.
 * The constructor looks up each id in the given source view and checks its type before storing it
 * on the target. unbind drops every one of those references. A binding can be unbound only once,
 * because a second call finds the target already cleared and throws.
 */
package team.sbs.aienglish.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.custom.Custom_TextView_Message;

public class ListView_Adapter_Message$Holder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null to record that the bindings are gone.
   */
  private ListView_Adapter_Message.Holder target;

  @UiThread
  public ListView_Adapter_Message$Holder_ViewBinding(ListView_Adapter_Message.Holder target,
      View source) {
    this.target = target;

    // Each lookup throws when source has no view with that id or the view has another type, and
    // the quoted text names the field in that error.
    target.tv_translated_partner = Utils.findRequiredViewAsType(source, R.id.tv_translate_message_partner, "field 'tv_translated_partner'", Custom_TextView.class);
    target.tv_translated_user = Utils.findRequiredViewAsType(source, R.id.tv_translate_message_user, "field 'tv_translated_user'", Custom_TextView.class);
    target.tv_message_partner = Utils.findRequiredViewAsType(source, R.id.tv_message_partner, "field 'tv_message_partner'", Custom_TextView_Message.class);
    target.tv_message_user = Utils.findRequiredViewAsType(source, R.id.tv_message_user, "field 'tv_message_user'", Custom_TextView_Message.class);
    target.img_translate_partner = Utils.findRequiredViewAsType(source, R.id.img_translate_partner, "field 'img_translate_partner'", ImageView.class);
    target.img_translate_user = Utils.findRequiredViewAsType(source, R.id.img_translate_user, "field 'img_translate_user'", ImageView.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", ImageView.class);
    target.layout_translate = Utils.findRequiredViewAsType(source, R.id.layout_translate, "field 'layout_translate'", RelativeLayout.class);
    target.notification_view_logs = Utils.findRequiredViewAsType(source, R.id.notification_view_logs, "field 'notification_view_logs'", Custom_TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListView_Adapter_Message.Holder target = this.target;
    // Reading and clearing target before nulling the fields is what makes a repeated unbind fail
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the holder from referencing the row's views after unbinding.
    target.tv_translated_partner = null;
    target.tv_translated_user = null;
    target.tv_message_partner = null;
    target.tv_message_user = null;
    target.img_translate_partner = null;
    target.img_translate_user = null;
    target.img_user = null;
    target.layout_translate = null;
    target.notification_view_logs = null;
  }
}
