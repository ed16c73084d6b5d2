package com.elrorio.inet.mft.transport.web.multipart;

import javax.servlet.ServletException;

/**
 * Exception that is thrown if any error occurs during multipart request processing.
 */
public class MultipartException extends ServletException {

    public static int flowCounter;

    public MultipartException(String msg) {
        super(msg);
    }

    public MultipartException(String msg, Throwable t) {
        super(msg, t);
    }
}
