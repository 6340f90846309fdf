/*
 * The constructor looks up each required view in source through the Finder. It stores the typed
 * views in the target's fields and attaches listeners that forward events to the target's handler
 * methods. The views that get a listener, and their text watchers, are kept in this object. unbind
 * must come after the constructor, and only once: it nulls the target's fields, detaches every
 * listener, then clears target, so a second call throws.
 */
package com.selnenia.kace.k1mobile.fragments.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

/**
 * Binds the login form's fields to a LoginFragment and routes its clicks, text changes, focus
 * changes, editor action and switch changes to the fragment's handlers; unbind() undoes it once.
 */
public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind, which sets it to null; that null is what marks the bindings
   * as cleared.
   */
  protected T target;

  /**
   * Views that get a listener are kept so unbind() can detach it; text watchers are kept too,
   * because removeTextChangedListener needs the same instance.
   */
  private View serverView;

  private TextWatcher serverViewTextWatcher;

  private View userView;

  private TextWatcher userViewTextWatcher;

  private View passView;

  private TextWatcher passViewTextWatcher;

  private View organizationView;

  private TextWatcher organizationViewTextWatcher;

  private View loginView;

  private View rememberLoginSwitchView;

  private View savedCredentialsView;

  private View dellLogoImageViewView;

  private View helpActionTextViewView;

  /**
   * Each findRequiredView fails with an exception if the id is missing from source; its
   * description names the field and methods that needed the view. A layout without one of these
   * ids therefore fails here, not later in a handler.
   */
  public LoginFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each lookup in turn; the listeners use the final target, not this variable, so
    // reassigning it does not affect them.
    View view;
    // Finds and casts in one step; views with no listener are not kept here, since unbind has
    // nothing to detach from them.
    target.mServerVerifyProgress = finder.findRequiredViewAsType(source, R.id.serverVerifyProgress, "field 'mServerVerifyProgress'", ProgressBar.class);
    view = finder.findRequiredView(source, R.id.server, "field 'mServerEditText', method 'onFocusChangedServer', method 'onBeforeTextChangedServer', and method 'onTextChangedServer'");
    // castView checks the type, so a layout that swaps this EditText for another widget fails at
    // bind time.
    target.mServerEditText = finder.castView(view, R.id.server, "field 'mServerEditText'", EditText.class);
    // Kept so unbind can remove the focus listener and the watcher from this same view.
    serverView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // Only the new focus state is passed on; the handler does not get the view.
        target.onFocusChangedServer(p1);
      }
    });
    // One watcher carries both the before and the on text change handlers of the view.
    serverViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedServer(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBeforeTextChangedServer(p0, p1, p2, p3);
      }

      // Left empty because the fragment has no after-change handler for this field.
      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(serverViewTextWatcher);
    view = finder.findRequiredView(source, R.id.user, "field 'mUserEditText', method 'onFocusChangedUser', method 'onBeforeTextChangedUser', and method 'onTextChangedUser'");
    target.mUserEditText = finder.castView(view, R.id.user, "field 'mUserEditText'", EditText.class);
    userView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangedUser(p1);
      }
    });
    userViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedUser(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBeforeTextChangedUser(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(userViewTextWatcher);
    // The password field gets no focus listener, so unbind only removes its watcher.
    view = finder.findRequiredView(source, R.id.pass, "field 'mPassEditText', method 'onBeforeTextChangedPass', and method 'onTextChangedPass'");
    target.mPassEditText = finder.castView(view, R.id.pass, "field 'mPassEditText'", EditText.class);
    passView = view;
    passViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChangedPass(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBeforeTextChangedPass(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passViewTextWatcher);
    view = finder.findRequiredView(source, R.id.organization, "field 'mOrganizationEditText', method 'onBeforeTextChangedOrg', and method 'onEditorActionOrg'");
    target.mOrganizationEditText = finder.castView(view, R.id.organization, "field 'mOrganizationEditText'", EditText.class);
    organizationView = view;
    // This field has only a before-change handler and an editor action handler, so onTextChanged
    // does nothing.
    organizationViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBeforeTextChangedOrg(p0, p1, p2, p3);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(organizationViewTextWatcher);
    // The handler's return value tells the editor whether the action was consumed.
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionOrg(p0, p1, p2);
      }
    });
    target.mErrorMessage = finder.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessage'", TextView.class);
    view = finder.findRequiredView(source, R.id.login, "field 'mLoginButton' and method 'onClickLogin'");
    target.mLoginButton = finder.castView(view, R.id.login, "field 'mLoginButton'", Button.class);
    loginView = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until a re-enable posted to
    // the main thread has run, so a quick double tap runs onClickLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rememberLoginSwitch, "field 'mRememberLoginSwitch' and method 'onCheckedChangedRememberLoginSwitch'");
    target.mRememberLoginSwitch = finder.castView(view, R.id.rememberLoginSwitch, "field 'mRememberLoginSwitch'", Switch.class);
    rememberLoginSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new checked value is dropped; the handler receives only the switch.
        target.onCheckedChangedRememberLoginSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.savedCredentials, "field 'mSavedCredentials' and method 'onClickSavedCredentials'");
    target.mSavedCredentials = finder.castView(view, R.id.savedCredentials, "field 'mSavedCredentials'", ImageView.class);
    savedCredentialsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSavedCredentials(p0);
      }
    });
    // These two views have a click handler but no field.
    view = finder.findRequiredView(source, R.id.dellLogoImageView, "method 'onClickDellLogo'");
    // Kept only so unbind can clear the click listener.
    dellLogoImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDellLogo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.helpActionTextView, "method 'onClickHelp'");
    helpActionTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind ends by setting target to null, so any later call stops here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the views.
    target.mServerVerifyProgress = null;
    target.mServerEditText = null;
    target.mUserEditText = null;
    target.mPassEditText = null;
    target.mOrganizationEditText = null;
    target.mErrorMessage = null;
    target.mLoginButton = null;
    target.mRememberLoginSwitch = null;
    target.mSavedCredentials = null;

    // Each watcher is removed with the same instance that was added, then dropped along with its
    // view.
    serverView.setOnFocusChangeListener(null);
    ((TextView) serverView).removeTextChangedListener(serverViewTextWatcher);
    serverViewTextWatcher = null;
    serverView = null;
    userView.setOnFocusChangeListener(null);
    ((TextView) userView).removeTextChangedListener(userViewTextWatcher);
    userViewTextWatcher = null;
    userView = null;
    ((TextView) passView).removeTextChangedListener(passViewTextWatcher);
    passViewTextWatcher = null;
    passView = null;
    ((TextView) organizationView).removeTextChangedListener(organizationViewTextWatcher);
    organizationViewTextWatcher = null;
    ((TextView) organizationView).setOnEditorActionListener(null);
    organizationView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    ((CompoundButton) rememberLoginSwitchView).setOnCheckedChangeListener(null);
    rememberLoginSwitchView = null;
    savedCredentialsView.setOnClickListener(null);
    savedCredentialsView = null;
    dellLogoImageViewView.setOnClickListener(null);
    dellLogoImageViewView = null;
    helpActionTextViewView.setOnClickListener(null);
    helpActionTextViewView = null;

    // Done last, after every listener is detached; it marks this binding as cleared.
    this.target = null;
  }
}
