/*
 * Turns touches on the view into press, release and move command strings while TOP commands or the
 * SKT socket are on, and sends them to the NetLinx manager and the socket clients. Only the first
 * pointer counts, and presses and moves must fall within the project's screen size. Gesture
 * processing and normal dispatch happen for every event.
 */
package com.weltero.tpc.fragments;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.socket.SKTSocket;
import com.weltero.tpc.tp4.GestureProcessor;
import com.weltero.tpc.utils.SKTCommandHelper;

public class TPCLayout extends FrameLayout {
  /**
   * isSktOn is recomputed in setSKTport from whether a socket exists and reports itself on.
   */
  private boolean isTopOn = false, isSktOn = false;
  private SKTSocket sktSocket = null;
  private final Tp4Fragment tp4Fragment;
  private final GestureProcessor gestureProcessor;

  public TPCLayout(Context context, Tp4Fragment tp4Fragment) {
    super(context);
    this.tp4Fragment = tp4Fragment;
    gestureProcessor = tp4Fragment.gestureProcessor;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (isTopOn || isSktOn) {
      int action = event.getActionMasked();
      int actionIndex = event.getActionIndex();
      // Index of the first pointer; commands go out only when the action concerns it, so a second
      // finger going down (actionIndex 1) sends nothing.
      int pointId = event.findPointerIndex(event.getPointerId(0));
      /*
       * Try to send commands
       */
      if (pointId == actionIndex) {
        /*
         * Pointer coordinates
         */
        int x = Math.round(event.getX(pointId));
        int y = Math.round(event.getY(pointId));
        /*
         * Check if point is within screen bounds. A release or cancel goes out wherever the
         * finger is, so a press dragged off the screen is still released.
         */
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
            || action == MotionEvent.ACTION_CANCEL ||
            x >= 0 && x <= tp4Fragment.tp4Project.screenWidth &&
            y >= 0 && y <= tp4Fragment.tp4Project.screenHeight) {
          /*
           * Commands
           */
          String cmd2top = null, cmd2skt = null;
          // TOP receives only presses and releases; moves are sent to the SKT socket alone.
          switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
              if (isTopOn) {
                cmd2top = SKTCommandHelper.constructPressForTop(x, y);
              }
              if (isSktOn) {
                cmd2skt = SKTCommandHelper.constructPressMessage(x, y);
              }
              break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              if (isTopOn) {
                cmd2top = SKTCommandHelper.constructReleaseForTop(x, y);
              }
              if (isSktOn) {
                cmd2skt = SKTCommandHelper.constructReleaseMessage(x, y);
              }
              break;
            case MotionEvent.ACTION_MOVE:
              if (isSktOn) {
                cmd2skt = SKTCommandHelper.constructMoveMessage(x, y);
              }
              break;
          }
          /*
           * Send commands
           */
          if (cmd2top != null) {
            tp4Fragment.netLinxManager.
                sendString((short) 1, cmd2top);
          }
          if (cmd2skt != null) {
            // sktSocket is non-null here because isSktOn is only true when a socket exists.
            sktSocket.sendMessageToClients(cmd2skt);
          }
        }
      }
    }
    // Runs whatever the command flags are, before the event is passed to the children.
    if (Application.getPrefs().isGestureSupported()) {
      gestureProcessor.processTouchEvent(event);
    }
    return super.dispatchTouchEvent(event);
  }

  public void setTOPCommandEnabled(boolean isEnabled) {
    isTopOn = isEnabled;
  }

  public void setSKTport(int port) {
    // Only 0 or ports above 1023 are applied. 0 goes to an existing socket without creating one;
    // 8080 creates the socket if needed and sets its port. Ports 1 to 1023 change nothing, but
    // isSktOn is still recomputed.
    if (port == 0 || port > 1023) {
      if (port == 0) {
        if (sktSocket != null) sktSocket.setPort(port);
      } else {
        if (sktSocket == null) sktSocket = new SKTSocket();
        sktSocket.setPort(port);
      }
    }
    isSktOn = sktSocket != null && sktSocket.isOn();
  }
}
