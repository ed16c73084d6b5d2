package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;

public interface ResponseReader extends MessageVisitor2 {

    BaseResponse decodePath(PathMessage request) throws IOException;

    BaseResponse decodeSymlink(SymlinkMessage request) throws IOException;
}
