package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates an instance (of type T) of a class with its no-argument constructor; a class that can't be instantiated
 * is logged and yields null.
 */
final class ClassInstantiator<T> extends UnaryFunction<Class, T> {

    private final Logger logger;

    public ClassInstantiator(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public T evaluate(Class type) {
        try {
            return (T) type.getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            logger.log(Level.WARNING, type.getName(), e);
            return null;
        }
    }
}
