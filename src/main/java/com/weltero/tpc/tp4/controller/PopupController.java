/*
 * Lets a popup page be dragged. A press records the touch point, a move shifts animProps by the
 * offset from that point, and a release asks popupManager to save the dragged position. Each of
 * these steps runs only when popupInfo is set and its animation has not started or has already
 * ended, so a drag never overlaps a running popup animation. With popupInfo set, touches outside
 * the clip rect are rejected. setPopupInfo may pass null, which turns dragging off.
 */
package com.weltero.tpc.tp4.controller;

import android.graphics.PointF;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.animation.PopupAnimation;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

public final class PopupController extends PageController {
	/* ============================================================
	 * Private Fields
	 * ============================================================
	 */
	private final PopupManager popupManager;
	/**
	 * Null until setPopupInfo assigns it. While it is null, dragging does nothing and every point
	 * is touchable.
	 */
	private PopupManager.PopupInfo popupInfo;
	/**
	 * Updated only when no animation runs, so a press during an animation keeps the earlier point.
	 */
	private final PointF startDragPoint = new PointF();

	/* ============================================================
	 * Constructor
	 * ============================================================
	 */
	public PopupController(PageModel pageModel,
	                       Tp4Fragment tp4Fragment) {
		super(pageModel, tp4Fragment);
		popupManager = tp4Fragment.popupManager;
	}


	/* ============================================================
	 * Overridden Methods (Controller)
	 * ============================================================
	 */
	@Override
	public void onPress(float x,
	                    float y) {
		if (popupInfo != null) {
			PopupAnimation animation = popupInfo.animation;
			if (!animation.isStarted() || animation.isEnded()) {
				startDragPoint.x = x;
				startDragPoint.y = y;
			}
		}
		super.onPress(x, y);
	}

	@Override
	public void onRelease(float x,
	                      float y,
	                      boolean handleMove) {
		Logger.i("onReleaseM %s", model.getName());
		// With handleMove, the release goes through this class's two-argument release, which saves
		// the drag position. Without it, the save is skipped and the inherited release runs
		// directly.
		if (handleMove) {
			onRelease(x, y);
		}
		else {
			super.onRelease(x, y);
		}
	}

	@Override
	public void onRelease(float x,
	                      float y) {
		if (popupInfo != null) {
			PopupAnimation animation = popupInfo.animation;
			if (!animation.isStarted() || animation.isEnded()) {
				popupManager.saveDragPosition(popupInfo);
			}
		}
		super.onRelease(x, y);
	}


	/* ============================================================
	 * Implemented Methods (TouchableController)
	 * ============================================================
	 */
	@Override
	public boolean isTouchable(float x,
	                           float y) {
		// Hit testing is limited to the popup's clip rect once popup info is known.
		return
			popupInfo == null || popupInfo.animProps.isInClipRect(x, y);
	}

	@Override
	public void onMove(
		float x, float y
	) {
		if (popupInfo != null) {
			PopupAnimation animation = popupInfo.animation;
			if (!animation.isStarted() || animation.isEnded()) {
				// The offset is measured from the press point, not from the previous move event.
				popupInfo.animProps.move(x - startDragPoint.x, y - startDragPoint.y);
			}
		}
	}


	/* ============================================================
	 * Public Methods
	 * ============================================================
	 */
	public void setPopupInfo(PopupManager.PopupInfo popupInfo) {
		// Null means the popup info is being cleared.
		if (popupInfo == null) {
			Logger.d("Popupinfo is purged");
		}
		else {
			Logger.d("Popupinfo is set %s %s", popupInfo.controller.model.getName(),
				popupInfo.parentPageId);
		}
		this.popupInfo = popupInfo;
	}
}
