/*
 * Callback that receives the Displayable source together with its old and new text values when one
 * changes.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ValueChangeListener
{
	public void onValueChanged(Displayable source, String oldValue, String newValue);
}
