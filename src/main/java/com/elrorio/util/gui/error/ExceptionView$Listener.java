package com.elrorio.util.gui.error;

/**
 * Receives the user's actions on an {@link ExceptionView}.
 */
public interface ExceptionView$Listener
{
    void onClose(ExceptionView view);

    void onDetails(ExceptionView view);
}
