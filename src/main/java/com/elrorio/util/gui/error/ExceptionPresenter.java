package com.elrorio.util.gui.error;

/**
 * Presents an exception to the user and reports when the user is done with it.
 */
public interface ExceptionPresenter
{
    void show(ExceptionPresenter.Listener listener, Throwable e);

    /**
     * Told when an {@link ExceptionPresenter} is done.
     */
    interface Listener
    {
        void onCompleted(ExceptionPresenter presenter);
    }
}
