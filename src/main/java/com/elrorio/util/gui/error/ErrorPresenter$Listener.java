package com.elrorio.util.gui.error;

/**
 * Told when an {@link ErrorPresenter} is done.
 */
public interface ErrorPresenter$Listener
{
    void onCompleted(ErrorPresenter presenter);
}
