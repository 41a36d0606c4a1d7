/*
 * Shows web pages in a panel laid over the activity's content view. The panel is inflated and
 * added on the first loadUrl call. After that it is only shown or hidden, never removed. Its close
 * button calls hideView, which hides the panel and notifies an optional listener that is held only
 * weakly.
 */
package com.solnoto.girlkingdom;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import doudou.com.qszs.R;

import java.lang.ref.WeakReference;

public class WebViewHelper {
    public interface OnWebDialogClosed {
        public void onWebDialogClosed();
    }
    private Activity mActivity;
    /**
     * Weak reference, so this helper does not keep the listener alive; once the listener is
     * collected, no close callback is made.
     */
    private WeakReference<OnWebDialogClosed> mOnClosed;
    private View mRootView;
    private WebView mWebView;

    public WebViewHelper(Activity activity) {
        mActivity = activity;
    }

    private View createView() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View view = mActivity.getLayoutInflater().inflate(R.layout.webviewpanel, content, false);
        view.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent e) {
            //we return "true" so that the event won't be delivered to anywhere else.
            return true;
          }
        });
        ImageButton exit = view.findViewById(R.id.btnOK);
        exit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            hideView();
          }
        });
        mWebView = view.findViewById(R.id.webview);
        content.addView(view);
        return view;
    }

    public OnWebDialogClosed getOnWebDialogClosed() {
        return (mOnClosed == null) ? null : mOnClosed.get();
    }

    public void hideView() {
        // Guarded because hideView can run before any page was loaded; the listener is still
        // notified in that case.
        if (mWebView != null && mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
        OnWebDialogClosed dlgclosed = getOnWebDialogClosed();
        if (dlgclosed != null) {
            dlgclosed.onWebDialogClosed();
        }
    }

    public boolean isShowing() {
        return mWebView != null && mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }

    public void loadUrl(String url) {
        if (mRootView == null) {
            mRootView = createView();
        }
        // Skips reloading when the URL equals the one the web view already has. A null URL loads
        // nothing and hides the panel, though the first call still creates it.
        if (url != null && !url.equals(mWebView.getUrl())) {
            mWebView.loadUrl(url);
        }
        mRootView.setVisibility(url == null ? View.GONE : View.VISIBLE);
    }

    public void setOnWebDialogClosed(OnWebDialogClosed onclosed) {
        // Passing null clears any previous listener.
        mOnClosed = null;
        if (onclosed != null) {
            mOnClosed = new WeakReference<OnWebDialogClosed>(onclosed);
        }
    }
}
