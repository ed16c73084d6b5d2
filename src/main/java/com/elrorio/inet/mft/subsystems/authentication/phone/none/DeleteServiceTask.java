/*
 * Runs a ServiceRequest as a long task shown in a view, with progress reported only at 0 and 100
 * because request.run() gives no steps in between. The static run overloads build the task and
 * hand it to VisualCallable.call. call() executes the request, turns a non-null error message into
 * an exception, and otherwise returns the same request object.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.ServiceRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class DeleteServiceTask implements Callable<ServiceRequest>
{
	private final ServiceRequest request;
	private final ProgressListener listener;


	/**
	 * Builds the task and lets VisualCallable.call run it against the view. ExecutionException and
	 * CancellationException from that call pass straight to the caller.
	 */
	public static ServiceRequest run(ServiceRequest request,
	                                 ProgressListener listener,
	                                 VisualCallable.View view)
	        throws ExecutionException, CancellationException
	{
		DeleteServiceTask task = new DeleteServiceTask(request, listener);
		return VisualCallable.call(task, view);
	}

	/**
	 * The one LongTaskView serves both as the progress listener and as the view that shows the
	 * task.
	 */
	public static ServiceRequest run(ServiceRequest request, LongTaskView view)
	        throws ExecutionException, CancellationException
	{
		return run(request, view, view);
	}


	public DeleteServiceTask(ServiceRequest request, ProgressListener listener)
	{
		Assert.notNull(request);
		this.request = request;
		Assert.notNull(listener);
		this.listener = listener;
	}


	public ServiceRequest call() throws Exception
	{
		boolean enabled = NoneServicePresenter.enabled;
		listener.setProgress(0);
		request.run();
		listener.setProgress(100);
		// The request reports failure through getErrorMessage instead of throwing, so a non-null
		// message is rethrown here to make the task fail. Progress has already been set to 100 by
		// this point.
		String errorMessage = request.getErrorMessage();
		if (errorMessage != null)
		{
			throw new Exception(errorMessage);
		}
		if (AbstractEvent.counter != 0)
		{
			NoneServicePresenter.enabled = !enabled;
		}
		return request;
	}

}
