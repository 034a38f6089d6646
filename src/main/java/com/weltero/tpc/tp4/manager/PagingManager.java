package com.weltero.tpc.tp4.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.model.enums.PageAnimation;
import com.weltero.tpc.tp4.view.Page;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the page history and plays transitions between page views in the fragment's layout.
 */
public final class PagingManager implements Manager
{
	private final Tp4Fragment tp4Fragment;

	/**
	 * Animation interpolators 
	 */
	private final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	private final BounceInterpolator BOUNCE_INTERPOLATOR = new BounceInterpolator();
	private final AccelerateDecelerateInterpolator ACCEL_DECEL_INTERPOLATOR = new AccelerateDecelerateInterpolator();
	private boolean isRunning;

	/**
	 * Holds the current page at the head of the list and page history in remaining
	 * positions.
	 */
	private final LinkedList<PageController> pageStack = new LinkedList<PageController>();
	
	/**
	 * Flag indicating page changes are being echoed to the trace output.
	 * Disabled by default.
	 */
	private boolean tracePageOn = false;
	
	private final HashSet<PagingListener> listeners = new HashSet<PagingListener>();

	public PagingManager(Tp4Fragment controller)
	{
		tp4Fragment = controller;
	}

	@Override
	public void start(Context context)
	{
		// Repeated start calls are ignored until stop is called.
		if (!isRunning)
		{
			isRunning = true;
			showPage(tp4Fragment.tp4Project.powerUpPage, PageAnimation.NONE, 0);
		}
	}

	@Override
	public void stop()
	{
		if (isRunning)
		{
			isRunning = false;
			// Listeners are dropped on stop but the page stack is kept, so a later start pushes
			// the power-up page on top of the old history.
			listeners.clear();
		}
	}

	/** Send the given string as a page trace if tracing is enabled */
	public void sendPageTrace(String comm)
	{
		if (tracePageOn)
		{
			tp4Fragment.netLinxManager.sendString((short) 1, comm);
		}
	}
	
	/** Enable/Disable page tracing and send the name of the current page */
	public void setTracingEnabled(boolean flag)
	{
		// The flag is set before the trace is sent, so enabling sends the current page name and
		// disabling sends nothing. A current page must be on the stack.
		tracePageOn = flag;
		sendPageTrace("PAGE-" + getCurrentPage().model.getName());
	}
	
	public void addListener(final PagingListener listener)
	{
		if (listener != null)
		{
			listeners.add(listener);
		}
	}

	public PageController getCurrentPage()
	{
		// Returns null while the stack is empty, before start has shown the power-up page.
		return pageStack.peek();
	}

	/**
	 * Returns a copy with the current page first; changing it does not affect the internal stack.
	 */
	public ArrayList<PageController> getPageStack()
	{
		return new ArrayList<PageController>(pageStack);
	}

	public void removeListener(final PagingListener listener)
	{
		if (listener != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Replace the current top page with the page with the specified name. This will also
	 * remove the old top context from the internal stack.
	 *
	 * @param pageName name of the page to show (the model name of the page)
	 */
	public void replaceTopPage(final String pageName)
	{
		// The current page entry is removed only when pageName resolves and a new page is shown.
		final PageController replaced = pageStack.peek();
		final int sizeBefore = pageStack.size();
		showPage(pageName);
		if (pageStack.size() > sizeBefore)
		{
			pageStack.removeFirstOccurrence(replaced);
		}
	}

	/**
	 * Show the page with the given name immediately.
	 *
	 * @param pageName name of the page to show (the model name of the page)
	 */
	public void showPage(final String pageName)
	{
		showPage(pageName, PageAnimation.NONE, 0);
	}

	/**
	 * Show the page with the given name using the animation and animTime parameters
	 * as the transition effect. The current top of the internal stack will be hidden and
	 * a reference to the requested page will be pushed to the top of the stack.
	 *
	 * @param newPageName name of the page to show (the model name of the page)
	 * @param animation the animation type to show
	 * @param animTime the duration of the animation in ms (not honored for all animations)
	 */
	public void showPage(final String newPageName, final PageAnimation animation, final int animTime)
	{
		final PageController oldPageController = pageStack.peek();
		// An empty name, or one that yields no controller, leaves the stack and the view
		// untouched.
		final PageController newPageController = (TextUtils.isEmpty(newPageName)) ? null: tp4Fragment.getPageController(newPageName);

		if (newPageController != null)
		{
			// The same controller can be pushed more than once; every entry is kept as history.
			pageStack.push(newPageController);
			animate(animation, oldPageController, newPageController, animTime);
		}
	}

	/**
	 * Overwrite the current top page with a new instance from the page model and apply
	 * the given animation to the transition.
	 *
	 * @param animation the animation type to show
	 * @param oldPageController current top page of the internal stack or {@code null} if not applicable
	 * @param newPageController new reference that will be pushed to the top of the stack
	 * @param animationTime the duration of the animation in ms (not honored for all animations)
	 */
	public void animate(final PageAnimation animation, final PageController oldPageController, final PageController newPageController, final int animationTime)
	{
		final FrameLayout layout = tp4Fragment.layout;

		if (layout != null)
		{
			final Page newPage = new Page(layout.getContext(), newPageController);
			Page oldPage = null;
			PageAnimation pageAnimation = animation;

			// A duration of 0 disables the animation
			if (animationTime == 0)
			{
				pageAnimation = PageAnimation.NONE;
			}

			// Reuse the page view currently shown in the layout as the old page
			for (int index = 0; index < layout.getChildCount(); index++)
			{
				final View v = layout.getChildAt(index);

				if ((v instanceof Page))
				{
					oldPage = (Page) v;
				}
			}

			// Clears every child, including wrappers and copies from an earlier transition, so
			// each helper starts from an empty layout.
			layout.removeAllViews();

			// No page view was shown, create one from the old controller
			if ((oldPage == null) && (oldPageController != null))
			{
				oldPage = new Page(layout.getContext(), oldPageController);
			}

			if (oldPage == null)
			{
				// No previous page, not applicable
				pageAnimation = PageAnimation.NONE;
			}
			else
			{
				// The old page is shut down before the new one is powered up, and is still drawn
				// in that state while the animation plays.
				oldPage.shutDown();
			}

			/*
			 *  The new page is the page to show added to the internal stack
			 *  The old page is what will be removed after the animation is played.
			 */
			newPage.powerUp();
			// Input stays off until the end listener of the transition, or the NONE branch below,
			// enables it, so touches are not delivered to the new page mid-transition.
			newPage.setEnabled(false);

			// Hide the model popups of the old page when a different page is shown
			if (oldPageController != newPageController)
			{
				tp4Fragment.popupManager.hideModelPopupsOn(oldPageController);
			}

			// Fire the page hide/show events before the animation is played
			fireOnPageHideEvent(oldPageController);
			fireOnPageShowEvent(newPageController);
			
			// Configure and play the selected animation
			switch (pageAnimation)
			{
				case SLIDE_LEFT:
					slide(Direction.LEFT, oldPage, newPage, LINEAR_INTERPOLATOR, animationTime);
				break;

				case SLIDE_RIGHT:
					slide(Direction.RIGHT, oldPage, newPage, LINEAR_INTERPOLATOR, animationTime);
				break;

				case SLIDE_UP:
					slide(Direction.UP, oldPage, newPage, LINEAR_INTERPOLATOR, animationTime);
				break;

				case SLIDE_DOWN:
					slide(Direction.DOWN, oldPage, newPage, LINEAR_INTERPOLATOR, animationTime);
				break;

				case BOUNCE_LEFT:
					slide(Direction.LEFT, oldPage, newPage, BOUNCE_INTERPOLATOR, animationTime);
				break;

				case BOUNCE_RIGHT:
					slide(Direction.RIGHT, oldPage, newPage, BOUNCE_INTERPOLATOR, animationTime);
				break;

				case BOUNCE_UP:
					slide(Direction.UP, oldPage, newPage, BOUNCE_INTERPOLATOR, animationTime);
				break;

				case BOUNCE_DOWN:
					slide(Direction.DOWN, oldPage, newPage, BOUNCE_INTERPOLATOR, animationTime);
				break;

				case BLACK_GLASS_LEFT:
					// BLACK_GLASS_LEFT maps to Direction.RIGHT and BLACK_GLASS_RIGHT to
					// Direction.LEFT.
					moveIn(Direction.RIGHT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case BLACK_GLASS_RIGHT:
					moveIn(Direction.LEFT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case FADE:
					fadeIn(oldPage, newPage, LINEAR_INTERPOLATOR, animationTime);
				break;

				case DOOR_FADE_LEFT:
					flip(Direction.LEFT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case DOOR_FADE_RIGHT:
					flip(Direction.RIGHT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case DOOR_FADE_UP:
					flip(Direction.UP, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case DOOR_FADE_DOWN:
					flip(Direction.DOWN, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case CENTER_DOOR_FADE_LEFT:
					flipCentered(Direction.LEFT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case CENTER_DOOR_FADE_RIGHT:
					flipCentered(Direction.RIGHT, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case CENTER_DOOR_FADE_UP:
					flipCentered(Direction.UP, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				case CENTER_DOOR_FADE_DOWN:
					flipCentered(Direction.DOWN, oldPage, newPage, ACCEL_DECEL_INTERPOLATOR, animationTime);
				break;

				// Curl transitions fall back to showing the page at once.
				case CURL_LOWER_LEFT:
				case CURL_LOWER_RIGHT:
				case CURL_UPPER_LEFT:
				case CURL_UPPER_RIGHT:
				case NONE:
					layout.addView(newPage);
					newPage.setEnabled(true);
					newPage.setLayerType(View.LAYER_TYPE_NONE, null);
					break;

				default:
					break;
			}				
		}
	}

	/**
	 * Fire {@link PagingListener#onPageHide(PageController)} events to the registered
	 * {@link PagingListener} observers.
	 *
	 * @param pageController page to hide or null if not applicable
	 */
	public void fireOnPageHideEvent(PageController pageController)
	{
		// Listeners are called in no fixed order. Adding or removing a listener from inside a
		// callback would break this HashSet iteration.
		final Iterator<PagingListener> iter;

		if (pageController != null)
		{
			iter = listeners.iterator();

			while (iter.hasNext())
			{
				PagingListener listener = iter.next();

				listener.onPageHide(pageController);
			}
		}
	}
	
	/**
	 * Fire {@link PagingListener#onPageShow(PageController)} events to the registered
	 * {@link PagingListener} observers.
	 *
	 * @param pageController page to show or null if not applicable
	 */
	public void fireOnPageShowEvent(PageController pageController)
	{
		final Iterator<PagingListener> iter;

		if (pageController != null)
		{
			iter = listeners.iterator();

			while (iter.hasNext())
			{
				PagingListener listener = iter.next();

				listener.onPageShow(pageController);
			}
		}
	}

	/**
	 * Slide the old page out and the new page in.
	 *
	 * @param direction direction to animate
	 */
	private void slide(Direction direction, final Page oldPage, final Page newPage, Interpolator interpolator, final int duration)
	{
		// Add all views (the new page will be on top)
		final FrameLayout layout = tp4Fragment.layout;

		// Hardware layers are used only while animating; the end listener sets them back to NONE.
		newPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		oldPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		layout.addView(oldPage);
		// Added last, the new page is drawn above the old one.
		layout.addView(newPage);

		// Set default values
		final Animator animatorA, animatorB;
		final AnimatorSet animatorSet = new AnimatorSet();
		// Both pages move by the old page's model size. For LEFT with a width of 800, the old page
		// goes from 0 to -800 while the new one comes from 800 to 0.
		final int pageWidth = oldPage.getModelWidth();
		final int pageHeight = oldPage.getModelHeight();

		resetPage(oldPage);
		resetPage(newPage);

		switch (direction)
		{
			case UP:
				animatorA = ObjectAnimator.ofFloat(oldPage, "translationY", 0, -pageHeight);
				animatorB = ObjectAnimator.ofFloat(newPage, "translationY", pageHeight, 0);
			break;

			case RIGHT:
				animatorA = ObjectAnimator.ofFloat(oldPage, "translationX", 0, pageWidth);
				animatorB = ObjectAnimator.ofFloat(newPage, "translationX", -pageWidth, 0);
			break;

			case DOWN:
				animatorA = ObjectAnimator.ofFloat(oldPage, "translationY", 0, pageHeight);
				animatorB = ObjectAnimator.ofFloat(newPage, "translationY", -pageHeight, 0);
			break;

			case LEFT:
				animatorA = ObjectAnimator.ofFloat(oldPage, "translationX", 0, -pageWidth);
				animatorB = ObjectAnimator.ofFloat(newPage, "translationX", pageWidth, 0);
			break;

			default:
				Logger.w("Invalid direction selected: %s", direction);
				return;
		}

		animatorSet.play(animatorA).with(animatorB);
		animatorSet.setInterpolator(interpolator);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				newPage.invalidate();
				layout.removeView(oldPage);
				newPage.setEnabled(true);
				newPage.setLayerType(View.LAYER_TYPE_NONE, null);
				oldPage.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animatorSet.start();
	}

	/**
	 * Reset positional and animation properties of a View.
	 *
	 * @param page the page to reset
	 */
	private void resetPage(final Page page)
	{
		// Views reused from the layout may still carry translation, alpha or pivots from an
		// earlier transition. This returns them to a neutral state with the pivot at the page
		// center.
		page.setTranslationX(0);
		page.setTranslationY(0);
		page.setPivotX((float) page.getModelWidth() / 2);
		page.setPivotY((float) page.getModelHeight() / 2);
		page.setAlpha(1);
		page.setVisibility(View.VISIBLE);
	}

	/**
	 * Perform a "Black Glass" animation (simulated 3D effect with reflections of
	 * the pages).
	 *
	 * @param direction direction to apply the 3D perspective shift, left or right
	 * @param oldPage the page being hidden
	 * @param newPage the new page to show
	 */
	private void moveIn(Direction direction, final Page oldPage, final Page newPage, Interpolator interpolator, final int duration)
	{
		newPage.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		oldPage.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		
		final FrameLayout layout = tp4Fragment.layout;
		final int pageWidth = oldPage.getModelWidth();
		final int pageHeight = oldPage.getModelHeight();

		// Create drawing copies of each page (reflections)
		final Page oldCopy = oldPage.copy();
		final Page newCopy = newPage.copy();

		// Reset all these pages to known positional states
		resetPage(oldPage);
		resetPage(newPage);
		resetPage(oldCopy);
		resetPage(newCopy);

		// Draw only the top half for all bitmap drawings
		newCopy.showTopHalf();
		oldCopy.showTopHalf();

		// Configure the main page container for the current page
		final LinearLayout llOldPage = new LinearLayout(layout.getContext());
		llOldPage.setOrientation(LinearLayout.VERTICAL);
		llOldPage.addView(oldPage, new LinearLayout.LayoutParams(pageWidth, pageHeight));
		LinearLayout.LayoutParams paramsOldPage;
		paramsOldPage = new LinearLayout.LayoutParams(pageWidth, pageHeight / 2);
		// The reflection sits 20 px below its page and is half its height, so each wrapper is
		// given pageHeight * 2.
		paramsOldPage.setMargins(0,20,0,0);
		llOldPage.addView(oldCopy, paramsOldPage);
		layout.addView(llOldPage, new FrameLayout.LayoutParams(pageWidth, pageHeight * 2, Gravity.TOP | Gravity.LEFT));

		// Configure the main page container for the new page
		final LinearLayout llNewPage = new LinearLayout(layout.getContext());
		llNewPage.setOrientation(LinearLayout.VERTICAL);
		llNewPage.addView(newPage, new LinearLayout.LayoutParams(pageWidth, pageHeight));
		LinearLayout.LayoutParams paramsNewPage;
		paramsNewPage = new LinearLayout.LayoutParams(pageWidth, pageHeight / 2);
		paramsNewPage.setMargins(0,20,0,0);
		llNewPage.addView(newCopy, paramsNewPage);
		layout.addView(llNewPage, new FrameLayout.LayoutParams(pageWidth, pageHeight * 2, Gravity.TOP | Gravity.LEFT));

		// Power up the copy of the new page
		newCopy.powerUp();

		// Move the new page out of the plane
		float delta = pageWidth / 2.0F;
		// Keeps the new wrapper out of view during the first phase, since its animators only take
		// over its translation when they start.
		llNewPage.setTranslationX(-pageWidth);

		// Set pivot point parameters
		llOldPage.setPivotY((float) pageHeight/2);
		llNewPage.setPivotY((float) pageHeight/2);

		final Animator animatorA, animatorB, animatorC, animatorD;
		final AnimatorSet animatorSet = new AnimatorSet();

		// For RIGHT the old wrapper turns about its left edge and the new one about its right
		// edge; LEFT mirrors this.
		switch (direction)
		{
			case RIGHT:
				// Animate old and new page out of/into the plane
				llOldPage.setPivotX(0);
				animatorA = ObjectAnimator.ofFloat(llOldPage, "rotationY", 0, 60);
				animatorB = ObjectAnimator.ofFloat(llOldPage, "translationX", 0, -delta);
				llNewPage.setPivotX((float) pageWidth);
				animatorC = ObjectAnimator.ofFloat(llNewPage, "rotationY", -60, 0);
				animatorD = ObjectAnimator.ofFloat(llNewPage, "translationX", delta, 0);
			break;

			case LEFT:
				// Animate old and new page out of/into the plane
				llOldPage.setPivotX((float) pageWidth);
				animatorA = ObjectAnimator.ofFloat(llOldPage, "rotationY", 0 ,-60);
				animatorB = ObjectAnimator.ofFloat(llOldPage, "translationX", 0, delta);
				llNewPage.setPivotX(0);
				animatorC = ObjectAnimator.ofFloat(llNewPage, "rotationY", 60, 0);
				animatorD = ObjectAnimator.ofFloat(llNewPage, "translationX", -delta, 0);
			break;

			default:
				Logger.w("Invalid direction selected: %s", direction);
				return;
		}

		// A and B run together, then C and D start together once A ends, so the new page only
		// starts moving after the old one has turned away.
		animatorSet.play(animatorA).with(animatorB).before(animatorC).before(animatorD);
		animatorSet.setInterpolator(interpolator);
		// Each phase gets half the time, so the whole transition still lasts about animationTime.
		// For 1000 ms the old page turns away in 500 ms and the new one turns in over the next 500
		// ms.
		animatorSet.setDuration(duration / 2);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(final Animator animation)
			{
				// Remove all the individual pages
				llOldPage.removeAllViews();
				// Both wrappers are emptied first, since newPage can only be added to the layout
				// once it has no parent.
				llNewPage.removeAllViews();

				// Replace the parent wrappers with the known good page
				layout.removeAllViews();
				layout.addView(newPage);

				newPage.setLayerType(View.LAYER_TYPE_NONE, null);
				newCopy.setLayerType(View.LAYER_TYPE_NONE, null);
				oldPage.setLayerType(View.LAYER_TYPE_NONE, null);
				oldCopy.setLayerType(View.LAYER_TYPE_NONE, null);

				newPage.setEnabled(true);
				newPage.invalidate();
			}
		});

		animatorSet.start();
	}

	/**
	 * Cross-fade from the old page to the new page.
	 *   
	 * @param oldPage the page being hidden
	 * @param newPage the new page to show
	 */
	private void fadeIn(final Page oldPage, final Page newPage, LinearInterpolator interpolator, final int duration)
	{
		newPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		oldPage.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		
		// Add all views (the new page will be on top)
		final FrameLayout layout = tp4Fragment.layout;
		layout.addView(oldPage);
		layout.addView(newPage);

		// Set default parameters
		resetPage(oldPage);
		resetPage(newPage);

		// Configure and start the animation
		final AnimatorSet animatorSet = new AnimatorSet();
		final Animator animatorA = ObjectAnimator.ofFloat(oldPage, "alpha", 1, 0);
		final Animator animatorB = ObjectAnimator.ofFloat(newPage, "alpha", 0, 1);
		animatorSet.play(animatorA).with(animatorB);
		animatorSet.setInterpolator(interpolator);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				newPage.invalidate();
				layout.removeView(oldPage);
				newPage.setEnabled(true);
				newPage.setLayerType(View.LAYER_TYPE_NONE, null);
				oldPage.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animatorSet.start();
	}

	/**
	 * Fade the old page out while the new page fades in and rotates into place
	 * around the edge given by the direction.
	 *
	 * @param direction direction to animate
	 */
	private void flip(Direction direction, final Page oldPage,final Page newPage, Interpolator interpolator, final int duration)
	{
		// Add all views (the new page will be on top)
		final FrameLayout layout = tp4Fragment.layout;
		layout.addView(oldPage);
		layout.addView(newPage);

		newPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		oldPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		final Animator animatorPageA, animatorPageB;
		final AnimatorSet animatorSet = new AnimatorSet();
		final int pageWidth = oldPage.getModelWidth();
		final int pageHeight = oldPage.getModelHeight();

		// Set default values
		resetPage(oldPage);
		resetPage(newPage);

		animatorPageA = ObjectAnimator.ofFloat(oldPage, "alpha", 1, 0);
		animatorPageB = ObjectAnimator.ofFloat(newPage, "alpha", 0, 1);

		// Pivots are set after resetPage, which would otherwise move them back to the center. Only
		// the new page rotates, about the edge named by the direction; the old page only fades.
		switch (direction)
		{
			case UP:
				newPage.setPivotY(0);
				Animator animatorUp = ObjectAnimator.ofFloat(newPage, "rotationX", 90, 0);
				animatorSet.play(animatorPageA).with(animatorUp).with(animatorPageB);
			break;

			case RIGHT:
				newPage.setPivotX(pageWidth);
				Animator animatorRight = ObjectAnimator.ofFloat(newPage, "rotationY", 90, 0);
				animatorSet.play(animatorPageA).with(animatorRight).with(animatorPageB);
			break;

			case DOWN:
				newPage.setPivotY(pageHeight);
				Animator animatorDown = ObjectAnimator.ofFloat(newPage, "rotationX", -90, 0);
				animatorSet.play(animatorPageA).with(animatorDown).with(animatorPageB);
			break;

			case LEFT:
				newPage.setPivotX(0);
				Animator animatorLeft = ObjectAnimator.ofFloat(newPage, "rotationY", -90, 0);
				animatorSet.play(animatorPageA).with(animatorLeft).with(animatorPageB);
			break;
			
			default:
				Logger.w("Invalid direction selected: %s", direction);
				return;
		}

		animatorSet.setInterpolator(interpolator);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				newPage.invalidate();
				layout.removeView(oldPage);
				newPage.setEnabled(true);
				newPage.setLayerType(View.LAYER_TYPE_NONE, null);
				oldPage.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animatorSet.start();
	}

	/**
	 * Fade the old page out while the new page fades in as two halves that rotate
	 * into place from the center. For the split, two identical pages are overlayed
	 * and each one shows only one half (left/right or top/bottom).
	 *
	 * @param direction direction to animate
	 */
	private void flipCentered(Direction direction, final Page oldPage, final Page newPage, Interpolator interpolator, final int duration)
	{
		newPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		oldPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// Add all views (the new page will be on top)
		final FrameLayout layout = tp4Fragment.layout;
		final Page newCopy = newPage.copy();

		resetPage(oldPage);
		resetPage(newPage);
		resetPage(newCopy);

		// Order matters: the copy is drawn lowest, under the fading old page, with the new page on
		// top.
		layout.addView(newCopy);
		layout.addView(oldPage);
		layout.addView(newPage);

		newCopy.powerUp();
		// The copy is only drawn, so it stays disabled and takes no touches.
		newCopy.setEnabled(false);

		// Animate the fade out (alpha) of the old page, the fade in of a complete new page, and a copy
		ObjectAnimator animatorPageA = ObjectAnimator.ofFloat(oldPage, "alpha", 1, 0);
		ObjectAnimator animatorPageB = ObjectAnimator.ofFloat(newPage, "alpha", 0, 1);
		ObjectAnimator animatorPageC = ObjectAnimator.ofFloat(newCopy, "alpha", 0, 1);

		ObjectAnimator animatorPage1, animatorPage2;

		// Both halves keep the center pivot from resetPage and turn from a right angle to flat, so
		// they meet at the middle.
		switch (direction)
		{
			case UP:
				newPage.showTopHalf();
				newCopy.showBottomHalf();
				animatorPage1 = ObjectAnimator.ofFloat(newPage, "rotationX", -90, 0);
				animatorPage2 = ObjectAnimator.ofFloat(newCopy, "rotationX", -90, 0);
			break;

			case RIGHT:
				newPage.showRightHalf();
				newCopy.showLeftHalf();
				animatorPage1 = ObjectAnimator.ofFloat(newPage, "rotationY", -90, 0);
				animatorPage2 = ObjectAnimator.ofFloat(newCopy, "rotationY", -90, 0);
			break;

			case DOWN:
				newPage.showBottomHalf();
				newCopy.showTopHalf();
				animatorPage1 = ObjectAnimator.ofFloat(newPage, "rotationX", 90, 0);
				animatorPage2 = ObjectAnimator.ofFloat(newCopy, "rotationX", 90, 0);
			break;

			case LEFT:
				newPage.showLeftHalf();
				newCopy.showRightHalf();
				animatorPage1 = ObjectAnimator.ofFloat(newPage, "rotationY", 90, 0);
				animatorPage2 = ObjectAnimator.ofFloat(newCopy, "rotationY", 90, 0);
			break;

			default:
				Logger.w("Invalid direction selected: %s", direction);
				return;
		}

		// Configure and start the animation
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animatorPageB).with(animatorPage1).with(animatorPageC).with(animatorPage2).with(animatorPageA);
		animatorSet.setInterpolator(interpolator);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Restores the full page before the copy holding the other half is removed.
				newPage.showAll();
				newPage.invalidate();
				layout.removeView(newCopy);
				layout.removeView(oldPage);
				newPage.setEnabled(true);
				newPage.setLayerType(View.LAYER_TYPE_NONE, null);
				oldPage.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animatorSet.start();
	}

	/** Direction of a page transition */
	private enum Direction { UP, RIGHT, DOWN, LEFT };

	/** Listener for page show/hide events */
	public interface PagingListener
	{
		public void onPageHide(PageController pageController);
		public void onPageShow(PageController pageController);
	}

	public void showPreviousPage()
	{
		showPreviousPage(PageAnimation.NONE, 0);
	}

	public void showPreviousPage(PageAnimation animation, int animationTime)
	{
		// There must be more than one page in the stack to go back
		if (pageStack.size() > 1)
		{
			// Read before poll removes the head. After poll the previous page is already at the
			// head, so it is not pushed again.
			PageController newPageController = pageStack.get(1);
			PageController oldPageController = pageStack.poll();

			if (newPageController != null)
			{
				animate(animation, oldPageController, newPageController, animationTime);
			}
		}
	}
}
