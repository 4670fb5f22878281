/*
 * Connects the fragment's annotated fields and click handlers to the views inside a given root
 * view. Each required view is looked up by id and cast, and a missing or mistyped view fails with
 * a message naming the field. The settings and send buttons get debouncing click listeners that
 * forward to faultChecker and sendMessage. unbind undoes this once, clearing fields and listeners,
 * and a second call throws.
 */
package team.sbs.aienglish.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.custom.Custom_EditText;

public class Conversation_Fragment_AI_Robot_ViewBinding implements Unbinder {
  private Conversation_Fragment_AI_Robot target;

  /**
   * Kept so that unbind can detach the settings button's listener.
   */
  private View view2131558551;

  /**
   * Kept so that unbind can detach the send button's listener.
   */
  private View view2131558550;

  @UiThread
  public Conversation_Fragment_AI_Robot_ViewBinding(final Conversation_Fragment_AI_Robot target,
      View source) {
    this.target = target;

    View view;
    target.edtRequest = Utils.findRequiredViewAsType(source, R.id.edit_text_conversation, "field 'edtRequest'", Custom_EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_conversation, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_setting_check_grammar, "field 'btn_setting_check_grammar' and method 'faultChecker'");
    target.btn_setting_check_grammar = Utils.castView(view, R.id.btn_setting_check_grammar, "field 'btn_setting_check_grammar'", Custom_Button.class);
    view2131558551 = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a double tap
    // triggers faultChecker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faultChecker(p0);
      }
    });
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.layout_conversation_ai, "field 'linearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'sendMessage'");
    view2131558550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Conversation_Fragment_AI_Robot target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the IllegalStateException above.
    this.target = null;

    target.edtRequest = null;
    target.listView = null;
    target.btn_setting_check_grammar = null;
    target.linearLayout = null;

    view2131558551.setOnClickListener(null);
    view2131558551 = null;
    view2131558550.setOnClickListener(null);
    view2131558550 = null;
  }
}
