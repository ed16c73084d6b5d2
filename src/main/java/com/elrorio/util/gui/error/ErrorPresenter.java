package com.elrorio.util.gui.error;

/**
 * Presents an error to the user and reports when the user is done with it.
 */
public interface ErrorPresenter
{
    void show(ErrorPresenter.Listener listener);

    /**
     * Told when an {@link ErrorPresenter} is done.
     */
    interface Listener
    {
        void onCompleted(ErrorPresenter presenter);
    }
}
