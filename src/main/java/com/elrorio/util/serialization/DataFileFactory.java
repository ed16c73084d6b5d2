/*
 * Declares a factory that builds a DataFile from a key of type K. Failures are reported through
 * its own nested checked CreationException.
 */
package com.elrorio.util.serialization;

public interface DataFileFactory<T, K> {

    DataFile<T> create(K key) throws DataFileFactory.CreationException;

    /**
     * Checked, so every caller of create must handle it; the four constructors only forward to
     * Exception's.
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
