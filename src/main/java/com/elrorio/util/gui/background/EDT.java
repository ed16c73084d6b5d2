package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

/**
 * Hands work to the event dispatch thread of the user interface through the installed {@link EDT.Provider}.
 */
public final class EDT {
    private static volatile Provider provider;

    private EDT() {
    }

    public static void setProvider(Provider provider) {
        Assert.notNull(provider);
        EDT.provider = provider;
    }

    /**
     * Runs the work on the event dispatch thread: at once when called there, else later.
     */
    public static void invoke(Runnable work) {
        Provider provider = EDT.provider;
        if (provider == null || provider.isDispatchThread()) {
            work.run();
            return;
        }
        provider.invokeLater(work);
    }

    public static void invokeLater(Runnable work) {
        Provider provider = EDT.provider;
        if (provider == null) {
            work.run();
            return;
        }
        provider.invokeLater(work);
    }

    /**
     * The event dispatch thread of a user interface toolkit.
     */
    public interface Provider {
        boolean isDispatchThread();

        void invokeLater(Runnable work);
    }
}
