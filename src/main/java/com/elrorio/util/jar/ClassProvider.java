/*
 * Declares a source of classes: one method returns a collection of classes and reports any failure
 * through the nested checked ProviderException, whose four constructors mirror those of Exception.
 */
package com.elrorio.util.jar;

import java.util.Collection;

@SuppressWarnings("JavaDoc")
public interface ClassProvider {

    Collection<Class> getClasses() throws ProviderException;

    public static class ProviderException extends Exception {

        public ProviderException() {
        }

        public ProviderException(String message) {
            super(message);
        }

        public ProviderException(String message, Throwable cause) {
            super(message, cause);
        }

        public ProviderException(Throwable cause) {
            super(cause);
        }
    }
}
