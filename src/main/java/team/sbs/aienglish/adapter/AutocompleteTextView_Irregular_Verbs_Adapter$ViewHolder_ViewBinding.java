/*
 * Fills the three text fields of an irregular-verb row holder from the row's views by id, and
 * clears them again on unbind.
 */
package team.sbs.aienglish.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_TextView;

public class AutocompleteTextView_Irregular_Verbs_Adapter$ViewHolder_ViewBinding implements Unbinder {
  private AutocompleteTextView_Irregular_Verbs_Adapter.ViewHolder target;

  @UiThread
  public AutocompleteTextView_Irregular_Verbs_Adapter$ViewHolder_ViewBinding(AutocompleteTextView_Irregular_Verbs_Adapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message if the id is missing or the view
    // is of another type.
    target.tv_infinitive = Utils.findRequiredViewAsType(source, R.id.tv_infinitive, "field 'tv_infinitive'", Custom_TextView.class);
    target.tv_simple = Utils.findRequiredViewAsType(source, R.id.tv_simple, "field 'tv_simple'", Custom_TextView.class);
    target.tv_participle = Utils.findRequiredViewAsType(source, R.id.tv_participle, "field 'tv_participle'", Custom_TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutocompleteTextView_Irregular_Verbs_Adapter.ViewHolder target = this.target;
    // unbind works once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_infinitive = null;
    target.tv_simple = null;
    target.tv_participle = null;
  }
}
