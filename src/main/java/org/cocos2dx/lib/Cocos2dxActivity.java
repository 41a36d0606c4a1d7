/*
 * onCreate builds the GL surface view through the overridable onCreateView, gives it a renderer
 * whose callbacks do nothing, and makes it the content view. runOnGLThread then queues work onto
 * that view's render thread, so it needs onCreate to have run first.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity that hosts the game's GL view. The game itself draws from native code; this side
 * only sets the view up and hands work to its GL thread.
 */
public class Cocos2dxActivity extends Activity {
  /**
   * Receives the messages that the native side and the helpers post; subclasses point it at
   * their own handler.
   */
  protected Handler myEventHandler;
  private Cocos2dxGLSurfaceView mGLSurfaceView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mGLSurfaceView = onCreateView();
    // setRenderer starts the view's render thread, which queueEvent in runOnGLThread relies on;
    // the callbacks are empty, so this class draws nothing itself.
    mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
      }

      @Override
      public void onDrawFrame(GL10 gl) {
      }
    });
    setContentView(mGLSurfaceView);
  }

  /**
   * Subclasses may return their own view here; it must be a Cocos2dxGLSurfaceView, and it is built
   * before setContentView.
   */
  public Cocos2dxGLSurfaceView onCreateView() {
    return new Cocos2dxGLSurfaceView(this);
  }

  /**
   * Queues the runnable on the GL view's thread, where the native game runs.
   */
  public void runOnGLThread(Runnable runnable) {
    mGLSurfaceView.queueEvent(runnable);
  }
}
