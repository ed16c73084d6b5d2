package com.elrorio.util.serialization;

/**
 * Gives the data files that hold a service's settings, one for each domain.
 */
public interface ServiceFileFactory {

    /**
     * @param name the domain name
     * @return the settings file of the domain
     * @throws CreationException if the file cannot be had
     */
    DataFile create(String name) throws CreationException;

    /**
     * Deletes the settings file of the domain.
     *
     * @param name the domain name
     */
    void deleteServiceFile(String name);

    /**
     * Thrown when a settings file cannot be had.
     */
    class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
