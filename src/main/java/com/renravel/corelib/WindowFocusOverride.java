/*
 * Implements Window.Callback with bodies that do nothing: void methods are empty, boolean methods
 * return false (not handled), and methods returning a View or ActionMode return null. None of the
 * dispatch methods forward events, so input sent through this callback reaches no view, and action
 * modes are refused. Subclasses can override single methods to let chosen events through.
 */
package com.renravel.corelib;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

@SuppressWarnings("deprecation")
public class WindowFocusOverride implements android.view.Window.Callback
{

	public void onAttachedToWindow() {}

	public void onDetachedFromWindow() {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {}

	public boolean onSearchRequested() {return false;}

	/**
	 * Overload taking a SearchEvent; it also declines the search.
	 */
	public boolean onSearchRequested(android.view.SearchEvent searchEvent) {return false;}

	public boolean onPreparePanel(int featureId, View v, Menu menu)
	{
		return false;
	}

	public void onPanelClosed(int featureId, Menu menu) {}

	public boolean onMenuOpened(int featureId, Menu menu)
	{
		return false;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return false;
	}

	/**
	 * Null means the window builds no custom panel view.
	 */
	public View onCreatePanelView(int featureId) {return null;}

	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		return false;
	}

	public void onContentChanged() {}

	public boolean dispatchTrackballEvent(MotionEvent event)
	{
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return false;
	}

	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return false;
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		return false;
	}

	public boolean dispatchKeyShortcutEvent(KeyEvent event)
	{
		return false;
	}

	public void onActionModeFinished(ActionMode mode) {}

	public void onActionModeStarted(ActionMode mode) {}

	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {return null;}

	/**
	 * Overload with an action-mode type; it also returns null so no mode starts.
	 */
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {return null;}

}
