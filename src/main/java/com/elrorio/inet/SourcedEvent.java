/*
 * A handled event that wraps the request that caused it. dispatch offers the event to every
 * handler, then asserts that it was marked handled, and returns itself.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SourcedEvent extends AbstractHandledEvent {
	
	private final BaseRequest source;

	public SourcedEvent(ServiceContext context, BaseRequest source) {
		super(context);
		Assert.notNull(source);
		
		this.source = source;
	}
	
	public BaseRequest getSource() {
		return source;
	}
	
	@Override
	public void setHandled() {
		super.setHandled();
	}
	
	/**
	 * The handled check runs only after iterateHandlers has offered the event to every handler.
	 */
	public SourcedEvent dispatch() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((RequestEventHandler)handler).handle(this);
	}
}
