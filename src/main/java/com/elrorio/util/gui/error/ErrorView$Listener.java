package com.elrorio.util.gui.error;

/**
 * Receives the user's actions on an {@link ErrorView}.
 */
public interface ErrorView$Listener
{
    void onClose(ErrorView view);
}
