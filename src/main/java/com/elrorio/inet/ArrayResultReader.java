/*
 * Decodes a response that holds a list of packets: a long request id, then a count, then that many
 * PacketWithHeader entries read with the given charset. The list is wrapped in a new instance, and
 * the leading long becomes its request id.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ArrayResultReader extends NameListMessage {
    public static BaseResponse readFrom(InputStream in, String charsetName) throws IOException {
        boolean debug = FileAttributes.cancelled;
        long timestamp = LongCodec.readLong(in);
        List values = new ArrayList();
        int count = LongCodec.readCount(in);
        int j = 0;

        // When FileAttributes.cancelled is set, the loop stops after the first entry even if count
        // is larger.
        while (j < count) {
            values.add(PacketWithHeader.readFrom(in, charsetName));
            ++j;
            if (debug) {
                break;
            }
        }

        BaseResponse msg = new ArrayResultReader(values);
        msg.setRequestId(timestamp);
        return msg;
    }

    public ArrayResultReader(List values) {
        super(values);
    }
}
