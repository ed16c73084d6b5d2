package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.ByteFormat;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats a byte count (a {@link Number}) with its unit, as {@link ByteFormat} does.
 */
public class SizeFormat extends Format {

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(ByteFormat.format(((Number) obj).longValue()));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
