/*
 * Shows a Throwable through an ExceptionView and relays the view's callbacks. show keeps the
 * caller's listener, gives the exception to the view and opens it with this presenter as the
 * view's listener. onClose hides the view and reports completion, and onDetails toggles the
 * details section.
 */
package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * Basic ExceptionPresenter implementation.  Shows exceptions through the ExceptionView interface and
 * toggles the details view on request.
 *
 * @see ExceptionView
 */
public class VisualExceptionPresenter implements ExceptionPresenter, ExceptionView.Listener
{
    // presentation intermediates
    private final ExceptionView               view;
    private       ExceptionPresenter.Listener listener;
    public static int counter;

    public VisualExceptionPresenter(ExceptionView view)
    {
        Assert.notNull(view);
        this.view = view;
    }


    public void show(ExceptionPresenter.Listener listener, Throwable e)
    {
        int counter = VisualExceptionPresenter.counter;
        Assert.notNull(listener);
        this.listener = listener;
        // The exception is set before show because a modal view, such as ExceptionDialog, does not
        // return from show until it is closed.
        view.setException(e);
        view.show(this);
        if (counter != 0)
        {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }


    public void onClose(ExceptionView exceptionView)
    {
        exceptionView.hide();
        listener.onCompleted(this);
    }


    public void onDetails(ExceptionView exceptionView)
    {
        // The view's own flag decides the toggle, so the presenter keeps no copy of the details
        // state.
        if (exceptionView.detailsVisible())
        {
            exceptionView.hideDetails();
            if (counter == 0)
            {
                return;
            }
        }

        exceptionView.showDetails();
    }
}
