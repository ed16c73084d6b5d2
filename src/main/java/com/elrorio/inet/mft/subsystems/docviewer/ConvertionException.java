/*
 * A checked exception for conversion failures, built from either a message or a cause.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

public class ConvertionException extends Exception {

    public ConvertionException(String message) {
        super(message);
    }

    public ConvertionException(Throwable cause) {
        super(cause);
    }
}
