package com.elrorio.util.gui.error;

/**
 * Shows an error message.
 *
 * @see ErrorPresenter
 */
public interface ErrorView
{
    void show(ErrorView$Listener listener);

    void hide();
}
