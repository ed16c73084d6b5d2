package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates an instance of a class with its no-argument constructor; a class that can't be instantiated
 * is logged and yields null.
 */
final class ClassInstantiator extends UnaryFunction<Class, Object> {

    private final Logger logger;

    public ClassInstantiator(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public Object evaluate(Class type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            logger.log(Level.WARNING, type.getName(), e);
            return null;
        }
    }
}
