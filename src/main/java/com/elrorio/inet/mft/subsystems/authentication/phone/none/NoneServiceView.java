/*
 * Lets a listener get a title for the submit task and the view that displays long-running work.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.util.gui.tools.longtask.LongTaskView;

public interface NoneServiceView
{
	String getSubmitTaskTitle();

	LongTaskView operationView();
}
