package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.utils.Logger;

/**
 * View implementation for transferring touch events to a target view.
 */
public class TouchProxyView extends View {
	private View touchTargetView;

	/**
	 * Constructor.
	 * @param context context
	 */
	public TouchProxyView(Context context) {
		super(context);
	}
	
	/**
	 * Set the target view for handling touch events
	 * @param touchTargetView target view for handling touch events
	 */
	public void setTouchTargetView(View touchTargetView){
		this.touchTargetView = touchTargetView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no target the event is still reported as handled, so the proxy consumes touches.
		boolean handled = true;
		if(touchTargetView != null){
			try
			{
				// A ViewGroup target gets dispatchTouchEvent so its children can take the event; a
				// plain view gets onTouchEvent directly.
				if(touchTargetView instanceof ViewGroup){
					handled = touchTargetView.dispatchTouchEvent(event);				
				}
				else{
					handled = touchTargetView.onTouchEvent(event);
				}
			}
			catch(Exception e)
			{
				// An exception from the target is logged and the event reported as unhandled
				// instead of being thrown on.
				Logger.w(e);
				handled = false;
			}
		}
	    return handled;   
	}

}
