package com.elrorio.util.gui.error;

/**
 * Shows an exception, with its details on request.
 *
 * @see ExceptionPresenter
 */
public interface ExceptionView
{
    void setException(Throwable e);

    void show(ExceptionView.Listener listener);

    void hide();

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    /**
     * Receives the user's actions on an {@link ExceptionView}.
     */
    interface Listener
    {
        void onClose(ExceptionView view);

        void onDetails(ExceptionView view);
    }
}
