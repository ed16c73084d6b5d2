/*
 * Handles the panel's callbacks. A panel is offered only when there is no existing descriptor.
 * Submitting runs a ServiceRequest for the named service in a DeleteServiceTask shown in the
 * view's progress dialog. Success returns null as the resulting descriptor, while an
 * ExecutionException is first reported through an ErrorEvent and then rethrown.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.ServiceRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

public class NoneServicePresenter implements NoneServiceView$Listener
{
	public static boolean enabled;


	public boolean onInit(NoneServiceView view, ServiceDescriptor oldDescriptor)
	{
		return oldDescriptor == null;
	}

	public ServiceDescriptor onSubmit(NoneServiceView view,
	                                  EventContext context,
	                                  String serviceName,
	                                  ServiceDescriptor oldDescriptor)
	        throws Exception
	{
		try
		{
			ServiceRequest request = new ServiceRequest(context, serviceName, oldDescriptor);
			DeleteServiceTask.run(request, view.operationView());
			return null;
		}
		catch (ExecutionException e)
		{
			// The error is fired on the context before rethrowing. The panel then wraps the
			// rethrown exception in MftException for its own caller.
			new ErrorEvent(context, e, true).fire();
			throw e;
		}
	}

}
