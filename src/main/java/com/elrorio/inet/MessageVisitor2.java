/*
 * Extends the request visitor with a visit method for RenameMessage that returns a BaseResponse.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;

public interface MessageVisitor2 extends RequestVisitor {
    BaseResponse visit(RenameMessage message) throws IOException;
}
