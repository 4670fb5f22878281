/*
 * Connects a Books_Fragment to its layout by looking up the four Custom_TextView views by id in
 * the source view and storing them in the fragment's fields. unbind() reverses this by nulling
 * those fields, and it can run only once per binding.
 */
package team.sbs.aienglish.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;

public class Books_Fragment_ViewBinding implements Unbinder {
  private Books_Fragment target;

  @UiThread
  public Books_Fragment_ViewBinding(Books_Fragment target, View source) {
    this.target = target;

    target.btn_irregular_verb = Utils.findRequiredViewAsType(source, R.id.btn_irregular_verb, "field 'btn_irregular_verb'", Custom_TextView.class);
    target.btn_book1 = Utils.findRequiredViewAsType(source, R.id.btn_book1, "field 'btn_book1'", Custom_TextView.class);
    target.btn_book2 = Utils.findRequiredViewAsType(source, R.id.btn_book2, "field 'btn_book2'", Custom_TextView.class);
    target.btn_book3 = Utils.findRequiredViewAsType(source, R.id.btn_book3, "field 'btn_book3'", Custom_TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Books_Fragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references stops the fragment from holding views that belong to a destroyed
    // layout.
    target.btn_irregular_verb = null;
    target.btn_book1 = null;
    target.btn_book2 = null;
    target.btn_book3 = null;
  }
}
