/*
 * Dialog offering two choices: rating the app through the host activity, or sharing mMsg as plain
 * text. A click only records the button's view ID and dismisses. onDismiss then runs the chosen
 * action, so it starts after the dialog is gone. Closing by back, outside touch or onPause without
 * a prior click leaves the recorded ID at 0, so nothing runs.
 */
package com.solnoto.girlkingdom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import doudou.com.qszs.R;

public class ShareMeDialog  extends DialogFragment implements View.OnClickListener
{
  private String mMsg;
  /**
   * 0 means no button was pressed; otherwise it holds R.id.gorate or R.id.shareme, the only views
   * with this listener.
   */
  private int    mOndismissAction = 0;
  /**
   * Implemented in native code; receives an event name each time the view is built and for each
   * chosen action.
   */
  private native void  onUmengEvent(String evt);

  public ShareMeDialog(String msg) {
    mMsg = msg;
  }

  private void goRate() {
    ((GirlKingdom)getActivity()).openRateActivity();
  }

  private void shareMe() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, mMsg);
    sendIntent.setType("text/plain");
    Intent share = Intent.createChooser(sendIntent, this.getResources().getString(R.string.shareapp));

    // Verify the intent will resolve to at least one activity
    if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
        startActivity(share);
    } else {
      Toast.makeText(getActivity(), R.string.sharefailed, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    setCancelable(true);
  }

  @Override
  public void onClick(View v)
  {
      mOndismissAction = v.getId();
      dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Drawable d = new ColorDrawable(Color.WHITE);
    d.setAlpha(0);
    dialog.getWindow().setBackgroundDrawable(d);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The DialogFragment attaches the returned view itself, so the inflater must not attach it to
    // container.
    View view = inflater.inflate(R.layout.sharedlg, container, false /*false important*/);
    Button gorate = view.findViewById(R.id.gorate);
    gorate.setOnClickListener(this);
    Button shareme = view.findViewById(R.id.shareme);
    shareme.setOnClickListener(this);
    onUmengEvent("sharedlg");
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dlg) {
    super.onDismiss(dlg);
    if(mOndismissAction == R.id.shareme){
      onUmengEvent("shareme");
      shareMe();
    } else if(mOndismissAction == R.id.gorate) {
      onUmengEvent("gorate");
      goRate();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissing on pause means the dialog is gone, rather than shown again, when the activity
    // resumes.
    dismiss();
  }
}
