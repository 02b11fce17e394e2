package com.brivotra.shapes.listener;

/**
 * Callback for bar clicks; the only data passed is the bar's index.
 */
public interface IOnBarClickedListener {
	/**
	 * Method which is invoked if a bar is clicked.
	 * 
	 * @param index
	 *            The index of the clicked bar.
	 */
	public void onBarClicked(final int index);
}
