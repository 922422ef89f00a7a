/*
 * Connects CreateProfileDialogFragment to its inflated layout. The constructor finds each view by
 * id in source, checks its type and stores it in the fragment's package-visible fields, then
 * routes clicks on the Create and Cancel buttons to the fragment's onClick. unbind reverses this
 * by nulling the fields and detaching both listeners, and it can run once per binding.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class CreateProfileDialogFragment_ViewBinding implements Unbinder {
  private CreateProfileDialogFragment target;

  private View viewBtnCreate;

  private View viewBtnCancel;

  /**
   * Utils.findRequiredView fails with the given description when an id is missing from the layout.
   * A layout without one of these views therefore fails at bind time rather than on first use.
   */
  @UiThread
  public CreateProfileDialogFragment_ViewBinding(final CreateProfileDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.edName = Utils.findRequiredViewAsType(source, R.id.edName, "field 'edName'", EditText.class);
    target.rdMaleGender = Utils.findRequiredViewAsType(source, R.id.rdMaleGender, "field 'rdMaleGender'", RadioButton.class);
    target.rdFemaleGender = Utils.findRequiredViewAsType(source, R.id.rdFemaleGender, "field 'rdFemaleGender'", RadioButton.class);
    target.etBirthDay = Utils.findRequiredViewAsType(source, R.id.etBirthDay, "field 'etBirthDay'", EditText.class);
    target.edRegion = Utils.findRequiredViewAsType(source, R.id.edRegion, "field 'edRegion'", EditText.class);
    target.rdMale = Utils.findRequiredViewAsType(source, R.id.rdMale, "field 'rdMale'", RadioButton.class);
    target.rdFemale = Utils.findRequiredViewAsType(source, R.id.rdFemale, "field 'rdFemale'", RadioButton.class);
    target.tvTimeZone = Utils.findRequiredViewAsType(source, R.id.tvTimeZone, "field 'tvTimeZone'", TextView.class);
    // The button is looked up once and kept in viewBtnCreate as a plain View, so unbind can still
    // remove its listener after the typed field is cleared.
    view = Utils.findRequiredView(source, R.id.btnCreate, "field 'btnCreate' and method 'onClick'");
    target.btnCreate = Utils.castView(view, R.id.btnCreate, "field 'btnCreate'", TextView.class);
    viewBtnCreate = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateProfileDialogFragment target = this.target;
    // Clearing target first makes a second call throw instead of working on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edName = null;
    target.rdMaleGender = null;
    target.rdFemaleGender = null;
    target.etBirthDay = null;
    target.edRegion = null;
    target.rdMale = null;
    target.rdFemale = null;
    target.tvTimeZone = null;
    target.btnCreate = null;
    target.btnCancel = null;

    viewBtnCreate.setOnClickListener(null);
    viewBtnCreate = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
