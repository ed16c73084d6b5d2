package com.elrorio.util.gui.error;

/**
 * Told when an {@link ExceptionPresenter} is done.
 */
public interface ExceptionPresenter$Listener
{
    void onCompleted(ExceptionPresenter presenter);
}
