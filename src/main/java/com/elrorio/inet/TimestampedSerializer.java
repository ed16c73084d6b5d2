/*
 * Text codec for TimestampedMessage. The wire form is the name token, an optional date token, then
 * the text. read cannot tell from the tokens alone whether a date was sent. So it reads two tokens
 * and tries to parse the first as a date, using two SimpleDateFormat patterns in turn. labels[2]
 * is the token argument everywhere, labels[1] is the name and labels[0] is the help text.
 * labels[4] and labels[3] are the date patterns, tried in that order.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedSerializer implements MessageCodec {
    
    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public String getName() {
        return TimestampedSerializer.labels[1];
    }
    public Class getMessageClass() {
        return TimestampedMessage.class;
    }
    public String getHelp() {
        return TimestampedSerializer.labels[0];
    }
    public boolean isFeature() {
        return true;
    }
    
    public void write(BaseRequest message, OutputStream out) throws IOException {
        TimestampedMessage se = (TimestampedMessage)message;
        ProtocolIO.writeToken(getName(), TimestampedSerializer.labels[2], false, false, out);
        String text = se.getDateString();
        // A null date string is left out entirely, so only the name and the text are written.
        if (text != null) {
            ProtocolIO.writeToken(text, TimestampedSerializer.labels[2], false, true, out);
        }
        ProtocolIO.writeToken(se.getText(), TimestampedSerializer.labels[2], false, true, out);
    }
    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String tk = ProtocolIO.readToken(in, false, TimestampedSerializer.labels[2]);
        if (!tk.equalsIgnoreCase(getName())) {
            return null;
        }
        // The first token is read with false as the second argument and the second with true,
        // mirroring the flags used by write.
        String token0 = ProtocolIO.readToken(in, false, TimestampedSerializer.labels[2]);
        String token1 = ProtocolIO.readToken(in, true, TimestampedSerializer.labels[2]);
        // With no second token, the single token is the text and the message has no date.
        if (token1 == null) {
            return new TimestampedMessage(context, token0, null);
        }
        if (token0 != null) {
            // Example: for tokens X and hello, where X fails both patterns, the text becomes "X
            // hello" and the date is null. If X parses, the text is hello and the date is X
            // parsed.
            Date date = parseDate(token0);
            // Without a parsable date the first token is part of the text.
            return new TimestampedMessage(context, date != null ? token1 : token0 + ' ' + token1, date);
        }
        // Reached only when a second token exists but the first is null.
        throw new IllegalArgumentException();
    }
    private Date parseDate(String s) {
        Date date;
        try {
            // A new SimpleDateFormat is built on every call. A failure on the first pattern falls
            // back to the second. A failure on both returns null, which read takes to mean the
            // token is text.
            date = new SimpleDateFormat(TimestampedSerializer.labels[4]).parse(s);
            return date;
        }
        catch (ParseException e) {
            try {
                date = new SimpleDateFormat(TimestampedSerializer.labels[3]).parse(s);
                return date;
            }
            catch (ParseException e2) {
                return null;
            }
        }
    }
    /**
     * A single-character input gets an extra XOR with form feed before decodeString runs. Longer
     * inputs pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '\f';
        return cs;
    }
    // Reverses the XOR masking applied to constant strings.
    private static String decodeString(char[] cs) {
        // Works in place: each character is XORed with one of five key values, chosen by its index
        // modulo five, and the result is interned.
        int m = cs.length;
        char[] cs2 = cs;

        for(int i = 0; m > i; ++i) {
            char[] cs3 = cs2;
            int n = i;
            char c = cs2[i];
            int n2;
            switch(i % 5) {
                case 0:
                    n2 = 84;
                    break;
                case 1:
                    n2 = 28;
                    break;
                case 2:
                    n2 = 125;
                    break;
                case 3:
                    n2 = 28;
                    break;
                default:
                    n2 = 12;
            }

            cs3[n] = (char)(c ^ n2);
        }

        return (new String(cs2)).intern();
    }
}
