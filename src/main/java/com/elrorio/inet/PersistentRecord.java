/*
 * Reads and writes a record made of a leading long, a file string, content info and file
 * attributes, in that order. readFrom decodes these fields and builds the record from the content
 * info's parts. writeTo writes a header followed by the same three fields, so the field order in
 * the two methods must stay in step.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PersistentRecord extends AbstractRecord {
    public static BaseResponse readFrom(InputStream inputStream, String charset) throws IOException {
        // The leading long becomes the request id rather than a field passed to the constructor.
        long timestamp = LongCodec.readLong(inputStream);
        String file = ByteArrayCodec.readString(inputStream, charset);
        // The casts require these readers to return exactly these types; anything else throws
        // ClassCastException.
        ContentInfo fileContent = (ContentInfo) ContentInfo.readFrom(inputStream, charset);
        FileAttributes mlstAttributes = (FileAttributes) FileAttributes.readFrom(inputStream, charset);
        BaseResponse response = new PersistentRecord(file,
                                                       fileContent.getStatement(),
                                                       fileContent.getFilename(),
                                                       mlstAttributes);
        response.setRequestId(timestamp);
        return response;
    }

    public PersistentRecord(String file, Cipher2 statement, Flags filename, FileAttributes mlst) {
        super(file, statement, filename, mlst);
    }

    @Override
    public void writeTo(OutputStream outputStream, String charset) throws IOException {
        writeHeader(outputStream, charset);
        ByteArrayCodec.writeString(file, charset, outputStream);
        ContentInfo.write(statement, filename, outputStream);
        mlst.write(outputStream, charset);
    }

}
