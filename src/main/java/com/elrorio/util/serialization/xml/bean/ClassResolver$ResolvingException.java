/*
 * Checked exception for a class name that a ClassResolver can't map to a class; its four
 * constructors pass the message and cause straight to Exception.
 */
package com.elrorio.util.serialization.xml.bean;

public class ClassResolver$ResolvingException extends Exception {
        public ClassResolver$ResolvingException() {
        }

        public ClassResolver$ResolvingException(String message) {
            super(message);
        }

        public ClassResolver$ResolvingException(String message, Throwable cause) {
            super(message, cause);
        }

        public ClassResolver$ResolvingException(Throwable cause) {
            super(cause);
        }
    }
