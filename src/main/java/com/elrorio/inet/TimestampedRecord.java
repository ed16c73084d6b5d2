package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;

public class TimestampedRecord extends Answer {

    public TimestampedRecord(FileAttributes attributes) {
        super(attributes);
    }

    public static BaseResponse readFrom(InputStream is, String encoding) throws IOException {
        long sequence = LongCodec.readUnsigned(is);
        BaseResponse record = new TimestampedRecord((FileAttributes) FileAttributes.readFrom(is, encoding));

        record.setRequestId(sequence);

        return record;
    }
}
