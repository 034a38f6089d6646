/*
 * Android View holding a keyboard key model and two flags that are readable through getters, with
 * touch-related hooks that do nothing here.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base class for elements rendered via a view.
 */
public class Tp4Element extends View {

	private Keyboard.Key XMLModel;
	private boolean passThrough;
	private boolean isTouchDownProcessed;

	/***
	 * 
	 * Constructor
	 * 
	 * @param context
	 */
	public Tp4Element(Context context) {
		super(context);
	}

	/**
	 * Always returns null here, whatever the event.
	 */
	public Tp4Element underPassThrough(MotionEvent event) {
		return null;
	}

	public boolean isPassThrough() {
		return passThrough;
	}

	public Keyboard.Key getXMLModel() {
		return XMLModel;
	}

	public boolean getIsTouchDownProcessed() {
		return isTouchDownProcessed;
	}

	/**
	 * Ignores its argument; the flag setter below likewise leaves its field as it is.
	 */
	public void setTouchDownPointer(int pTouchDownPointer) {

	}

	public void setIsTouchDownProcessed(boolean pIsTouchDownProcessed) {

	}
}
