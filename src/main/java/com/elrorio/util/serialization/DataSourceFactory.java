/*
 * Declares a disposable factory that turns a parameter of type T into a DataSource. Failures are
 * reported through a nested checked CreationException.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Disposable;

public interface DataSourceFactory<T> extends Disposable {

    DataSource create(T param) throws CreationException;

    /**
     * Separate from the DataFileFactory exception of the same simple name, so code using both must
     * qualify the one it catches.
     */
    public static class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
