package com.elrorio.util.gui.error;

/**
 * Presents an exception to the user and reports when the user is done with it.
 */
public interface ExceptionPresenter
{
    void show(ExceptionPresenter$Listener listener, Throwable e);
}
