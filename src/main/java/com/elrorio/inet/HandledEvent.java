/*
 * Handlers answer this event with a BaseRequest result. process runs the handlers and then asserts
 * the event was handled. setResult both stores a non-null result and marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event whose handlers supply a result.
 */
public class HandledEvent extends AbstractHandledEvent {

	private BaseRequest result;

	public HandledEvent(ConnectionContext serviceContext) {
		super(serviceContext);
	}

	public ServiceContext getConnection() {
		return getContext();
	}

	public BaseRequest getResult() {
		return result;
	}

	public void setResult(BaseRequest result) {
		Assert.notNull(result);
		this.result = result;
		setHandled();
	}

	public HandledEvent process() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	/**
	 * Each handler must implement HandlerVisitor or the cast fails.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
			((HandlerVisitor) eventHandler).handle(this);
		
	}
}
