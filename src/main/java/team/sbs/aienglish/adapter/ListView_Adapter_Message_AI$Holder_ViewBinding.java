/*
 * Copies twelve views of a chat row into the matching fields of a
 * ListView_Adapter_Message_AI.Holder, finding each one by id under the given root view. unbind
 * later sets those same twelve fields back to null. The constructor runs once per Holder when
 * ButterKnife.bind is called on it. unbind may run only once per instance.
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

public class ListView_Adapter_Message_AI$Holder_ViewBinding implements Unbinder {
  /**
   * The Holder whose fields were filled. unbind sets it to null to record that the bindings are
   * gone.
   */
  private ListView_Adapter_Message_AI.Holder target;

  @UiThread
  public ListView_Adapter_Message_AI$Holder_ViewBinding(ListView_Adapter_Message_AI.Holder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is not in the row's layout or the view has a different type.
    // The quoted field name is put into that error message.
    target.tv_translated_ai = Utils.findRequiredViewAsType(source, R.id.tv_translate_message_ai, "field 'tv_translated_ai'", Custom_TextView.class);
    target.tv_translated_user = Utils.findRequiredViewAsType(source, R.id.tv_translate_message_user, "field 'tv_translated_user'", Custom_TextView.class);
    target.tv_message_ai = Utils.findRequiredViewAsType(source, R.id.tv_message_ai, "field 'tv_message_ai'", Custom_TextView_Message.class);
    target.tv_message_user = Utils.findRequiredViewAsType(source, R.id.tv_message_user, "field 'tv_message_user'", Custom_TextView_Message.class);
    target.img_translate_ai = Utils.findRequiredViewAsType(source, R.id.img_translate_ai, "field 'img_translate_ai'", ImageView.class);
    target.img_translate_user = Utils.findRequiredViewAsType(source, R.id.img_translate_user, "field 'img_translate_user'", ImageView.class);
    target.img_speaker_ai = Utils.findRequiredViewAsType(source, R.id.img_speak_ai, "field 'img_speaker_ai'", ImageView.class);
    target.img_speaker_user = Utils.findRequiredViewAsType(source, R.id.img_speak_user, "field 'img_speaker_user'", ImageView.class);
    target.img_ai = Utils.findRequiredViewAsType(source, R.id.img_ai, "field 'img_ai'", ImageView.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", ImageView.class);
    target.layout_translate = Utils.findRequiredViewAsType(source, R.id.layout_translate, "field 'layout_translate'", RelativeLayout.class);
    target.notification_view_logs = Utils.findRequiredViewAsType(source, R.id.notification_view_logs, "field 'notification_view_logs'", Custom_TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListView_Adapter_Message_AI.Holder target = this.target;
    // A second call to unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the Holder's references to the row's views.
    target.tv_translated_ai = null;
    target.tv_translated_user = null;
    target.tv_message_ai = null;
    target.tv_message_user = null;
    target.img_translate_ai = null;
    target.img_translate_user = null;
    target.img_speaker_ai = null;
    target.img_speaker_user = null;
    target.img_ai = null;
    target.img_user = null;
    target.layout_translate = null;
    target.notification_view_logs = null;
  }
}
