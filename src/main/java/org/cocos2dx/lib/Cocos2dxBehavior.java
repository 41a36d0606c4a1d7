/*
 * Packages tracking events from the game into Android Messages and posts them to the event handler
 * held by the owning activity. Each method builds a new Message, tags it with its own what code,
 * puts the event id and strings in a Bundle, and sends it. The work then happens when that handler
 * processes its queue. The only state kept is the context.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Forwards behaviour-tracking events to the activity's event handler.
 */
public class Cocos2dxBehavior {
  /**
   * Must be a Cocos2dxActivity, since every method casts it; any other Context throws
   * ClassCastException on the first call.
   */
  private final Context mContext;

  public Cocos2dxBehavior(Context context) {
    this.mContext = context;
  }
  
  /**
   * Posts a begin-event message to the activity's event handler.
   */
  public void behaviorBeginLogEvent(String eventId, String label) {
    Message myMessage = new Message();
    // The what code is all that tells the receiver which kind arrived: 1025 begin, 1026 end, 1027
    // single, 1028 keyed.
    myMessage.what = 1025;
    Bundle bundle = new Bundle();
    bundle.putString("eventId", eventId);
    // The label goes under the key text, not label, so keys here must match whatever reads this
    // bundle.
    bundle.putString("text", label);
    myMessage.setData(bundle);
    ((Cocos2dxActivity) mContext).myEventHandler.sendMessage(myMessage);
  }

  /**
   * Posts an end-event message to the activity's event handler.
   */
  public void behaviorEndLogEvent(String eventId, String label) {
    Message myMessage = new Message();
    myMessage.what = 1026;
    Bundle bundle = new Bundle();
    bundle.putString("eventId", eventId);
    bundle.putString("text", label);
    myMessage.setData(bundle);
    ((Cocos2dxActivity) mContext).myEventHandler.sendMessage(myMessage);
  }
  
  /**
   * Posts a single-event message to the activity's event handler.
   */
  public void behaviorLogEvent(String eventId, String label) {
    Message myMessage = new Message();
    myMessage.what = 1027;
    Bundle bundle = new Bundle();
    bundle.putString("eventId", eventId);
    bundle.putString("text", label);
    myMessage.setData(bundle);
    ((Cocos2dxActivity) mContext).myEventHandler.sendMessage(myMessage);
  }

  /**
   * Unlike the others, this method sends three strings: key goes under text and value under label.
   */
  public void behaviorLogEventWithLabel(String eventId, String key, String value) {
    Message myMessage = new Message();
    myMessage.what = 1028;
    Bundle bundle = new Bundle();
    bundle.putString("eventId", eventId);
    bundle.putString("text", key);
    bundle.putString("label", value);
    myMessage.setData(bundle);
    ((Cocos2dxActivity) mContext).myEventHandler.sendMessage(myMessage);
  }
}
