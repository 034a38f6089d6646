/*
 * Turns touch and accelerometer input into gestures and presses the external button of the current
 * page that matches each one. processTouchEvent passes every touch event to the platform
 * GestureDetector, which calls back onFling for swipes and onDoubleTapEvent for double taps.
 * Two-finger events also open a timed rotation check, and onSensorChanged counts large
 * acceleration changes to find a shake. Every gesture ends in performGestureAction, which finds
 * the button whose id equals the gesture's external id, presses and releases it, and can send a
 * custom event with the gesture id and speed; it then blocks further gestures until the next
 * onDown.
 */
package com.weltero.tpc.tp4;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.controller.ExternalButtonController;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.manager.PagingManager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gesture processor. Uses the Android gesture detector together with own
 * two-finger rotation and shake detection, and presses the external button
 * of the current page that is mapped to the detected gesture.
 */
public final class GestureProcessor 
implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, SensorEventListener {


	public GestureProcessor(Context context, final Tp4Fragment tp4Fragment) {
		this.buttonController = new ExternalButtonController(tp4Fragment);
		this.pagingManager = tp4Fragment.pagingManager;
		this.tp4Project =  tp4Fragment.tp4Project;
		final Resources resources = Application.getContext().getResources();
		final DisplayMetrics dm = resources.getDisplayMetrics();
        // Half of the shorter screen side in pixels, using integer division: a 1080x1920 display
        // gives 540. Pinch changes up to this size still count as rotation in checkRotateGesture.
        TOLERANCE_ROTATE = Math.min(dm.widthPixels, dm.heightPixels)/2;
        // PI/4 spread over the shorter screen side: 0.785 / 1080 is about 0.000727 rad per pixel.
        CHARACTER_ROTATE = PI/4/(2*TOLERANCE_ROTATE);
		this.netLinxManager = tp4Fragment.netLinxManager;
		this.gestureDetector = new GestureDetector(context, this); 
		// Without this the detector would not call the double-tap callbacks, so DOUBLE_TAP would
		// never fire.
		this.gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * Pairs the id of the external button pressed for a gesture with the id sent in the custom
	 * event.
	 */
	private enum GestureType {
		NONE(EXTERNAL_ID_NONE, GCE_ID_NONE),
		SWIPE_LEFT(EXTERNAL_ID_LEFT, GCE_ID_LEFT),
		SWIPE_RIGHT(EXTERNAL_ID_RIGHT, GCE_ID_RIGHT),
		SWIPE_UP(EXTERNAL_ID_UP, GCE_ID_UP),
		SWIPE_DOWN(EXTERNAL_ID_DOWN, GCE_ID_DOWN),
		ROTATE_LEFT(EXTERNAL_ID_ROTATE_LEFT, GCE_ID_CC_CIRCLE),
		ROTATE_RIGHT(EXTERNAL_ID_ROTATE_RIGHT, GCE_ID_CW_CIRCLE),
		DOUBLE_TAP(EXTERNAL_ID_DOUBLE_TAP, GCE_ID_DOUBLE_TAP),
		SHAKE(EXTERNAL_ID_SHAKE, GCE_ID_SHAKE); 

		private int externalId;
		private int gceId;

		private GestureType(int externalId, int gceId) {
			this.externalId = externalId;
			this.gceId = gceId;
		}

		/**
		 * Unknown ids map to NONE rather than null.
		 */
		public static GestureType parse(int externalId) {
			for (GestureType gestureType : values()) {
				if (gestureType.externalId == externalId)
					return gestureType;
			}
			return NONE;
		}
	}

	/**
	 * Delay in ms between the first two-finger event and the rotation check.
	 */
	private static final int GESTURE_CHECKING_PERIOD = 150;
	/**
	 * Minimum arc length in pixels (rotated angle times half the finger distance) before a
	 * rotation is checked.
	 */
	private static final int GESTURE_CHECKING_DISTANCE = 60;
	/**
	 * Longest time in ms from the first to the final direction change for a shake to fire.
	 */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 600;

	//Shake
	/** 
	 * Minimum acceleration to detect shake.
	 */ 
	private static final int MIN_FORCE = 10;

	/**
	 * Minimum number of direction changes to detect shake.
	 */
	private static final int MIN_DIRECTION_CHANGE = 2;

	/**
	 * Maximum time between direction change to detect shake.
	 */
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 300;


	//External button IDs
	private static final int EXTERNAL_ID_NONE = -1;
	/**
	 * Matched against the ids of the children of the current page's external button page.
	 */
	private static final int EXTERNAL_ID_UP = 32;
	private static final int EXTERNAL_ID_DOWN = 33;
	private static final int EXTERNAL_ID_LEFT = 34;
	private static final int EXTERNAL_ID_RIGHT = 35;
	private static final int EXTERNAL_ID_ROTATE_LEFT = 36;
	private static final int EXTERNAL_ID_ROTATE_RIGHT = 37;
	private static final int EXTERNAL_ID_DOUBLE_TAP = 38;
	private static final int EXTERNAL_ID_SHAKE = 39;

	//GestureCustomEvent ID
	private static final int GCE_ID_NONE = -1;
	/**
	 * Sent as the gesture id in the custom event.
	 */
	private static final int GCE_ID_UP = 1;
	private static final int GCE_ID_DOWN = 2;
	private static final int GCE_ID_RIGHT = 3;
	private static final int GCE_ID_LEFT = 4;
	private static final int GCE_ID_CW_CIRCLE = 5;
	private static final int GCE_ID_CC_CIRCLE = 6;
	private static final int GCE_ID_DOUBLE_TAP = 7;
	private static final int GCE_ID_SHAKE = 8;

	private static final float PI = 3.1415927f;
	private static final float PI2 = 6.2831855f;
	private static final float SENSITIVITY_ROTATE = 0.31415927f;
	/**
	 * A rotation must exceed this many radians in its direction before it fires.
	 */
	private static final float COMPLETE_ROTATE = 0.5235988f;
	private final float TOLERANCE_ROTATE;
	private final float CHARACTER_ROTATE;

	//Speed type
	private static final int SPEED_TYPE_FAST = 0x01;
	private static final int SPEED_TYPE_NORMAL = 0x02;
	private static final int SPEED_TYPE_SLOW = 0x03;

	//Swipe
	private static final int SPEED_SWIPE_SLOW = 200;
	/**
	 * Fling velocity limits in pixels per second: above 480 is fast, above 200 is normal,
	 * otherwise slow.
	 */
	private static final int SPEED_SWIPE_NORMAL = 480;

	//Double Tap
	private static final int SPEED_TAP_SLOW = 480;
	/**
	 * Limits on the time between taps in ms, reversed because a longer double tap is slower.
	 */
	private static final int SPEED_TAP_NORMAL = 200;

	//Rotate
	private static final int SPEED_ROTATE_SLOW = 200;
	/**
	 * Limits on the arc-length speed computed in checkRotateGesture.
	 */
	private static final int SPEED_ROTATE_NORMAL = 480;
	
	private final PagingManager pagingManager;
	private final NetLinxManager netLinxManager;
	/**
	 * Gesture detector.
	 */
	private final GestureDetector gestureDetector;
	private ExternalButtonController buttonController;
	private final Tp4Project tp4Project;

	//START DETECTED ROTATE GESTURE VARIABLES
	private float variableStart;
	private float variableCurr;

	private float constantStart;
	private float constantCurr;

	private float variableSensitivity;
	private float variableCompletedValue;
	private float constantTolerance;

	/**
	 * True while a two-finger rotation window is open; it also stops onFling from reporting
	 * swipes.
	 */
	private boolean startRotateDetection;
	/**
	 * Down time on the uptime clock, as given by MotionEvent.getDownTime().
	 */
	private long lastTouchDownTime;

	/**
	 * Shake state. A strong acceleration change counts as a direction change, and these times
	 * bound how fast such changes must follow each other.
	 */
	private long lastDirectionChangeTime;
	private long firstDirectionChangeTime = 0;
	private int directionChangeCount = 0;

	/**
	 * Last accepted accelerometer reading. It is reset to 0 after each shake attempt, so the next
	 * reading is compared against 0.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	private boolean isTraceEnabled = true;

	/**
	 * Reused buffers that getPointerCoords fills in place.
	 */
	private MotionEvent.PointerCoords firstStartPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords secondStartPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords firstCurrentPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords secondCurrentPoint = new MotionEvent.PointerCoords();   

	//Detection cancelation
	private boolean isDetectionCancelled = false;
	private GestureType type = GestureType.NONE;

	//Timer Rotate
	private TimerTask timerTask;
	// One daemon timer thread shared by all instances, so a dropped processor leaves no thread behind.
	private static final Timer timer = new Timer(true);
	/**
	 * Direction of the line from the first to the second finger, in (-PI, PI]. Screen y grows
	 * downward, so a rising angle is a clockwise turn.
	 */
	private float angle(float x1, float y1,float x2, float y2) {
		return (float)Math.atan2(y2-y1, x2-x1);
	}
	
	private float startAngle() {
		return angle(firstStartPoint.x, firstStartPoint.y, secondStartPoint.x, secondStartPoint.y);
	}

	private float currAngle() {
		return angle(firstCurrentPoint.x, firstCurrentPoint.y, secondCurrentPoint.x, secondCurrentPoint.y);
	}

	// Brings curr into the range (start - PI, start + PI]
	private float calcAngle(float start, float curr) {
		// Example: start 3.0 and curr -3.0 give a delta of -6.0 < -PI. floor((6.0 + PI) / PI2) =
		// 1, so curr becomes 3.283 and the rotation is 0.283 across the ±PI seam.
		float delAngle = curr - start;
		if (delAngle > PI) {
			curr = (float) (curr - Math.floor((delAngle + PI)/PI2) * PI2);
		}
		else if (delAngle < -PI) {
			curr = (float) (curr + Math.floor((-delAngle + PI)/PI2) * PI2);
		}
		return curr;
	}

	private float startDistance() {
		return distance(firstStartPoint.x, firstStartPoint.y, secondStartPoint.x, secondStartPoint.y);
	}

	private float currDistance() {
		return distance(firstCurrentPoint.x, firstCurrentPoint.y, secondCurrentPoint.x, secondCurrentPoint.y);
	}

	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x2-x1) * (x2-x1) + (y2-y1) * (y2-y1));
	}
	
	private boolean isEnoughForGesture() {
		float start = startAngle();
		float curr = currAngle();
	    curr = calcAngle(start, curr);
	    float rotatedAngle = Math.abs(curr - start);
	    // Example: fingers 200 px apart give a radius of 100, so at least 0.6 rad must be turned
	    // to reach 60 px.
	    float radius = currDistance() / 2;
		return rotatedAngle*radius >= GESTURE_CHECKING_DISTANCE;
	}

	private void checkRotateGesture() {
		type = GestureType.NONE;
		variableStart = startAngle();
		variableCurr = currAngle();
		variableCurr = calcAngle(variableStart, variableCurr);

		constantStart = startDistance();
		constantCurr = currDistance();
		
		// If the finger distance changed by TOLERANCE_ROTATE or more, the movement is a pinch and
		// type stays NONE. A negative delta is counter-clockwise.
		if (Math.abs(constantCurr-constantStart) < TOLERANCE_ROTATE) {
			if ((variableCurr-variableStart) < 0)
				type = GestureType.ROTATE_LEFT;
			else
				type = GestureType.ROTATE_RIGHT;
		}
		boolean isComplete = false;
		switch (type) {
		case ROTATE_LEFT:
			variableSensitivity = -SENSITIVITY_ROTATE;
			variableCompletedValue = -COMPLETE_ROTATE;
			constantTolerance = TOLERANCE_ROTATE;
			break;
		case ROTATE_RIGHT:
			variableSensitivity = SENSITIVITY_ROTATE;
			variableCompletedValue = COMPLETE_ROTATE;
			constantTolerance = TOLERANCE_ROTATE;
			break;
		default:
			break;
		}
		// The ratio is above 1 only when the delta has the same sign as the limit and is larger
		// than it. For example, -0.7 / -0.5236 = 1.34 fires ROTATE_LEFT. With NONE, the limit left
		// from an earlier call is used, but the next switch ignores NONE.
		isComplete = (variableCurr-variableStart)/variableCompletedValue > 1;
		if (isComplete) {
			// The angle times the mean radius gives an arc length in pixels. For example, 0.7 rad
			// with distances 200 and 220 gives 0.7 * 420 / 4 = 73.5, rounded to 74, which
			// getSpeedType calls slow.
			int speed = Math.round(Math.abs((variableCurr-variableStart)*(constantCurr+constantStart)/4));
			switch (type) {
			case ROTATE_LEFT:					
				performGestureAction(GestureType.ROTATE_LEFT, speed);
				break;
			case ROTATE_RIGHT:
				performGestureAction(GestureType.ROTATE_RIGHT, speed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Two fingers open a 150 ms window. The first event stores the start points and schedules one
	 * check, which the timer hands to the UI thread. Later events update the current points.
	 * Lifting below two fingers cancels the pending check. Pointers are read at indices 0 and 1.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();		
		// Fewer than two pointers closes the window, so a new two-finger touch starts fresh.
		if (count < 2) {
			startRotateDetection = false;
			if (timerTask != null)
				timerTask.cancel();
		} else if (count == 2) {
			if(!startRotateDetection) {
				int indexFirstPoint = 0;
				event.getPointerCoords(indexFirstPoint, firstStartPoint);
				// The current points start equal to the start points, so without further moves the
				// check sees no rotation.
				event.getPointerCoords(indexFirstPoint, firstCurrentPoint);
				int indexSecondPoint = 1; 
				event.getPointerCoords(indexSecondPoint, secondStartPoint);
				event.getPointerCoords(indexSecondPoint, secondCurrentPoint);
				timerTask = new TimerTask() {

					@Override
					public void run() {
						// The check runs on the UI thread, which writes the touch points and flags
						// and presses the buttons.
						Application.getHandler().post(new Runnable() {
							@Override
							public void run() {
								if (isEnoughForGesture()) {
									checkRotateGesture();
								}
								// Cleared after the check, so fingers that stay down open a new
								// window on their next event.
								startRotateDetection = false;
							}
						});
					}
				};
					// Scheduled once; no repeat.
					timer.schedule(timerTask, GESTURE_CHECKING_PERIOD);
				startRotateDetection = true;
			}else {
				int indexFirstPoint = 0;
				event.getPointerCoords(indexFirstPoint, firstCurrentPoint);
				int indexSecondPoint = 1;
				event.getPointerCoords(indexSecondPoint, secondCurrentPoint);
			}
		}

		// Every event still reaches the detector, including multi-finger ones.
		return gestureDetector.onTouchEvent(event);
	}
	/**
	 * Sets whether a custom event should be sent to the NetLinx master after a gesture was performed.
	 * 
	 * @param isEnabled <code>true</code> if custom events are enabled, <code>false</code> - otherwise.
	 */
	public void setTraceEnabled(boolean isEnabled) {
		this.isTraceEnabled = isEnabled;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		//Check the minimum force, if the change of the acceleration is not enough big, just skip
		if (Math.abs(x + y + z - lastX - lastY - lastZ) <= MIN_FORCE)
			return;

		lastX = x;
		lastY = y;
		lastZ = z;
		long curr = System.currentTimeMillis();
		// lastDirectionChangeTime starts at 0, so the first strong change gives a huge delta and
		// goes to the reset branch.
		long delta = curr - lastDirectionChangeTime;

		lastDirectionChangeTime = curr;
		// After a shake, the count stays at or above 2. Strong changes less than 1 s apart are
		// ignored but still refresh lastDirectionChangeTime, so continuous shaking fires only once
		// until there is a 1 s pause.
		if (directionChangeCount >= MIN_DIRECTION_CHANGE) {
			//Ensure that gesture completed
			if (delta < 1000) {
				return;
			} else {
				directionChangeCount = 0;
			}
		}
		// Example: strong changes at 0, 200 and 400 ms. The first resets. At 200 the first time is
		// set and the count is 1. At 400 the count is 2 and 400 - 200 = 200 < 600, so SHAKE fires.
		if (delta < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
			if (firstDirectionChangeTime == 0) {
				firstDirectionChangeTime = curr;
			}
			directionChangeCount++;
			if (directionChangeCount >= MIN_DIRECTION_CHANGE) {
				if ((curr - firstDirectionChangeTime) < MAX_TOTAL_DURATION_OF_SHAKE) {
					performGestureAction(GestureType.SHAKE, 0);
					firstDirectionChangeTime = 0;
					lastX = lastY = lastZ = 0; //Reset for the next gesture
				} else {
					firstDirectionChangeTime = 0;
					lastX = lastY = lastZ = 0; //Reset for the next gesture
					directionChangeCount = 0;
				}								
			}
		} else {
			firstDirectionChangeTime = 0;
			lastX = lastY = lastZ = 0; //Reset for the next gesture
			directionChangeCount = 0;
		}				
	}

	//START GESTURE DETECTOR FUNCTIONS
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {				
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		// Called for the down, moves and up of the second tap; only the down acts.
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
			return true;
		// lastTouchDownTime comes from MotionEvent.getDownTime(), which uses the uptime clock
		long duration = SystemClock.uptimeMillis() - lastTouchDownTime;
		performGestureAction(GestureType.DOUBLE_TAP, Math.round(duration));
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		lastTouchDownTime = event.getDownTime();
		// A new touch may fire one gesture again.
		isDetectionCancelled = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {			
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// Swipes are ignored while a two-finger rotation window is open.
		if (!startRotateDetection) {
			//Recognize swipe
			float x1 = event1.getRawX();
			float y1 = event1.getRawY();
			float x2 = event2.getRawX();
			float y2 = event2.getRawY();
			// Start minus end, so a positive deltaX means the finger moved left and a positive
			// deltaY means it moved up. Equal sizes take the vertical branch.
			float deltaX = x1 - x2;
			float deltaY = y1 - y2;
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				if (deltaX > 0) {
					performGestureAction(GestureType.SWIPE_LEFT, Math.round(Math.abs(velocityX)));
				} else {
					performGestureAction(GestureType.SWIPE_RIGHT, Math.round(Math.abs(velocityX)));
				}
			} else {
				if (deltaY > 0) {
					performGestureAction(GestureType.SWIPE_UP, Math.round(Math.abs(velocityY)));
				} else {
					performGestureAction(GestureType.SWIPE_DOWN, Math.round(Math.abs(velocityY)));
				}
			}
		}
		return true;
	}		
	
	/**
	 * Presses the external button of the current page that is mapped to the gesture.
	 *  
	 * @param type Type of the detected gesture.
	 * @param speed Speed parameter of gesture.
	 */
	private void performGestureAction(GestureType type, int speed) {
		// A gesture after the first one in the same touch, or a shake after a gesture without a
		// new touch-down, is only logged.
		if (isDetectionCancelled) {
            Logger.i("%s gesture on is cancelled", type);
        } else {
            Logger.i("%s gesture speed: %s", type, speed);
            PageController pageController = pagingManager.getCurrentPage();
            if (pageController != null) {
                int pageId = pageController.model.getId();

                // The external button page is keyed by the id of the current page; pages without
                // one ignore gestures.
                PageModel externalPageModel = tp4Project.externalButtonPages.get(pageId);
                if (externalPageModel != null) {
                    ArrayList<ButtonModel> externalButtons = externalPageModel.getChildren();
                    if (externalButtons != null) {
                        ButtonModel buttonModel = null;
                        // The first child whose id equals the gesture's external id is used.
                        for (ButtonModel curr : externalButtons) {
                            if (curr.getId() == type.externalId) {
                                buttonModel = curr;
                                break;
                            }
                        }
                        if (buttonModel != null) {
                            buttonController.setModel(buttonModel);
                            // Press and release follow each other immediately at (0, 0).
                            buttonController.onPress(0, 0);
                            buttonController.onRelease(0, 0);
                            if (isTraceEnabled) {
                                netLinxManager.sendCustomEvent(
                                        (short) 0x0258,
                                        (short) 0x0001,
                                        (short) 1,
                                        (short) 0,
                                        type.gceId, //ID of gesture
                                        getSpeedType(type, speed), //Type of speed
                                        speed, //Gesture speed value
                                        null); //Additional data: none
                            }
                        }
                    }
                }
            }
        }
        // Set whether or not a button was found.
        isDetectionCancelled = true;
    }

	//Get speed type for gesture
	private int getSpeedType(GestureType type, int speed) {
		int speedType = 0;
		switch (type) {
		case ROTATE_LEFT:
		case ROTATE_RIGHT:
			if (speed > SPEED_ROTATE_NORMAL) {
				// Fast
				speedType = SPEED_TYPE_FAST;
			} else if (speed > SPEED_ROTATE_SLOW) {
				// Medium
				speedType = SPEED_TYPE_NORMAL;
			} else {
				// Slow
				speedType = SPEED_TYPE_SLOW;
			}
			break;
		case SWIPE_LEFT:
		case SWIPE_RIGHT:
		case SWIPE_UP:
		case SWIPE_DOWN:
			if (speed > SPEED_SWIPE_NORMAL) {
				// Fast
				speedType = SPEED_TYPE_FAST;
			} else if (speed > SPEED_SWIPE_SLOW) {
				// Medium
				speedType = SPEED_TYPE_NORMAL;
			} else {
				// Slow
				speedType = SPEED_TYPE_SLOW;
			}
			break;
		// Here speed is the time between taps in ms. For example, 350 is normal, 150 is fast and
		// 600 is slow.
		case DOUBLE_TAP:
			if (speed > SPEED_TAP_SLOW) {
				// Slow. longer
				speedType = SPEED_TYPE_SLOW;
			} else if (speed > SPEED_TAP_NORMAL) {
				// Medium
				speedType = SPEED_TYPE_NORMAL;
			} else {
				// Fast. shorter
				speedType = SPEED_TYPE_FAST;
			}
			break;
		// Shake and NONE get speed type 0.
		default:
			// Shake: no speed type
			speedType = 0;
			break;
		}
		return speedType;
	}
}
