package com.elrorio.util.gui.error;

/**
 * Shows an error message.
 *
 * @see ErrorPresenter
 */
public interface ErrorView
{
    void show(ErrorView.Listener listener);

    void hide();

    /**
     * Receives the user's actions on an {@link ErrorView}.
     */
    interface Listener
    {
        void onClose(ErrorView view);
    }
}
