/*
 * Decodes a handle-and-attributes response from a stream in this order: an unsigned request id, a
 * byte-array handle, and then FileAttributes read with the given encoding. It builds a DataPacket3
 * from the handle and attributes and stamps the request id on it afterwards, because the
 * constructor does not take that id.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;

public class DataPacket3 extends HandleMessage2 {

    public static BaseResponse readFrom(InputStream in, String encoding) throws IOException {
        long requestId = LongCodec.readUnsigned(in);
        byte[] handle = ByteArrayCodec.readBytes(in);
        FileAttributes attributes = (FileAttributes) FileAttributes.readFrom(in, encoding);
        HandleMessage2 response = new DataPacket3(handle, attributes);
        response.setRequestId(requestId);
        return response;
    }

    public DataPacket3(byte[] handle, FileAttributes attributes) {
        super(handle, attributes);
    }

}
