package com.elrorio.util.service;

/**
 * A service that is started in a context and stopped.
 *
 * @param <C> the type of the context the service runs in
 */
public interface Service<C> {

    /**
     * Starts the service.
     *
     * @param context the context the service runs in
     * @throws ServiceException if the service fails to start
     */
    void start(C context) throws ServiceException;

    /**
     * Stops the service.
     */
    void stop();

    /**
     * Thrown when a service fails to start.
     */
    class ServiceException extends Exception {

        public ServiceException(Throwable cause) {
            super(cause);
        }

    }

}
