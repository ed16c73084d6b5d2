/*
 * Translates a timestamped command. write sends the name, the event's formatted date and its label
 * as three tokens. read checks the name, parses the date with one of two patterns, then reads the
 * label to build a TimestampedEvent. The name, the help text, both date patterns and the string
 * passed to every ProtocolIO call come from a static table filled once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampCodec implements MessageCodec {
    /**
     * Index 2 is the name, 4 the help text, 0 and 1 the date patterns tried in that order, and 3
     * the string given to every ProtocolIO call.
     */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return TimestampedEvent.class;
    }

    public String getHelp() {
        return strings[4];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream outputStream) throws IOException {
        TimestampedEvent timestampedEvent = (TimestampedEvent) message;
        ProtocolIO.writeToken(getName(), strings[3], false, false, outputStream);
        ProtocolIO.writeToken(timestampedEvent.formatDate(), strings[3], false, true, outputStream);
        ProtocolIO.writeToken(timestampedEvent.getLabel(), strings[3], false, true, outputStream);
    }

    public BaseRequest read(ServiceContext context, InputStream inputStream) throws IOException {
        final String command = ProtocolIO.readToken(inputStream, false, strings[3]);
        // The match ignores case. A different name returns null before the date token is read.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }
        final Date date = parseDate(ProtocolIO.readToken(inputStream, false, strings[3]));
        final String label = ProtocolIO.readToken(inputStream, true, strings[3]);
        return new TimestampedEvent(context, date, label);
    }

    /**
     * Each attempt creates its own SimpleDateFormat, so no formatter is shared between calls or
     * threads. If neither pattern parses, null is returned, and read passes that null date to
     * TimestampedEvent.
     */
    private Date parseDate(String buffer) throws IOException {
        try {
            // DateFormat.parse(String) needs only a matching prefix, so trailing text after a
            // valid date does not trigger the second pattern.
            return new SimpleDateFormat(strings[0]).parse(buffer);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(strings[1]).parse(buffer);
            } catch (ParseException ignored) {}
        }
        return null;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x6D);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x4E;
                    break;
                case 1:
                    mask = 0x23;
                    break;
                case 2:
                    mask = 0x4B;
                    break;
                case 3:
                    mask = 0x1D;
                    break;
                default:
                    mask = 0x6D;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
