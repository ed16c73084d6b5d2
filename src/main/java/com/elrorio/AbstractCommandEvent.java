/*
 * Base for events that route themselves to a RemoteEventListener through dispatch, with each
 * subclass choosing which listener callback receives it.
 */
package com.elrorio;

import java.util.EventObject;

abstract public class AbstractCommandEvent extends EventObject
{
	public  static int eventCount;

	protected AbstractCommandEvent(Object source)
	{
		super(source);
	}

	public abstract void dispatch(RemoteEventListener l);
}
