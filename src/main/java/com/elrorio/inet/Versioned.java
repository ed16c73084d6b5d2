package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;

/**
 * An SFTP request that a <code>RequestVisitor</code> answers.
 */
public interface Versioned {

    /**
     * Lets the visitor answer this request.
     *
     * @param visitor the visitor
     * @return the visitor's answer
     * @throws IOException if an I/O error occurs
     */
    BaseResponse accept(RequestVisitor visitor) throws IOException;
}
