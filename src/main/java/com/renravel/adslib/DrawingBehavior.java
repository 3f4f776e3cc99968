package com.renravel.adslib;

import android.graphics.Canvas;

import java.lang.ref.WeakReference;

/**
 * One drawing state of an AdView: its measure, layout and draw steps. The view is held weakly so
 * a behavior never keeps a dropped view alive.
 */
public abstract class DrawingBehavior {

	protected WeakReference<AdView> ref;

	public DrawingBehavior(AdView view) {
		ref = new WeakReference<AdView>(view);
	}

	public abstract void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

	public abstract void onLayout(boolean changed, int l, int t, int r, int b);

	public abstract void onDraw(Canvas canvas);
}
