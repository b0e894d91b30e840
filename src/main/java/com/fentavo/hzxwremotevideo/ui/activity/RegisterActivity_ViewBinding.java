/*
 * Connects the fields and click handler of a RegisterActivity to the views of its layout, and
 * undoes that link on unbind. The constructor looks up each view by id under the given root and
 * stores it in the activity's field with the expected type. For back, validateNum_btn,
 * register_btn, personal_img_one and id_img it also installs a listener that forwards the click to
 * onViewClicked. Those five views are kept in this class's own view fields, so unbind can detach
 * their listeners after clearing the activity's fields. Unbind may run only once per binding.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.hzxwremotevideo.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  private RegisterActivity target;

  /**
   * Held only so unbind can remove the listener set on the back view.
   */
  private View view7f0800e6;

  /**
   * Held only so unbind can remove the listener set on the validateNum_btn view.
   */
  private View view7f080205;

  /**
   * Held only so unbind can remove the listener set on the register_btn view.
   */
  private View view7f080157;

  /**
   * Held only so unbind can remove the listener set on the id_img view.
   */
  private View view7f080183;

  /**
   * Held only so unbind can remove the listener set on the personal_img_one view.
   */
  private View view7f08019a;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Binds against the window's decor view, so the layout must already be set with setContentView
    // before this runs, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    // Stored first so unbind can find the activity. Each lookup below throws if its id is absent
    // under source, and each typed lookup also throws if the view is not of the named class, with
    // the quoted text in the message.
    this.target = target;

    View view;
    // The untyped lookup is used here because the same view is both cast into the field and given
    // a click listener.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    view7f0800e6 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once. All five clickable views share that one handler, which receives
    // the tapped view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.idEt = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'idEt'", EditText.class);
    target.man = Utils.findRequiredViewAsType(source, R.id.man, "field 'man'", RadioButton.class);
    target.woman = Utils.findRequiredViewAsType(source, R.id.woman, "field 'woman'", RadioButton.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.rePasswordEt = Utils.findRequiredViewAsType(source, R.id.re_password_et, "field 'rePasswordEt'", EditText.class);
    target.custodyNameEt = Utils.findRequiredViewAsType(source, R.id.custody_name_et, "field 'custodyNameEt'", EditText.class);
    target.prisonSpin = Utils.findRequiredViewAsType(source, R.id.prison_spin, "field 'prisonSpin'", Spinner.class);
    target.telephoneEt = Utils.findRequiredViewAsType(source, R.id.telephone_et, "field 'telephoneEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.validateNum_btn, "field 'validateNumBtn' and method 'onViewClicked'");
    target.validateNumBtn = Utils.castView(view, R.id.validateNum_btn, "field 'validateNumBtn'", TextView.class);
    view7f080205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onViewClicked'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    view7f080157 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.txtTv = Utils.findRequiredViewAsType(source, R.id.txt_tv, "field 'txtTv'", TextView.class);
    target.custodyNumberEt = Utils.findRequiredViewAsType(source, R.id.custody_number_et, "field 'custodyNumberEt'", EditText.class);
    target.codeImg = Utils.findRequiredViewAsType(source, R.id.code_img, "field 'codeImg'", ImageView.class);
    target.codeTv = Utils.findRequiredViewAsType(source, R.id.code_tv, "field 'codeTv'", TextView.class);
    // lineOne and lineTwo are stored as plain View, so no type check is done for them.
    target.lineOne = Utils.findRequiredView(source, R.id.line_one, "field 'lineOne'");
    target.lineTwo = Utils.findRequiredView(source, R.id.line_two, "field 'lineTwo'");
    target.personalImg = Utils.findRequiredViewAsType(source, R.id.personal_img, "field 'personalImg'", ImageView.class);
    target.personalTv = Utils.findRequiredViewAsType(source, R.id.personal_tv, "field 'personalTv'", TextView.class);
    target.noteImg = Utils.findRequiredViewAsType(source, R.id.note_img, "field 'noteImg'", ImageView.class);
    target.noteTv = Utils.findRequiredViewAsType(source, R.id.note_tv, "field 'noteTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.personal_img_one, "field 'personalImgOne' and method 'onViewClicked'");
    target.personalImgOne = Utils.castView(view, R.id.personal_img_one, "field 'personalImgOne'", ImageView.class);
    view7f08019a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_img, "field 'idImg' and method 'onViewClicked'");
    target.idImg = Utils.castView(view, R.id.id_img, "field 'idImg'", ImageView.class);
    // The pairing is id_img into view7f080183 and personal_img_one into view7f08019a, matching the
    // views that unbind detaches.
    view7f080183 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.firstLinear = Utils.findRequiredViewAsType(source, R.id.first_linear, "field 'firstLinear'", LinearLayout.class);
    target.secondLinear = Utils.findRequiredViewAsType(source, R.id.second_linear, "field 'secondLinear'", LinearLayout.class);
    target.thirdLinear = Utils.findRequiredViewAsType(source, R.id.third_linear, "field 'thirdLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling this.target first means a second call hits the null check
    // and throws IllegalStateException instead of clearing again.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references into the view tree after unbind.
    target.back = null;
    target.newBtn = null;
    target.titleTv = null;
    target.nameEt = null;
    target.idEt = null;
    target.man = null;
    target.woman = null;
    target.passwordEt = null;
    target.rePasswordEt = null;
    target.custodyNameEt = null;
    target.prisonSpin = null;
    target.telephoneEt = null;
    target.validateNumBtn = null;
    target.codeEt = null;
    target.registerBtn = null;
    target.progressContainer = null;
    target.txtTv = null;
    target.custodyNumberEt = null;
    target.codeImg = null;
    target.codeTv = null;
    target.lineOne = null;
    target.lineTwo = null;
    target.personalImg = null;
    target.personalTv = null;
    target.noteImg = null;
    target.noteTv = null;
    target.personalImgOne = null;
    target.idImg = null;
    target.firstLinear = null;
    target.secondLinear = null;
    target.thirdLinear = null;

    // Listeners are removed from the kept views as well, because each anonymous listener holds the
    // activity as target; only then are the references dropped.
    view7f0800e6.setOnClickListener(null);
    view7f0800e6 = null;
    view7f080205.setOnClickListener(null);
    view7f080205 = null;
    view7f080157.setOnClickListener(null);
    view7f080157 = null;
    view7f08019a.setOnClickListener(null);
    view7f08019a = null;
    view7f080183.setOnClickListener(null);
    view7f080183 = null;
  }
}
