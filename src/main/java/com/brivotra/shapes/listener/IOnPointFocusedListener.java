package com.brivotra.shapes.listener;

/**
 * A focus change listener which enables you to detect if the focus of a data
 * point in a low-labeled chart has changed.
 */
public interface IOnPointFocusedListener {
	/**
	 * Method which is invoked if a data point is focused.
	 * 
	 * @param index
	 *            The index of the focused data point which was focused.
	 */
	public void onPointFocused(final int index);
}
