/*
 * Hosts the cocos2d-x game and bridges its native code to Android UI, Google Play in-app billing
 * and Umeng analytics. Native code reaches the UI through the static sendUIMessage, which posts
 * onto this activity's handler; results go back through the native methods, always wrapped in
 * runOnGLThread so they run on the GL thread. Billing starts in onCreate, queries inventory once
 * setup succeeds, and streams SKU details and owned purchases to native code as clear, add, end
 * batches. A null mIabHelper means billing is off, so most billing paths check it first. The
 * static mInstance, set in onCreate, lets static entry points reach the live activity.
 */
package com.solnoto.girlkingdom;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnoto.girlkingdom.util.IabHelper;
import com.solnoto.girlkingdom.util.IabResult;
import com.solnoto.girlkingdom.util.Inventory;
import com.solnoto.girlkingdom.util.Purchase;
import com.solnoto.girlkingdom.util.SkuDetails;
import com.umeng.analytics.MobclickAgent;

import doudou.com.qszs.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GirlKingdom extends Cocos2dxActivity implements WebViewHelper.OnWebDialogClosed {
	private static final String TAG = "GirlKingdomActivity";
	
	/**
	 * Message codes sit above 65536 (65537, 65538, 65539) so they stay apart from the small
	 * numeric codes handled in the same switch.
	 */
	protected static final int _MSG_SHOW_LOGIN_WINDOW_  = 1024*64 + 1;
	protected static final int _MSG_HIDE_LOGIN_WINDOW_  = 1024*64 + 2;
	protected static final int _MSG_REPORT_ROLEDATA_    = 1024*64 + 3;
	
	static public int LOGIN_REGISTE =  1;
	static public int LOGIN_LOGIN   =  2;
	static public int LOGIN_GUEST   =  3;
	static public int LOGIN_SDK     = 16;
	
	static {
		System.loadLibrary("cocos2dcpp");
	}
	
	static protected void loge(String msg){ loge(msg, null); }
	static protected void loge(String msg, Throwable tr){
		Log.e(TAG, msg, tr);
	}

	static protected void logi(String msg){ logi(msg, null); }
	static protected void logi(String msg, Throwable tr){
	}
	
	protected static GirlKingdom mInstance = null;
	
	/**
	 * Runs on the thread that created the activity. Each case reads its arguments from the message
	 * Bundle, whose keys differ per message kind.
	 */
	private Handler _privateEventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case _MSG_SHOW_LOGIN_WINDOW_: {
				// Only one login dialog is kept; an older one is dismissed before the reference is
				// replaced.
				if(mLoginDialog != null) mLoginDialog.dismiss();
				mLoginDialog = createRegDialog(msg.getData());
				mLoginDialog.showMe(getFragmentManager());
				} break;
			case _MSG_HIDE_LOGIN_WINDOW_: {
				if(mLoginDialog != null) {
					String _msgs[] = msg.getData().getStringArray("args");
					// An empty args array means close the dialog for good; a non-empty one means
					// keep it open and show args[0] as an error.
					if(_msgs.length == 0) {
						if(mLoginDialog.isValid() && mLoginDialog.getShowsDialog()) {
							mLoginDialog.dismiss();
						}
						mLoginDialog = null;
					}
					else {
						if(mLoginDialog.isValid() && mLoginDialog.getShowsDialog()) {
							mLoginDialog.showMe(getFragmentManager());
							// The dialog builds its fields when it is added, so add it before marking them.
							getFragmentManager().executePendingTransactions();
							mLoginDialog.reporterror(_msgs[0]);
						}
						else {
							// A dialog that is no longer valid or not on screen is dropped rather
							// than reopened.
							mLoginDialog = null;
						}
					}
					break;
				}
				} return;
			case 513:
				if(mIabHelper != null){
					Bundle data = msg.getData();
					pay(data.getString("productId"), data.getString("IAPId"));
				}
				break;
			case 514:
				if(mIabHelper != null){
					Bundle data = msg.getData();
					verify(data.getString("IAPId"));
				}
				break;
			case 770: {
				Bundle data = msg.getData();
				int type = data.getInt("type");
				String url = data.getString("url");
				// A non-empty url loads into the shared web view; type 0 then hides it, so a url
				// can be loaded without leaving it visible.
				if(url != null && url.length() > 0) {
					showWebView(url);
				}
				if(type == 0 && mWebView != null) {
					mWebView.hideView();
				}
				} break;
			case 273: {
				Bundle b = msg.getData();
				// The share dialog opens only when the message carries a text key, which is passed
				// as the uid into getSharedMessage.
				if (b.containsKey("text")){
					new ShareMeDialog(getSharedMessage(b.getString("text"))).show(getFragmentManager(), "mysharedlg");
				}
				} break;
			}
			super.handleMessage(msg);
		}
	};
	
	private long mLastTime;
	private WebViewHelper mWebView;
	private RegDialog mLoginDialog;
	
	private AlertDialog mExitDialog;
	
	private IabHelper mIabHelper;
	/**
	 * Native code builds the billing helper; mIABAllProduct is filled from native code during
	 * field initialization, which works because the static block has already loaded the library.
	 */
	private native IabHelper _initGooglePay();
	private final String[] mIABAllProduct = _allIabProducts();
	private static native String[] _allIabProducts();
	
	/**
	 * 65552, the request code that launchPurchaseFlow uses and onActivityResult matches to route
	 * results to the billing helper.
	 */
	private static final int IAB_ACTION = 1024*64 + 0x0010;	
	/**
	 * Holds the payload given to pay so a failed purchase can still be tied to the game's request.
	 */
	private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener{
		String mPayload;
		
		PurchaseFinishedListener(String payload) { mPayload = payload; }
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			logi("Purchase finished: " + result + ", purchase: " + purchase);
			if(mIabHelper != null){				
				if (result.isFailure()) {
					loge("Error purchasing: " + result);
					// On failure the order id and signature are empty, the purchaseTime slot
					// carries the response code and the JSON slot carries the error message.
					addPurcharse("", "", mPayload, result.getResponse(), result.getMessage());
					return;
				} else {
					logi("Purchase successful: " + purchase.getOriginalJson());
					addPurcharse(purchase.getOrderId(), purchase.getSignature(), purchase.getDeveloperPayload(), purchase.getPurchaseTime(), purchase.getOriginalJson());
				}
			}
		}
		
	};	
	private native void _addPurcharse(String orderId, String signature, String payload, long purchaseTime, String purchaseJson);
	private native void _clearPurcharses();
	private native void _addSkuDetails(String sku, String price, String json);
	private native void _clearSkuDetails();
	private native void _endSkuDetails();
	private native void _endApp();
	private native void _setAppVersion(String version);
	private native void _onVerifyRes(int result, String pid);
	private void endApp(){
		MobclickAgent.onKillProcess(this);
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_endApp();
			}
		});
	}
	
	private class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

		String mPayload;
		ConsumeFinishedListener(String payload) {mPayload = payload;}
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			logi("Consumption finished. Purchase: " + purchase + ", result: " + result);
			if(mIabHelper != null){
				// Reports the consume response code with the verify id, whether consumption
				// succeeded or not.
				onVerifyRes(result.getResponse(), mPayload);
				
				if (result.isSuccess()) {
					logi("Consumption successful. Provisioning : " + purchase.getSku());					
				} else {
					loge("Error while consuming: " + result);
				}
				logi("End consumption flow.");
			}			
		}
		
	};
	
	/**
	 * Base type is -1, which is below 256, so onCreate starts billing; a subclass returning 256 or
	 * more skips it.
	 */
	public int _getPackageType() { return -1; }
	public static int getPackageType(){
		return mInstance == null ? -1 : mInstance._getPackageType();
	}
	
	private final void setActivityClassName(String value) {
		// JNI class name form, e.g. com.solnoto.girlkingdom.GirlKingdom becomes
		// com/solnoto/girlkingdom/GirlKingdom.
		_setActivityClassName(value.replace('.','/'));
	}
	
	/**
	 * Runs right after super.onCreate; returning false makes onCreate finish the activity and skip
	 * all other setup.
	 */
	protected boolean onSuperCreate(Bundle bundle){
		setActivityClassName(getClass().getName());
		return true;
	}
	
	private final native void _setActivityClassName(String value);
	
	/**
	 * Holds either an int or a String; the String constructor rejects null, so a null mStringVal
	 * reliably marks the int form.
	 */
	public static final class PackageConfig {
		public static final int TYPE_FOUNDATION_LEVEL = 1;
		public static final int TYPE_SDKID_STRING = 2;
		public static final int TYPE_SHARED_SUPPORT = 3;
		public static final int TYPE_IVCODE_SUPPORT = 4;

		private int mIntVal;
		private String mStringVal;
		
		public int getIntValue(){
			return mIntVal;
		}
		
		public PackageConfig(String value){
			if(value == null) throw new NullPointerException();
			mStringVal = value;
		}
		
		public PackageConfig(int value){
			mIntVal = value;
		}
		
		public String getStringValue(){
			return mStringVal;
		}
		
		public boolean isStrType() { return mStringVal != null; }
		public boolean isIntType() { return mStringVal == null; }
	}
	
	/**
	 * Base activity returns null for every type, and the two price methods below return -1; the
	 * static wrappers give the same defaults when there is no instance.
	 */
	protected PackageConfig getPackageConfig(int type){
		return null;
	}
	
	protected int getProductCNY2(String productId, int coin){
		return -1;
	}
	
	@Deprecated
	protected int getProductCNY(int coin){
		return -1;
	}
	
	private static PackageConfig getSPackageConfig(int type){
		return mInstance == null ? null : mInstance.getPackageConfig(type);
	}
	
	private static int getSProductCNY2(String productId, int coin){
		return mInstance == null ? -1 : mInstance.getProductCNY2(productId, coin);
	}
	
	@Override
	public void onBackPressed(){
		// Needs two presses within 3000 ms: a press at 10000 ms after a long gap only records the
		// time, and one at 11500 ms (1500 ms later) goes on.
		if(System.currentTimeMillis() - mLastTime > 3000){
			mLastTime = System.currentTimeMillis();
			return;
		}
		// Reset to 0 so the next exit needs a fresh pair of presses.
		mLastTime = 0;		
		// An open web view is closed first; the exit dialog appears only when none is showing.
		if(mWebView != null && mWebView.isShowing()) 
			mWebView.hideView();
		else {
			// The null check stops a second exit dialog from stacking; every way out (yes, no,
			// dismiss, onPause) clears the field.
			if(mExitDialog == null){
				mExitDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.app_exittips_title).setMessage(R.string.app_exittips)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								endApp();
								mExitDialog = null;
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mExitDialog = null;
							}
						}).create();
						mExitDialog.setCancelable(false);
				mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mExitDialog = null;
					}
				});
				mExitDialog.show();
			}
		}
	}
	

	
	public Handler getEventHandler(){
		return _privateEventHandler;
	}

	/**
	 * These wrappers hand each native call to the GL thread, since billing callbacks arrive on the
	 * UI thread.
	 */
	protected void clearSkuDetails() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_clearSkuDetails();
			}
		});
	}
	
	protected void clearPurcharses() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_clearPurcharses();
			}
		});
	}

	protected void addSkuDetails(final String sku, final String formattedPrice, final String json) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_addSkuDetails(sku, formattedPrice, json);
			}
		});
	}

	protected void addPurcharse(final String orderId, final String signature, final String payload, final long purchaseTime, final String purchaseJson) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_addPurcharse(orderId, signature, payload, purchaseTime, purchaseJson);
			}
		});
	}
	protected void endSkuDetails() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_endSkuDetails();
			}
		});
	}
	
	protected void onVerifyRes(final int ans, final String pid) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_onVerifyRes(ans, pid);
			}
		});	
	}

	private native void _doUserLogin(int type, String uacc, String upwd);
	
	/**
	 * Closes any login dialog first, then passes the login type and credentials to native code.
	 */
	public void doUserLogin(final int type, final String user, final String pass) {
		if(mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_doUserLogin(type, user, pass);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// Set before super.onCreate so the screen stays on for the whole game session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	
		if(!onSuperCreate(savedInstanceState)){
			finish();
		}
		else {
			// Points the base activity's handler at this class's handler, so sendUIMessage reaches
			// the switch above.
			myEventHandler = getEventHandler();

			mInstance = this;
	
			try {
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// Native code gets the versionName, or null when the package cannot be found.
				_setAppVersion(packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				_setAppVersion(null);
			}
			
			View _launchView = launchView();
			// The splash view sits over the content for 2000 ms and is then removed; a subclass
			// returning null skips it.
			if(_launchView != null) {
				FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				ViewGroup _content = findViewById(android.R.id.content);
				_content.addView(_launchView, _params);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						_content.removeView(_launchView);
					}					
				}, 2000);
			}
			
			// mInstance is set just above, so getPackageType consults this activity rather than
			// returning the no-instance -1.
			if(getPackageType() < 256) {
				initGooglePay();
			}
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	protected View launchView(){
		ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logo.setBackgroundColor(Color.WHITE);
		logo.setImageResource(R.drawable.logo);
		logo.setVisibility(View.VISIBLE);
		return logo;
	}
	
	private void initGooglePay(){
		mIabHelper = _initGooglePay();
		mIabHelper.enableDebugLogging(false);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
			@Override
			public void onIabSetupFinished(IabResult result) {
				logi("Setup finished.");
				// On setup failure the helper is disposed and nulled, which turns off every later
				// billing path.
				if(!result.isSuccess()) {
					loge("Problem setting up in-app billing: " + result);
					mIabHelper.dispose();
					mIabHelper = null;
				} else {					
					logi("Setup successful. Querying inventory.");
					if(mIabHelper != null) queryInventory();
				}
			}			
		});
	}
	
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logi("Query inventory finished.");
			if(mIabHelper != null) {
				// SKU details are cleared and ended so native code sees an empty list for this
				// round.
				if (result.isFailure()) {
					clearSkuDetails();
					endSkuDetails();
					loge("Failed to query inventory: " + result);
					// Retry with a doubling delay until it exceeds 640 seconds
					if(mRetrySeconds <= 640) {
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								queryInventory();
							}
						}, mRetrySeconds * 1000);
						mRetrySeconds <<= 1;
					}
					return;
				}
				
				logi("Query inventory was successful.(" + inventory.getSkus().size() + ")");
				
				// Clear, then one add per in-app SKU, then end, so native code can rebuild its
				// full price list in one batch.
				clearSkuDetails();
				for(String sku : inventory.getSkus("inapp")) {
					SkuDetails details = inventory.getSkuDetails(sku);
					logi("SKUDETAILS: " + sku + " = " + details);
					addSkuDetails(sku, details.getPrice(), details.getJsonString());
				}
				endSkuDetails();
				
				logi("Save ownedSkus .......");				
				ArrayList<Purchase> toConsume = null;
				for(String sku : inventory.getAllOwnedSkus("inapp")) {
					Purchase purchase = inventory.getPurchase(sku);
					logi("PURCHASE: " + sku + " = " + purchase );
					// Purchases with both an empty order id and an empty payload are consumed, not
					// reported; every other owned purchase goes to native code.
					if(TextUtils.isEmpty(purchase.getOrderId()) && TextUtils.isEmpty(purchase.getDeveloperPayload())) {
						if(toConsume == null) toConsume = new ArrayList<Purchase>();
						toConsume.add(purchase);
					}
					else
						addPurcharse(purchase.getOrderId(), purchase.getSignature(), purchase.getDeveloperPayload(), purchase.getPurchaseTime(), purchase.getOriginalJson());
				}
				
				// Consume purchases without order id and payload one after another
				if(toConsume != null && toConsume.size() > 0) {
					// Consumes run one at a time: each callback starts the next until the iterator
					// is empty, whatever the previous result was.
					Iterator<Purchase> ite = toConsume.iterator();
					mIabHelper.consumeAsync(ite.next(), new IabHelper.OnConsumeFinishedListener(){
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							if(ite.hasNext())
								mIabHelper.consumeAsync(ite.next(), this);
						}
					});
				}
			}
		}
	};
	
	private int mRetrySeconds = 5;
	/**
	 * Copies every native product id into the query so details come back for all of them, not only
	 * owned ones.
	 */
	private void queryInventory(){
		if(mIabHelper != null) {			
			List<String> additionalSkuList = new ArrayList<String>();
			for(String productId: mIABAllProduct) {
				additionalSkuList.add(productId);
			}
			mIabHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
		}			
	}
	
	private void verify(String pid){
		// The id is sku|rest: gem100|abc gives sku gem100, while gem100| splits into one field
		// (trailing empties are dropped) and fails with code 6.
		String[] fields = pid.split("\\|");
		if(fields.length < 2 || fields[0].length() == 0 || fields[1].length() == 0) {
			onVerifyRes(6, pid);
			return;
		}
		
		final String sku = fields[0];
		IabHelper.QueryInventoryFinishedListener _listener = new IabHelper.QueryInventoryFinishedListener(){
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if(mIabHelper != null){				
					if(result.isFailure()) {
						onVerifyRes(result.getResponse(), pid);
						return;
					}
					
					List<Purchase> purchases = inventory.getAllPurchases();
					// Only the first returned purchase is consumed; other counts are logged, and
					// an empty result reports code 8.
					if(purchases.size() != 1) {
						loge("All purchase more than one or zero.");
					}
					if(purchases.isEmpty())
						onVerifyRes(8, pid);
					else {
						Purchase purchase = purchases.get(0);
						mIabHelper.consumeAsync(purchase, new ConsumeFinishedListener(pid));
					}
				}
			}
		};
			
		List<String> skuList = new ArrayList<String>();//为自定义商品ID的List
		skuList.add(sku);
		// Queries with details off, since verification needs ownership, not prices.
		mIabHelper.queryInventoryAsync(false, skuList, _listener);
	}
	
	private void pay(final String productId, final String payload){
		
		// The payload serves as both the listener's id and the purchase's developer payload.
		try {
			mIabHelper.launchPurchaseFlow(this, productId, IAB_ACTION, new PurchaseFinishedListener(payload), payload);
		} catch (Exception e) {
			// On the GL thread native code gets a failure record with code 6, then empty SKU and
			// purchase lists.
			runOnGLThread(new Runnable(){
				@Override
				public void run(){
					_addPurcharse("", "", payload, 6, "Can not pay.");
					_clearSkuDetails();
					_endSkuDetails();
					_clearPurcharses();
				}
			});
			// Posted so the helper is disposed and rebuilt after the current message finishes,
			// which starts setup and an inventory query again.
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					mIabHelper.dispose();
					mIabHelper = null;
					initGooglePay();
				}				
			});
		}		
	}
	
	// 评分
	public void openRateActivity(){
		Uri uri = null;
		Intent it = null;

		String pname = getPackageName();
		try{
			// The store app link is tried first; with no activity to handle it, the web store page
			// opens instead.
			uri = Uri.parse("market://details?id=" + pname);
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		catch(ActivityNotFoundException e){
			uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pname);
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
	
	protected String getSharedMessage(String uid) {
		// Fills the sharetext resource with the uid and this package's store page link.
		return getResources().getString(R.string.sharetext, uid, "https://play.google.com/store/apps/details?id=" + getPackageName());
	}

	protected RegDialog createRegDialog(Bundle bundle) {
		String _msgs[] = bundle.getStringArray("args");
		// args[0] counts as a guest id only when non-null and non-empty; missing entries become
		// null, so {"", "bob"} gives guest null, user bob, pass null.
		String _guest = _msgs.length > 0 && _msgs[0] != null && _msgs[0].length() != 0 ? _msgs[0] : null;
		String _user = _msgs.length > 1 ? _msgs[1] : null;
		String _pass = _msgs.length > 2 ? _msgs[2] : null;
		return new RegDialog(_guest, _user, _pass);
	}
	
	protected RegDialog getRegDialog() {
		return mLoginDialog;
	}
	
	protected String[] getAllIabProducts(){
		return mIABAllProduct;
	}

	@Override
	protected void onPause() {
		// Hides the web view and drops the exit dialog whenever the activity leaves the
		// foreground.
		if(mWebView != null) {
			mWebView.hideView();
		}
		if(mExitDialog != null){
			mExitDialog.dismiss();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == IAB_ACTION){
			logi("onActivityResult("+requestCode+","+resultCode+"," + data);
			// Only billing request codes go to the helper; they are ignored if billing has been
			// turned off.
			if (mIabHelper != null) mIabHelper.handleActivityResult(requestCode, resultCode, data);
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIabHelper != null) {
			// Disposing releases the billing helper's connection when the activity ends.
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}
	
	public void showWebView(String val) {
		// One web view helper is made lazily and reused; registering here routes its close event
		// to onWebDialogClosed.
		if(mWebView == null) {
			mWebView = new WebViewHelper(this);
			mWebView.setOnWebDialogClosed(this);
		}
		
		mWebView.loadUrl(val);
	}
	
	@Override
	public void onWebDialogClosed() {
		if(mLoginDialog != null) {
			// Reopens a login dialog that still exists but is not on screen, such as one covered
			// while a page was open.
			if(!mLoginDialog.isValid() || !mLoginDialog.getShowsDialog()) {
				mLoginDialog.showMe(getFragmentManager());
			}
		}
	}
	
	public static void umeng_event(String eventId){
		// Events are dropped while no activity instance exists.
		if(mInstance != null)
			MobclickAgent.onEvent(mInstance, eventId);
	}
	
	public static void umeng_event(String eventId, String label){
		if(mInstance != null)
			MobclickAgent.onEvent(mInstance, eventId, label);
	}
	
	public static void umeng_profileSignIn(String uacc){
		MobclickAgent.onProfileSignIn(uacc);
	}
	
	public static void umeng_profileSignIn(String uacc, String provider) {
		// The provider is passed first, ahead of the account, in the analytics call.
		MobclickAgent.onProfileSignIn(provider, uacc);
	}
	
	public static void umeng_profileSignOff() {
		MobclickAgent.onProfileSignOff();
	}
	
	public static void onSignal(int signal, String error){
		if(mInstance != null)
		{
			// Logs the native signal number and message as an error, then lets analytics save its
			// data before the process ends.
			MobclickAgent.reportError(mInstance, new RuntimeException("Fatal signal "+signal+" ("+error+") "));
			MobclickAgent.onKillProcess(mInstance);
		}
	}
	
	/**
	 * Wraps msgs under the args key and posts them to the handler; returns false when there is no
	 * instance or the send fails.
	 */
	public static boolean sendUIMessage(int kind, String[] msgs) {
		if(mInstance != null) {
			Bundle _data = new Bundle();
			_data.putStringArray("args", msgs);
			Message msg = new Message();
			msg.what = kind;
			msg.setData(_data);
			return mInstance.myEventHandler.sendMessage(msg);
		}
		return false;
	}
}
