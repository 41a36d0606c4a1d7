package org.cocos2dx.lib;

import android.content.Context;
import android.os.Message;

public class Cocos2dxFeedback {
    private final Context mContext;

    public Cocos2dxFeedback(Context context) {
        this.mContext = context;
    }
    
    /**
     * Asks the activity's event handler to show the feedback dialog.
     */
    public void showFeedbackDialog() {
        Message myMessage = new Message();
        // No bundle is attached; mContext must be a Cocos2dxActivity or the cast below fails.
        myMessage.what = 1281;
        ((Cocos2dxActivity) mContext).myEventHandler.sendMessage(myMessage);
    }
}
