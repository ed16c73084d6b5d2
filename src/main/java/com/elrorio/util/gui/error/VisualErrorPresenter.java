package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * Basic ErrorPresenter implementation.  Shows the error through the ErrorView interface and reports
 * completion to the listener once the view is closed.
 *
 * @see ErrorView
 */
public class VisualErrorPresenter implements ErrorPresenter, ErrorView.Listener
{
    // presentation intermediates
    private final ErrorView               view;
    private       ErrorPresenter.Listener listener;


    public VisualErrorPresenter(ErrorView view)
    {
        Assert.notNull(view);
        this.view = view;
    }


    public void show(ErrorPresenter.Listener listener)
    {
        int counter = VisualExceptionPresenter.counter;
        Assert.notNull(listener);
        this.listener = listener;
        view.show(this);
        if (AbstractEvent.counter != 0)
        {
            counter++;
            VisualExceptionPresenter.counter = counter;
        }
    }


    public void onClose(ErrorView errorView)
    {
        errorView.hide();
        listener.onCompleted(this);
    }
}
