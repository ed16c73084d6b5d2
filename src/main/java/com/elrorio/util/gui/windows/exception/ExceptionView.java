package com.elrorio.util.gui.windows.exception;

/**
 * Shows an exception message, with its details on request.
 *
 * @see ExceptionPresenter
 */
public interface ExceptionView {

    void setVisible(Listener listener, String message, String details);

    void setUnvisible();

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    /**
     * Receives the user's actions on an {@link ExceptionView}.
     */
    interface Listener {

        void onClose(ExceptionView view);

        void onDetails(ExceptionView view);
    }
}
