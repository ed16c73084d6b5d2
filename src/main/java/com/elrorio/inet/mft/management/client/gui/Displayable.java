package com.elrorio.inet.mft.management.client.gui;

/**
 * Told when a posted trigger run has finished or failed.
 */
public interface Displayable {
	public void onTaskDone(ValueChangeListener task);

	public void onTaskError(ValueChangeListener task, Exception error);
}
