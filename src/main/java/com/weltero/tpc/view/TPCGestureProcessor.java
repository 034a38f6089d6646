/*
 * Extends Android's GestureDetector with two-finger rotation detection; events outside a rotation
 * measurement still go to the base detector and its TPCOnGestureListener, which logs flings by
 * direction and double taps. When a second finger lands, onTouchEvent records both start points
 * and schedules one check 150 ms later on a shared timer. Until the check runs, each two-pointer
 * event only moves the current points and is consumed. The timer task, under the same lock as
 * onTouchEvent, tests whether the fingers turned far enough, then classifies the turn and maps it
 * to an external button id. The static startRotateDetection flag links both paths, making the
 * listener swallow flings during a measurement.
 */
package com.weltero.tpc.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TPCGestureProcessor extends GestureDetector {

	private static final int SPEED_TAP_NORMAL = 200;
	private static final int SPEED_TAP_SLOW = 480;

	private static final int SPEED_SWIPE_NORMAL = 480;
	private static final int SPEED_SWIPE_SLOW = 200;

	private static final int SPEED_ROTATE_NORMAL = 480;
	private static final int SPEED_ROTATE_SLOW = 200;

	private static final int SPEED_TYPE_FAST = 1;
	private static final int SPEED_TYPE_NORMAL = 2;
	private static final int SPEED_TYPE_SLOW = 3;

	/**
	 * Delay in ms between the second finger landing and the rotation check.
	 */
	private static final int GESTURE_CHECKING_PERIOD = 150;
	/**
	 * Minimum arc in pixels (angle change times half the finger spacing) that counts as a
	 * rotation.
	 */
	private static final int GESTURE_CHECKING_DISTANCE = 60;

	private MotionEvent.PointerCoords firstStartPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords secondStartPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords firstCurrentPoint = new MotionEvent.PointerCoords();
	private MotionEvent.PointerCoords secondCurrentPoint = new MotionEvent.PointerCoords();

	private long timeStart;
	private long timeCurr;
	private float variableCurr;
	private float variableStart;
	private float constantCurr;
	private float constantStart;
	private GestureType type = GestureType.NONE;
	private float variableSensitivity;
	private float variableCompletedValue;
	private float constantTolerance;
	private float character;
	private TPCOnGestureListener listener = new TPCOnGestureListener();
	private boolean sendEvent = true;
	/**
	 * Daemon timer shared by all instances, so a pending check does not keep the process alive.
	 */
	private static final Timer timer = new Timer(true);
	private TimerTask timerTask;
	/**
	 * Static and volatile because the timer thread clears it and the static listener reads it;
	 * every instance shares it.
	 */
	private static volatile boolean startRotateDetection;
	private final float TOLERANCE_ROTATE;
	private final float CHARACTER_ROTATE;
	private static long lastTouchDownTime;
	private static final float PI = 3.1415927f;
	private static final float PI2 = PI * 2.0f;
	private static final float SENSITIVITY_ROTATE = PI / 10f;
	/**
	 * A rotation completes once it passes PI/6, i.e. 30 degrees, past its starting angle.
	 */
	private static final float COMPLETE_ROTATE = PI / 6f;

	private static final int GCE_ID_NONE = -1;
	private static final int GCE_ID_UP = 1;
	private static final int GCE_ID_DOWN = 2;
	private static final int GCE_ID_RIGHT = 3;
	private static final int GCE_ID_LEFT = 4;
	private static final int GCE_ID_CW_CIRCLE = 5;
	private static final int GCE_ID_CC_CIRCLE = 6;
	private static final int GCE_ID_DOUBLE_TAP = 7;
	private static final int GCE_ID_SHAKE = 8;

	/**
	 * Ids 32 to 39 are the external button numbers that recognized gestures map to; -1 means none.
	 */
	public static final int EXTERNAL_ID_NONE = -1;
	public static final int EXTERNAL_ID_UP = 32;
	public static final int EXTERNAL_ID_DOWN = 33;
	public static final int EXTERNAL_ID_LEFT = 34;
	public static final int EXTERNAL_ID_RIGHT = 35;
	public static final int EXTERNAL_ID_ROTATE_LEFT = 36;
	public static final int EXTERNAL_ID_ROTATE_RIGHT = 37;
	public static final int EXTERNAL_ID_DOUBLE_TAP = 38;
	public static final int EXTERNAL_ID_SHAKE = 39;

	/**
	 * Pairs each gesture with its external button id and its GCE id.
	 */
	private enum GestureType {
		NONE(EXTERNAL_ID_NONE, GCE_ID_NONE),//
		SWIPE_LEFT(EXTERNAL_ID_LEFT, GCE_ID_LEFT),//
		SWIPE_RIGHT(EXTERNAL_ID_RIGHT, GCE_ID_RIGHT),//
		SWIPE_UP(EXTERNAL_ID_UP, GCE_ID_UP),//
		SWIPE_DOWN(EXTERNAL_ID_DOWN, GCE_ID_DOWN),//
		ROTATE_LEFT(EXTERNAL_ID_ROTATE_LEFT, GCE_ID_CC_CIRCLE),//
		ROTATE_RIGHT(EXTERNAL_ID_ROTATE_RIGHT, GCE_ID_CW_CIRCLE),//
		DOUBLE_TAP(EXTERNAL_ID_DOUBLE_TAP, GCE_ID_DOUBLE_TAP),//
		SHAKE(EXTERNAL_ID_SHAKE, GCE_ID_SHAKE);

		private int externalId;
		int gceId;

		private GestureType(final int externalId, final int gceId) {
			this.externalId = externalId;
			this.gceId = gceId;
		}

		/**
		 * Linear search over values(); an id with no match, such as 40, gives NONE.
		 */
		public static GestureType parse(final int externalId) {
			GestureType res = NONE;
			for (final GestureType type : GestureType.values()) {
				if (type.externalId == externalId) {
					res = type;
					break;
				}
			}
			return res;
		}
	}

	public TPCGestureProcessor(final Context context, final Tp4Fragment tp4Fragment) {
		super(context, new TPCOnGestureListener());
		final Resources resources = Application.getContext().getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// The int min is halved before conversion, e.g. a 1080x1920 screen gives 540 px as the
		// allowed change in finger spacing.
		TOLERANCE_ROTATE = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
		// With 540 this is (PI/4)/1080, about 0.000727.
		CHARACTER_ROTATE = (PI / 4f) / (TOLERANCE_ROTATE * 2f);

	}

	@Override
	public synchronized boolean onTouchEvent(final MotionEvent event) {

		// Stored before the base detector runs, so onDoubleTap can compare it with the first tap's
		// down time.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchDownTime = event.getDownTime();
		}

		// Dropping below two pointers ends the measurement and cancels a pending check, so a brief
		// two-finger touch yields nothing.
		if (event.getPointerCount() < 2) {
			startRotateDetection = false;
			if (timerTask != null) {
				timerTask.cancel();
			}
		}

		// New two-finger contact: start and current points both take this first sample, then a
		// single check is scheduled.
		if (event.getPointerCount() == 2 && !startRotateDetection) {
			// Indices 0 and 1, not IDs 0 and 1: after the first finger lifts, ID 0 may be gone
			// and findPointerIndex would give -1.
			int pointerIndex = 0;
			event.getPointerCoords(pointerIndex, firstStartPoint);

			pointerIndex = 1;
			event.getPointerCoords(pointerIndex, secondStartPoint);
			firstCurrentPoint.copyFrom(firstStartPoint);
			secondCurrentPoint.copyFrom(secondStartPoint);

			// The task takes the same lock as onTouchEvent, so the points cannot move mid-check;
			// clearing the flag afterwards lets the next two-finger event start a fresh
			// measurement.
			timerTask = new TimerTask() {

				@Override
				public void run() {
					synchronized (TPCGestureProcessor.this) {
						if (isEnoughForGesture()) {
							checkRotateGesture();
						}

						startRotateDetection = false;
					}
				}
			};

			timer.schedule(timerTask, GESTURE_CHECKING_PERIOD);
			startRotateDetection = true;
		} else if (event.getPointerCount() == 2 && startRotateDetection) {

			int pointerIndex = 0;
			// While a check is pending only the current points move; the start points keep the
			// first sample.
			event.getPointerCoords(pointerIndex, firstCurrentPoint);

			pointerIndex = 1;
			event.getPointerCoords(pointerIndex, secondCurrentPoint);

		}

		// Events during a measurement are consumed here and never reach the base detector, so no
		// fling or tap fires from them.
		if (startRotateDetection) {

			return true;
		} else {

			return super.onTouchEvent(event);
		}
	}

	/**
	 * Half the spacing is the radius about the midpoint, so the product approximates the arc each
	 * finger moved. Example: start angle 0, current 0.3 rad, spacing 400 px gives 0.3 * 200 = 60,
	 * just enough.
	 */
	private boolean isEnoughForGesture() {
		final float angle0 = startAngle();
		final float angle1 = calcAngle(angle0, currAngle());
		final float angle = Math.abs(angle1 - angle0);
		final float distance = currDistance() / 2f;
		final float val = angle * distance;
		return val >= GESTURE_CHECKING_DISTANCE;
	}

	/**
	 * Treats the move as a rotation only when the finger spacing changed by less than
	 * TOLERANCE_ROTATE; the sign of the unwrapped angle change picks the direction.
	 */
	private void checkRotateGesture() {
		timeStart = System.currentTimeMillis();
		type = GestureType.NONE;

		variableStart = startAngle();
		variableCurr = calcAngle(variableStart, currAngle());
		constantStart = startDistance();
		constantCurr = currDistance();

		if (Math.abs(constantCurr - constantStart) < TOLERANCE_ROTATE) {
			// Screen y grows downward, so a falling atan2 angle is a counterclockwise turn,
			// matched to the CC circle id.
			if (variableCurr - variableStart < 0) {
				type = GestureType.ROTATE_LEFT;
				Logger.d("ROTATE LEFT");
			} else {
				type = GestureType.ROTATE_RIGHT;
				Logger.d("ROTATE RIGHT");
			}
		}

		final int externalButton;

		switch (type) {
			case ROTATE_LEFT:
				variableSensitivity = -SENSITIVITY_ROTATE;
				variableCompletedValue = -COMPLETE_ROTATE;
				constantTolerance = TOLERANCE_ROTATE;
				character = CHARACTER_ROTATE;
				break;

			case ROTATE_RIGHT:
				variableSensitivity = SENSITIVITY_ROTATE;
				variableCompletedValue = COMPLETE_ROTATE;
				constantTolerance = TOLERANCE_ROTATE;
				character = CHARACTER_ROTATE;
				break;

			default:
				break;
		}

		// Completes past 30 degrees in the chosen direction, e.g. -0.6 / -0.5236 is about 1.15 >
		// 1, giving ROTATE_LEFT. When type stays NONE the divisor is left over from earlier, but
		// the switch below maps NONE to EXTERNAL_ID_NONE either way.
		final boolean value = (variableCurr - variableStart) / variableCompletedValue > 1;

		if (value) {
			switch (type) {
				case ROTATE_LEFT:
					externalButton = EXTERNAL_ID_ROTATE_LEFT;
					break;

				case ROTATE_RIGHT:
					externalButton = EXTERNAL_ID_ROTATE_RIGHT;
					break;

				default:
					externalButton = EXTERNAL_ID_NONE;
					break;
			}
		} else {
			externalButton = EXTERNAL_ID_NONE;
		}

		doExternalButton(externalButton);

	}

	/**
	 * Negative ids such as NONE skip the gesture branch; in every case the baseline time and angle
	 * are moved to now, so a later measurement counts from here.
	 */
	private void doExternalButton(final int externalButton) {
		timeCurr = System.currentTimeMillis();

		if (externalButton >= 0) {
			try {
				final GestureType parseType = GestureType.parse(externalButton);

				if (sendEvent && parseType.gceId > 0) {
					final int speed;
					switch (parseType) {
						case ROTATE_LEFT:
						case ROTATE_RIGHT:
							speed = Math.round(Math.abs((variableCurr - variableStart) * (constantCurr + constantStart) / 4f));
							break;

						case SWIPE_LEFT:
						case SWIPE_RIGHT:
						case SWIPE_UP:
						case SWIPE_DOWN:
							speed = Math.round(Math.abs((variableCurr - variableStart) / (timeCurr - timeStart)) * 1000f);
							break;

						case DOUBLE_TAP:
							speed = (int) (timeCurr - timeStart);
							break;

						default:
							break;
					}
				}
			} catch (final Exception e) {
			}
		}

		timeStart = System.currentTimeMillis();
		variableStart = variableCurr;
	}

	private float angle(final float startX, final float startY, final float endX, final float endY) {
		// atan2 gives the direction from the first point to the second, in the range -PI to PI.
		return (float) Math.atan2(endY - startY, endX - startX);
	}

	// Unwraps the incoming angle so it lies within PI of the existing one
	private float calcAngle(final float val1, final float val2) {
		// Example: existing 3.0 and incoming -3.0 give delta -6.0; floor((6.0 + PI) / 2PI) = 1, so
		// 2PI is added and -3.0 becomes about 3.283, within PI of 3.0.
		final float deltaValue = val2 - val1;
		final float accessoryValue = (deltaValue + PI) / PI2;
		float val3 = val2;

		if (deltaValue > PI) {
			val3 -= Math.floor(accessoryValue) * PI2;
		} else if (deltaValue < -PI) {
			val3 += Math.floor((-deltaValue + PI) / PI2) * PI2;
		}

		return val3;
	}

	private float currAngle() {
		return angle(firstCurrentPoint.x, firstCurrentPoint.y, secondCurrentPoint.x, secondCurrentPoint.y);
	}

	private float currDistance() {
		return distance(firstCurrentPoint.x, firstCurrentPoint.y, secondCurrentPoint.x, secondCurrentPoint.y);
	}

	private static float distance(final float startX, final float startY, final float endX, final float endY) {
		final float deltaX = endX - startX;
		final float deltaY = endY - startY;
		return (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	private float startAngle() {
		return angle(firstStartPoint.x, firstStartPoint.y, secondStartPoint.x, secondStartPoint.y);
	}

	private float startDistance() {
		return distance(firstStartPoint.x, firstStartPoint.y, secondStartPoint.x, secondStartPoint.y);
	}

	/**
	 * Static so the constructor can pass it to super(); it reaches the processor's state only
	 * through static fields.
	 */
	public static class TPCOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			// GestureDetector passes the first tap's down event, while lastTouchDownTime already
			// holds the second tap's down time, so this logs the gap between the taps.
			Logger.d("double tap time: %d", lastTouchDownTime - e.getDownTime());
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

			if (startRotateDetection) {
				return true;
			} else {

				final int deltaX = Math.abs((int) (e1.getRawX() - e2.getRawX()));
				final int deltaY = Math.abs((int) (e1.getRawY() - e2.getRawY()));
				String eventType = null;

				// The larger raw movement picks the axis, e.g. from (100,100) to (40,120) deltaX
				// 60 beats deltaY 20 and x fell, so Left. Equal deltas go to the vertical branch.
				if (deltaX > deltaY) {
					if (e2.getRawX() < e1.getRawX()) {
						eventType = "Left";
						Logger.d(eventType);

					} else {
						eventType = "Right";
						Logger.d(eventType);

					}
				} else {
					if (e2.getRawY() < e1.getRawY()) {
						eventType = "Up";
						Logger.d(eventType);

					} else {
						eventType = "Down";
						Logger.d(eventType);

					}
				}

				Logger.d("onFling");

				return super.onFling(e1, e2, velocityX, velocityY);
			}

		}
	}

	public final void setSendEvent(final boolean sendEvent) {
		this.sendEvent = sendEvent;
	}

}
