/*
 * Dialog fragment that lets the user register a new account, log in to an existing one, or
 * continue as a guest, handing the chosen action, user name and password to
 * GirlKingdom.doUserLogin. One layout serves both registration and login. The visibility of the
 * second password field (etPass2) is the only record of which mode is shown, and changeState flips
 * it and swaps the title, hint, button labels and field contents. Text typed in each mode is kept
 * in separate fields, so switching back restores what was entered there. Failed checks flag a
 * field through invalidEditInput until the user touches it.
 */
package com.solnoto.girlkingdom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import doudou.com.qszs.R;

public class RegDialog extends DialogFragment implements View.OnClickListener {
  /**
   * Any character found here makes hasInvalidChars return true; it is applied to user names only,
   * never to passwords.
   */
  private final static String invalidchars = " `~!@#$%^&*()_+=-\\|'\";:/?.,><[]{}";
  /**
   * Values last read from the fields while in registration mode; only the user name is put back
   * when registration mode is shown again.
   */
  private String mRegUser = "", mRegPass1 = "", mRegPass2 = "";
  private TextView  mTitle;
  private EditText  mUser;
  private EditText  mPass1;
  private EditText  mPass2;
  private Button    mBtnRegiste;
  private Button    mBtnLogin;
  /**
   * Null when the constructor got null or an empty string; used as the guest login name and, from
   * its fourth character on, in the guest button label.
   */
  private String    mGuestUser;
  /**
   * Login values survive a switch to registration and back; the constructor turns null into empty
   * text so setText always gets a string.
   */
  private String    mLoginUser;
  private String    mLoginPass;
  /**
   * Set in onAttach by casting the host activity, so any other host activity fails there with
   * ClassCastException.
   */
  protected GirlKingdom mActivity = null;

  public RegDialog() {
    this(null, null, null);
  }

  public RegDialog(String user) {
    this(user, null, null);
  }

  public RegDialog(String user, String loginuser, String loginpass) {
    mGuestUser = user == null || user.length() == 0 ? null : user;
    mLoginUser = loginuser;
    mLoginPass = loginpass;
    if(mLoginUser == null) {
      mLoginUser = "";
    }
    if(mLoginPass == null) {
      mLoginPass = "";
    }
  }

  private void changeState() {
    changeState(false);
  }

  /**
   * Switches to the opposite of the mode currently shown: registration becomes login by hiding
   * etPass2, and login becomes registration by showing it. With animate, the field shrinks and
   * fades (or grows back) and the buttons are re-enabled only when the animation ends; without it,
   * the end state is applied at once. Callers that disable both buttons before calling rely on
   * this re-enabling.
   */
  private void changeState(boolean animate) {
    final boolean toLogin = isRegisteUI();
    if(toLogin){//change to login ui state
      if(animate) {
        mPass2.animate()
          .scaleY(0.3f)
          .alpha(0.5f)
          .setListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
              getView().findViewById(R.id.etPass2).setVisibility(View.GONE);
              mBtnLogin.setEnabled(true);
              mBtnRegiste.setEnabled(true);
            }
          });
      } else {
        mPass2.setScaleY(0.3f);
        mPass2.setAlpha(0.5f);
        mPass2.setVisibility(View.GONE);
        mBtnLogin.setEnabled(true);
        mBtnRegiste.setEnabled(true);
      }
    }else{//change to registe state
      if(animate) {
        mPass2.animate()
          .scaleY(1f)
          .alpha(1f)
          .setListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
              mBtnLogin.setEnabled(true);
              mBtnRegiste.setEnabled(true);
            }
            @Override
            public void onAnimationStart(Animator animation) {
              mPass2.setVisibility(View.VISIBLE);
            }
          });
      }else{
        mPass2.setScaleY(1f);
        mPass2.setAlpha(1f);
        mPass2.setVisibility(View.VISIBLE);
        mBtnLogin.setEnabled(true);
        mBtnRegiste.setEnabled(true);
      }
    }
    // Clears any error marks left by invalidEditInput, since the fields are about to get new
    // content.
    mUser.setSelected(false);
    mPass1.setSelected(false);
    mPass2.setSelected(false);
    if(!toLogin){
      // Passwords are not carried back into registration, so both must be typed again.
      mRegPass1 = "";
      mRegPass2 = "";
      mTitle.setText(R.string.reg_title);
      mUser.setHint(R.string.user_hint_reg);
      mUser.setText(mRegUser);
      mPass1.setText(mRegPass1);
      mPass2.setText(mRegPass2);
      mBtnRegiste.setText(R.string.btn_reg_text);
      Resources res = getActivity().getResources();
      // The other mode's button gets the btn_action string prefixed to its label, while the active
      // mode's button shows the plain label.
      mBtnLogin.setText(res.getString(R.string.btn_action) + res.getString(R.string.btn_login_text));
    }else{
      mTitle.setText(R.string.login_title);
      mUser.setHint(R.string.user_hint_login);
      mUser.setText(mLoginUser);
      mPass1.setText(mLoginPass);
      mPass2.setText("");
      mBtnLogin.setText(R.string.btn_login_text);
      Resources res = getActivity().getResources();
      mBtnRegiste.setText(res.getString(R.string.btn_action) + res.getString(R.string.btn_reg_text));
    }
  }

  /**
   * Marks a field as invalid by selecting it and moving focus to it. The one-shot touch listener
   * clears the mark on the next touch and removes itself. Returning false lets that touch still
   * reach the field, so normal editing proceeds.
   */
  private void invalidEditInput(final EditText ed) {
    ed.setSelected(true);
    ed.requestFocus();
    ed.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v,MotionEvent evt) {
        ed.setSelected(false);
        ed.setOnTouchListener(null);
        return false;
      }
    });
  }

  /**
   * Mode depends only on etPass2 visibility: any value other than GONE counts as registration.
   */
  private boolean isRegisteUI () {
    return mPass2.getVisibility() != View.GONE;
  }

  /**
   * Scans each character against invalidchars and stops at the first hit. For example, "ann a"
   * returns true at the space, while an empty string returns false.
   */
  boolean hasInvalidChars(String str) {
    char[] cs = str.toCharArray();
    boolean result = false;
    for (char c : cs) {
      if(invalidchars.indexOf(c) >= 0){
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * True only after onCreateView has bound the views, since mBtnLogin is assigned there.
   */
  public boolean isValid() {
    return mBtnLogin != null;
  }

  public void showMe(FragmentManager manager) {
    // The simple class name serves as the fragment tag.
    super.show(manager, this.getClass().getSimpleName());
  }

  @Override
  public void onAttach(Activity activity) {
    mActivity = (GirlKingdom)activity;
    super.onAttach(activity);
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    // Back presses and outside touches do not dismiss it, so it stays until dismissed in code.
    setCancelable(false);
  }

  @Override
  public void onClick(View v) {
    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard using the window token of the focused view, before any mode change
    // or submission.
    imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);

    if(v.getId() == R.id.btnRegiste) { //create account
      // In login mode this button does not submit. It saves the typed login values so they come
      // back later, disables both buttons until changeState re-enables them, and switches to
      // registration.
      if (!isRegisteUI()) {
        mLoginUser = mUser.getText().toString();
        mLoginPass = mPass1.getText().toString();
        mBtnLogin.setEnabled(false);
        mBtnRegiste.setEnabled(false);
        changeState();
      } else {
        mRegUser  = mUser.getText().toString();
        mRegPass1 = mPass1.getText().toString();
        mRegPass2 = mPass2.getText().toString();
        // Checks run in order and only the first failing field is flagged. For example, user
        // "bob", pass1 "abc" and pass2 "abd" pass the first two checks, and etPass2 is flagged
        // because the passwords differ.
        if(mRegUser.length() < 3 || hasInvalidChars(mRegUser)) {
          invalidEditInput(mUser);
        } else if (mRegPass1.length() < 3) {
          invalidEditInput(mPass1);
        } else if(mRegPass2.length() < 3 || !mRegPass1.equals(mRegPass2)) {
          invalidEditInput(mPass2);
        } else {
          mActivity.doUserLogin(GirlKingdom.LOGIN_REGISTE, mRegUser, mRegPass1);
        }
      }
    } else if(v.getId() == R.id.btnLogin) {//change interface or login immediately
      if(!isRegisteUI()){//already in login UI, submit login
        mLoginUser = mUser.getText().toString();
        mLoginPass = mPass1.getText().toString();
        // Same rules as registration without the confirmation: a user name of at least 3
        // characters with no invalid characters, and a password of at least 3.
        if(mLoginUser.length() < 3 || hasInvalidChars(mLoginUser)) {
          invalidEditInput(mUser);
        } else if(mLoginPass.length() < 3){
          invalidEditInput(mPass1);
        } else {
          mActivity.doUserLogin(GirlKingdom.LOGIN_LOGIN, mLoginUser, mLoginPass);
        }
      }else{//not in login ui
        // Saving the registration values first lets changeState restore the user name when the
        // user switches back.
        mRegUser  = mUser.getText().toString();
        mRegPass1 = mPass1.getText().toString();
        mRegPass2 = mPass2.getText().toString();
        mBtnLogin.setEnabled(false);
        mBtnRegiste.setEnabled(false);
        changeState();
      }
    } else {
      //guest login
      mActivity.doUserLogin(GirlKingdom.LOGIN_GUEST, mGuestUser, null);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // A white drawable with alpha 0 makes the window background fully transparent, so only the
    // inflated layout is visible.
    Drawable d = new ColorDrawable(Color.WHITE);
    d.setAlpha(0);
    dialog.getWindow().setBackgroundDrawable(d);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.registe, container, false);
    mTitle = view.findViewById(R.id.tvTitle);
    mUser  = view.findViewById(R.id.etUser);
    mPass1 = view.findViewById(R.id.etPass1);
    mPass2 = view.findViewById(R.id.etPass2);
    mBtnRegiste = view.findViewById(R.id.btnRegiste);
    mBtnLogin = view.findViewById(R.id.btnLogin);
    mBtnRegiste.setOnClickListener(this);
    mBtnLogin.setOnClickListener(this);
    // changeState flips from etPass2's visibility as inflated, so the first mode shown is the
    // opposite of the layout's default, with the matching texts filled in.
    changeState(false);

    Button btn = view.findViewById(R.id.btnGuest);
    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    // The guest option is offered only when the telephony service reports a non-empty device ID;
    // otherwise the button is removed from the layout.
    if (tm == null || tm.getDeviceId() == null || tm.getDeviceId().length() == 0) {
      btn.setVisibility(View.GONE);
    } else {
      btn.setOnClickListener(this);
      // Without a guest name the button keeps its layout text. With one, the name from its fourth
      // character on fills btn_guest_text1, e.g. "abc123" supplies "123".
      if(mGuestUser != null) {
        btn.setText(
          getActivity().getResources().getString(R.string.btn_guest_text1, mGuestUser.substring(3)));
      }
    }
    return view;
  }

  /**
   * Flags every visible input field as invalid, including etPass2 only in registration mode.
   */
  public void reporterror(String reason) {
      invalidEditInput(mUser);
      invalidEditInput(mPass1);
      if(isRegisteUI()) {
        invalidEditInput(mPass2);
      }
  }
}
