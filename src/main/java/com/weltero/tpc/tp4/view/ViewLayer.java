package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.tp4.model.controls.PageModel;

/**
 * A layer of a page: a view group of its model's size whose children are laid out at (0,0) and
 * place themselves with setX/setY. A layer made without a layer below it is a modality layer: a
 * TouchProxyView with no target fills it and swallows the touches meant for what lies under it.
 * A layer made over another lets the touches that its children don't take go on to that one.
 */
public class ViewLayer extends ViewGroup {
	final PageModel model;

	public ViewLayer(Context context, PageModel model) {
		this(context, model, null);
		addView(new TouchProxyView(context));
	}

	public ViewLayer(Context context, PageModel model, View below) {
		super(context);
		this.model = model;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = model.getWidth();
		int height = model.getHeight();
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}
}
