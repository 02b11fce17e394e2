package com.brivotra.shapes.listener;

/**
 * Callback for focus changes; only the newly focused item's index is passed.
 */
public interface IOnItemFocusChangedListener {
	/**
	 * Method which is invoked if the focused item changes.
	 * 
	 * @param index
	 *            The index of the item which was focused.
	 */
	public void onItemFocusChanged(final int index);
}
