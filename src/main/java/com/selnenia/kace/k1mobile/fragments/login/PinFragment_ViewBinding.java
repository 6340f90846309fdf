/*
 * Connects the views of a PIN entry screen to a PinFragment. At construction it looks up four PIN
 * boxes and a title text by resource id and stores them in the fragment's fields. It then wires
 * twelve buttons (ten digits, exit and delete) so that each click calls the matching onClick
 * method on the fragment. Each button view is kept in a field so that unbind can detach its
 * listener later. Unbind can succeed only once, because it clears target at its end and a second
 * call throws.
 */
package com.selnenia.kace.k1mobile.fragments.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class PinFragment_ViewBinding<T extends PinFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null value marks the binding as
   * already released.
   */
  protected T target;

  /**
   * The button views are held only so unbind can remove their listeners; the fragment itself never
   * receives these references.
   */
  private View button0View;

  private View button1View;

  private View button2View;

  private View button3View;

  private View button4View;

  private View button5View;

  private View button6View;

  private View button7View;

  private View button8View;

  private View button9View;

  private View buttonExitView;

  private View buttonDeleteView;

  /**
   * The findRequired lookups report a missing view instead of returning null, and the quoted
   * strings name the field or method in that report; source is the object the Finder searches for
   * each id.
   */
  public PinFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One local is reused for every button in turn: it is looked up, saved into its field, then
    // given a listener.
    View view;
    target.mPinBox0 = finder.findRequiredViewAsType(source, R.id.pinBox0, "field 'mPinBox0'", EditText.class);
    target.mPinBox1 = finder.findRequiredViewAsType(source, R.id.pinBox1, "field 'mPinBox1'", EditText.class);
    target.mPinBox2 = finder.findRequiredViewAsType(source, R.id.pinBox2, "field 'mPinBox2'", EditText.class);
    target.mPinBox3 = finder.findRequiredViewAsType(source, R.id.pinBox3, "field 'mPinBox3'", EditText.class);
    target.mTitleBox = finder.findRequiredViewAsType(source, R.id.titleBox, "field 'mTitleBox'", TextView.class);
    view = finder.findRequiredView(source, R.id.button0, "method 'onClickButton0'");
    button0View = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so the fragment does not receive a
    // burst of duplicate clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The listener captures the final target parameter, and the fragment receives the clicked
        // view.
        target.onClickButton0(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button1, "method 'onClickButton1'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton1(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button2, "method 'onClickButton2'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton2(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button3, "method 'onClickButton3'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton3(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button4, "method 'onClickButton4'");
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton4(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button5, "method 'onClickButton5'");
    button5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton5(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button6, "method 'onClickButton6'");
    button6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton6(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button7, "method 'onClickButton7'");
    button7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton7(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button8, "method 'onClickButton8'");
    button8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton8(v);
      }
    });
    view = finder.findRequiredView(source, R.id.button9, "method 'onClickButton9'");
    button9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButton9(v);
      }
    });
    // Exit and delete are wired exactly like the digit buttons, each with its own fragment method.
    view = finder.findRequiredView(source, R.id.buttonExit, "method 'onClickButtonExit'");
    buttonExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtonExit(v);
      }
    });
    view = finder.findRequiredView(source, R.id.buttonDelete, "method 'onClickButtonDelete'");
    buttonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtonDelete(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the null check and the field clears below use one reference.
    T target = this.target;
    // A repeated unbind stops here, since the first call set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's view fields drops its references into the layout, so those views can
    // be collected once the hierarchy is gone.
    target.mPinBox0 = null;
    target.mPinBox1 = null;
    target.mPinBox2 = null;
    target.mPinBox3 = null;
    target.mTitleBox = null;

    // Each listener holds the fragment, so it is removed before the field is cleared; otherwise
    // the view would keep the fragment reachable.
    button0View.setOnClickListener(null);
    button0View = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
    button5View.setOnClickListener(null);
    button5View = null;
    button6View.setOnClickListener(null);
    button6View = null;
    button7View.setOnClickListener(null);
    button7View = null;
    button8View.setOnClickListener(null);
    button8View = null;
    button9View.setOnClickListener(null);
    button9View = null;
    buttonExitView.setOnClickListener(null);
    buttonExitView = null;
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;

    // Marks the binding released, which the guard at the top of unbind relies on.
    this.target = null;
  }
}
