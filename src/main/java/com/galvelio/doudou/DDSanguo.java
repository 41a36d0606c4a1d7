/*
 * Android activity on top of GirlKingdom that carries the game's login, logout, role-data and
 * purchase requests to SFOnlineHelper and passes SDK login results back through doUserLogin.
 * getEventHandler hands the base class _1sdkHandler, which takes a few message codes itself and
 * sends every other code on to the superclass handler. shouldLogin gates automatic logins across
 * the handler, the login callbacks and onWebDialogClosed, and mLoginUser holds the signed-in user
 * between onLoginSuccess and logout or failure. onCreate registers the login listener before it
 * starts SDK initialization, and each lifecycle override calls super before forwarding to the SDK.
 */
package com.galvelio.doudou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnoto.girlkingdom.GirlKingdom;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.Date;

public class DDSanguo extends GirlKingdom implements
        SFOnlineLoginListener {
    /**
     * Table prices indexed by a product id's last digit minus '1', so suffix '3' maps to 98.
     */
    private static final int[] PRICES={ 6, 30, 98, 198, 328, 648, 30 };

    private Handler _1sdkHandler=
    new Handler() {
        private boolean isEmptyStr(String v) {
            return (v==null || v.length()==0);
        }

        public void handleMessage(Message msg)
        {
            String productId;
            switch( msg.what ) {
            // The first show-login message only arms shouldLogin, because it starts false, and
            // later ones open the SDK login.
            case _MSG_SHOW_LOGIN_WINDOW_: // auto login
                if ( shouldLogin ) {
                    SFOnlineHelper.login(DDSanguo.this, "Login");
                }
                shouldLogin=true;
                break;
            // Clearing shouldLogin first means a repeat of this message does nothing until the
            // flag is set true again; the re-login is delayed 300 ms after the logout call.
            case _MSG_HIDE_LOGIN_WINDOW_: // show message, then log out and log in again
                if ( shouldLogin ) {
                    Bundle inf=msg.getData();
                    String[] args=inf.getStringArray("args");
                    shouldLogin=false;
                    if (args.length>0) {
                        Toast.makeText(DDSanguo.this,args[0],Toast.LENGTH_SHORT).show();
                        SFOnlineHelper.logout(DDSanguo.this, "LoginOut");
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                SFOnlineHelper.login(DDSanguo.this, "Login");
                            }
                        }, 300);
                    }
                }
                break;
            case 1538: // logout
                logi(">>>>>>>> Logout");
                shouldLogin=false;
                SFOnlineHelper.logout(DDSanguo.this, "LoginOut");
                break;
            case _MSG_REPORT_ROLEDATA_: // role info
                Bundle inf=msg.getData();
                String[] args=inf.getStringArray("args");
                // Needs at least six entries with args[1] through args[5] non-empty; args[0] is
                // neither checked nor passed on, and the others go to setRoleData in the order 3,
                // 4, 5, 1, 2.
                if (args!=null && args.length>=6 && !isEmptyStr(args[1]) && !isEmptyStr(args[2]) 
                    && !isEmptyStr(args[3]) && !isEmptyStr(args[4]) && !isEmptyStr(args[5])) {
                    SFOnlineHelper.setRoleData(DDSanguo.this,args[3],args[4],args[5],args[1],args[2]);
                }
                break;
            case 513: // in-app purchase
                Bundle data=msg.getData();
                productId=data.getString("IAPId");
                // Scales the whole amount by 100, so a productMoney of 6 is sent as 600.
                int money=data.getInt("productMoney")*100;
                String[] pcs=new String[6];
                int offset=0;
                int offset2;
                // split the '|'-separated purchase id into its fields
                for (int i=0; i<pcs.length-1; ++i) {
                    // The first five '|' separators fill pcs[0] to pcs[4] and pcs[5] takes the
                    // rest; for "p7|u|s|r|x|tail" this gives p7, u, s, r, x, tail.
                    offset2=productId.indexOf('|', offset);
                    if (offset2<0) {

                        // With fewer than five separators, the raw id is recorded as "Unknown" and
                        // return leaves handleMessage entirely, so pay is never called.
                        addPurcharse("", "", productId, 6L, "Unknown");
                        return;
                    }
                    pcs[i]=productId.substring(offset, offset2);
                    offset=offset2+1;
                }
                pcs[pcs.length-1]=productId.substring(offset);

                // For the split above the trade number is "u_s_r_7", built from fields 1 to 3 plus
                // the last character of field 0.
                String outputTradeNo=String.format("%s_%s_%s_%c", pcs[1], pcs[2], pcs[3], pcs[0].charAt(pcs[0].length()-1));
                
                SFOnlineHelper.pay(DDSanguo.this, money,
                        "元宝", 1, outputTradeNo,
                        "http://pay.example:8081/login_server/billing",
                        new SFOnlinePayResultListener() {
                    @Override
                    public void onSuccess(String sfUserId) {
                        logi("Pay onSuccess" + sfUserId);
                    }

                    @Override
                    public void onFailed(String error) {
                        loge("Pay onFailed" + error);
                    }

                    @Override
                    public void onOderNo(String realOderNo) {
                        logi("Pay onOderNo" + realOderNo);
                    }
                });

                // One second after pay is requested, addPurcharse is called with the unsplit
                // product id and the current time.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        addPurcharse("1234", "5678", productId, new Date().getTime(), "e");
                    }
                }, 1000);

                break;
            case 514: // finish purchase
                data=msg.getData();
                String purchaseId=data.getString("IAPId");
                // Reports a result of 0 for the purchase id named in the message.
                onVerifyRes(0, purchaseId);
                break;
            default:
                // Goes through _superEventHandler because getEventHandler on this object returns
                // this handler, so calling it here would loop back.
                _superEventHandler().handleMessage(msg);
            }
        }
    };

    /**
     * Set by show-login messages, cleared by logout and by the message that shows a notice before
     * re-login.
     */
    private boolean shouldLogin=false;

    private SFOnlineUser mLoginUser = null;

    /**
     * Lets the anonymous handler reach the base class handler.
     */
    private Handler _superEventHandler() {
        return super.getEventHandler();
    }

    /**
     * Builds "e" + channel id + "|" + channel user id + "|" + token from the stored user, or null
     * when there is no instance or no signed-in user.
     */
    private static String getYSDKInfo() {
        if (mInstance!=null && ((DDSanguo)mInstance).mLoginUser!=null) {
            SFOnlineUser user=((DDSanguo)mInstance).mLoginUser;
            return "e"+noBrace(user.getChannelId())+"|" +
                noBrace(user.getChannelUserId())+"|"+user.getToken();
        }
        return null;
    }

    /**
     * Strips surrounding braces and dashes only when both braces are present, so "{ab-cd}" becomes
     * "abcd" and "ab-cd" stays as it is.
     */
    private static String noBrace(String in) {
        if (in.charAt(0)=='{' && in.charAt(in.length()-1)=='}') {
            return in.substring(1, in.length()-1).replace("-", "");
        }
        return in;
    }

    public int _getPackageType() {
        return 0x103;
    }
    public Handler getEventHandler() {
        return _1sdkHandler;
    }

    /**
     * Answers three config types; any other type gets null.
     */
    protected PackageConfig getPackageConfig(int type) {
        PackageConfig config=null;
        switch (type) {
        case PackageConfig.TYPE_FOUNDATION_LEVEL:
            config=new PackageConfig(6);
            break;
        case PackageConfig.TYPE_SDKID_STRING:
            config=new PackageConfig("e");
            break;
        case PackageConfig.TYPE_SHARED_SUPPORT:
            config=new PackageConfig(0);
            break;
        }
        return config;
    }

    /**
     * Only ids with this prefix and a final digit from 1 to 7 get a price; a negative txnAmount
     * selects the table price, otherwise the amount is divided by 100, so 9800 gives 98, and -1
     * means no match.
     */
    protected int getProductCNY2(String productId, int txnAmount) {
        if (productId.startsWith("com.solnoto.girlkingdom")) {
            char buycode=productId.charAt(productId.length()-1);

            if (buycode>='1' && buycode<='7') {

                if (txnAmount < 0) {
                    return PRICES[buycode-'1'];
                }
                return txnAmount/100;
            }
        }
        return -1;
    }

    protected String getProductPrice(String productId) {
        int price=getProductCNY2(productId, -1);
        // The pattern appends a literal 0 after the number, so a price of 98 becomes "980".
        return String.format("%d0", price);
    }

    /**
     * Lets the exit listener fall back to the base class back handling.
     */
    private void onSuperBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the SDK reports that its exit dialog was opened; with no
        // SDK exit dialog, the default back behavior runs.
        SFOnlineHelper.exit(this, new SFOnlineExitListener() {
            // 提供退出对话框 ，可以在该回调中finish掉游戏
            @Override
            public void onSDKExit(boolean isOpenExitDialog) {
                if (isOpenExitDialog) {
                    DDSanguo.this.finish();
                }
            }

            // 没有提供推出对话框 ，需要游戏自己finish游戏
            public void onNoExiterProvide() {
                onSuperBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SFOnlineHelper.setLoginListener(this, this);

        SFOnlineHelper.onCreate(this, new SFOnlineInitListener() {
            public void onResponse(String status, String msg) {
                // On "fail" the error is shown and the SDK exit is run; without an SDK exit
                // dialog, the activity finishes directly.
                if (status.equalsIgnoreCase("success")) {
                } else if (status.equalsIgnoreCase("fail")) {
                    // 初始化失败，需要退出游戏
                    Toast.makeText(DDSanguo.this, "Error:" + msg,
                            Toast.LENGTH_SHORT).show();
                    SFOnlineHelper.exit(DDSanguo.this,
                            new SFOnlineExitListener() {

                                @Override
                                public void onSDKExit(boolean isOpenExitDialog) {
                                    if (isOpenExitDialog) {
                                        DDSanguo.this.finish();
                                    }
                                }

                                @Override
                                public void onNoExiterProvide() {
                                    DDSanguo.this.finish();
                                }
                            });

                }
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }
    @Override
    public void onLoginFailed(String reason, Object customParams) {
        Toast.makeText(this, "账户登陆失败", Toast.LENGTH_SHORT).show();
        mLoginUser = null;
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                SFOnlineHelper.login(DDSanguo.this, "Login");
            }
        }, 300);
    }
    @Override
    public void onLoginSuccess(SFOnlineUser user, Object customParams) {
        // The token goes to doUserLogin as its own argument rather than inside userInfo.
        String userInfo="e"+noBrace(user.getChannelId())+"|"+noBrace(user.getChannelUserId());
        mLoginUser = user;
        doUserLogin(LOGIN_SDK, userInfo, user.getToken());
    }
    @Override
    public void onLogout(Object customParams) {
        // Clearing shouldLogin makes the next show-login message only re-arm instead of logging
        // in.
        mLoginUser = null;
        shouldLogin=false;
    }
    @Override
    public void onPause() {
        super.onPause();
        SFOnlineHelper.onPause(this);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        SFOnlineHelper.onResume(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }

    @Override
    protected boolean onSuperCreate(Bundle savedInstanceState) {
        // Rebuilds the SKU list between clearSkuDetails and endSkuDetails, pricing each product
        // through getProductPrice and passing "{}" as each entry's extra data.
        if (super.onSuperCreate(savedInstanceState)) {
            clearSkuDetails();
            for (String productId : getAllIabProducts()) {
                String price = getProductPrice(productId);
                addSkuDetails(productId, price, "{}");
            }
            endSkuDetails();
            return true;
        }
        return false;
    }

    /**
     * Opens the SDK login only when shouldLogin is set.
     */
    public void onWebDialogClosed() {
        if (shouldLogin) {
            SFOnlineHelper.login(this, "Login");
        }
    }
}
