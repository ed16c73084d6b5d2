/*
 * Models one header line as a name, a value and a list of HeaderField parameters, built either
 * from name and value strings (with the value encoded for a charset) or by parsing raw bytes.
 * Parsing unfolds continuation lines, splits at the first colon, and for names starting with
 * literals[0] or literals[1] splits the value at semicolons into HeaderField entries. toString
 * joins name, value and parameters, then folds the text into shorter lines when it is longer than
 * 75 characters. getValue decodes encoded values through HeaderEncoder. The folding and folded
 * flags are shared state between toString and fold.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.CookieHeaderParser;
import com.elrorio.inet.RecipientAddress;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.AbstractEvent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Header implements HeaderConstants, Serializable {

    /**
     * Compared case-insensitively against entries of literals to choose the encoding and parsing
     * rules. getValue calls toLowerCase on it, so it must not be null when read.
     */
    protected String name;

    /**
     * Held in encoded form; getValue decodes it on read.
     */
    protected String value;

    /**
     * Parameters in insertion order. It is created only in the three-argument constructor, and
     * every other constructor chains to that one.
     */
    private Vector fields = null;

    /**
     * When false, fold returns its text unchanged.
     */
    private boolean folding = true;

    /**
     * Set by fold after it splits text; toString clears it first so that each call folds again.
     */
    private boolean folded = false;

    /**
     * Empty name and value with the default encoding from literals[18]; the byte-array constructor
     * then overwrites them by parsing.
     */
    public Header() throws HeaderException {
        this("", "", literals[18]);
    }

    public Header(String name, String value) throws HeaderException {
        this(name, value, literals[18]);
    }

    /**
     * Stores the raw name and value, then replaces the value with its encoded form. An unknown
     * charset becomes a HeaderException whose message is literals[14] followed by the encoding
     * name.
     */
    public Header(String name, String value, String encoding)
            throws HeaderException {
        this.name = name;
        this.value = value;

        fields = new Vector();

        try {

            this.value = encodeValue(name, value, encoding);
        }

        catch (UnsupportedEncodingException ex) {
            throw new HeaderException(literals[14] + encoding);
        }
    }

    /**
     * this() sets up empty state and the fields vector before parseBytes fills name, value and
     * fields.
     */
    public Header(byte[] b) throws HeaderException {
        this();
        parseBytes(b);
    }

    /**
     * Chooses one of three cases by name, ignoring case. Names equal to literals[6], [5] or [9]
     * keep the value unchanged. Names equal to [4], [7], [3] or [8] are treated as recipient
     * lists, and each name part is encoded separately. Any other name is encoded as plain text,
     * with an offset of name.length() + 2 for the text that comes before the value on the first
     * line. For example, a 7-character name gives an offset of 9.
     */
    private String encodeValue(String name, String value, String encoding)
            throws UnsupportedEncodingException {
        boolean stop = MimeBodyPart.abortFlag;
        String result = null;

        if (!name.equalsIgnoreCase(literals[6])
                && !name.equalsIgnoreCase(literals[5])
                && !name.equalsIgnoreCase(literals[9])) {
            if (name.equalsIgnoreCase(literals[4])
                    || name.equalsIgnoreCase(literals[7])
                    || name.equalsIgnoreCase(literals[3])
                    || name.equalsIgnoreCase(literals[8])) {

                // CookieHeaderParser splits the value, and each element is cast to
                // RecipientAddress.
                Enumeration recipients = new CookieHeaderParser(value)
                        .getElements();
                StringBuffer strbuf = new StringBuffer();
                int i = 0;

                while (recipients.hasMoreElements()) {
                    i++;

                    RecipientAddress recipient = (RecipientAddress) recipients
                            .nextElement();
                    String n = recipient.getName();
                    String a = recipient.getAddress();

                    // i counts recipients, so literals[10] separates each recipient after the
                    // first.
                    if (i != 1) {
                        strbuf.append(literals[10]);
                    }

                    // A recipient whose name is null or blank is written as the bare address and
                    // skips the name encoding below.
                    if ((n == null) || (n.trim().length() == 0)) {
                        strbuf.append(a);
                        if (!stop)
                            continue;
                    }

                    StringBuffer buf = new StringBuffer();

                    n = n.trim();
                    a = a.trim();

                    if (n.startsWith("") && n.endsWith("")) {
                        buf.append("");
                        buf.append(encodeText(n.substring(1, n.length() - 1),
                                encoding, 0));
                        buf.append("");

                        if (stop) {
                            buf.append(encodeText(n, encoding, 0));
                        }
                    } else {
                        buf.append(encodeText(n, encoding, 0));
                    }

                    // The trimmed address follows the encoded name, preceded by literals[11].
                    buf.append(literals[11] + a + "");

                    strbuf.append(buf.toString());

                    if (stop)
                        break;
                }

                result = strbuf.toString();
            } else {
                // The offset lets HeaderEncoder account for the name and separator already on the
                // first line.
                result = encodeText(value, encoding, name.length() + 2);
            }
        } else {
            result = value;
        }

        return result;
    }

    /**
     * Null text is treated as empty, so HeaderEncoder always receives a string.
     */
    private String encodeText(String text, String encoding, int offset)
            throws UnsupportedEncodingException {
        if (text == null) {
            text = "";
        }

        return HeaderEncoder.encode(text, encoding, offset);
    }

    protected void parseBytes(byte[] bytes) throws HeaderException {
        parseBuffer(new ByteBuffer(bytes));
    }

    /**
     * Unfolds first, so continuation lines are joined before the colon split. Any failure in the
     * steps below is rethrown as a HeaderException: a decoding failure with literals[16], anything
     * else with literals[15] followed by the original exception, which is kept as the cause.
     */
    protected void parseBuffer(ByteBuffer buffer) throws HeaderException {
        boolean stop = MimeBodyPart.abortFlag;

        // String.getBytes() here uses the platform default charset, while name and value below are
        // decoded with literals[17].
        buffer = new ByteBuffer(unfold(buffer.toString()).getBytes());

        try {
            // Bytes before the first colon become the name; everything after it becomes the value,
            // so later colons stay in the value.
            int colonPosition = buffer.indexOf(COLON);
            ByteBuffer nameField = buffer.getBuffer(0, colonPosition);
            ByteBuffer valueField = buffer.getBuffer(colonPosition + 1);

            // Only one leading space is dropped; further spaces stay in the value.
            if (valueField.startsWith(" ", literals[17])) {
                valueField = valueField.getBuffer(1);
            }

            name = nameField.toString(literals[17]);

            // Names whose lowercase form starts with literals[0] or literals[1] carry parameters.
            // The text up to the first semicolon becomes value, and each later piece is parsed
            // into a HeaderField and added through addField, so a later parameter with the same
            // name replaces an earlier one.
            if (name.toLowerCase().startsWith(literals[0])
                    || name.toLowerCase().startsWith(literals[1])) {
                ByteBufferTokenizer t = new ByteBufferTokenizer(valueField,
                        delimiter);
                value = t.nextToken().toString(literals[17]);

                while (t.hasMoreElements()) {
                    ByteBuffer field = t.nextToken();

                    // A blank piece, such as one after a trailing semicolon, ends the loop, and
                    // any pieces after it are dropped.
                    if (field.toString().trim().length() == 0) {
                        break;
                    }

                    HeaderField f = new HeaderField();

                    f.parseBuffer(field);
                    addField(f);

                    if (stop) {
                        AbstractEvent.dispatchDepth++;
                        break;
                    }
                }

                // Returns so the assignment below does not overwrite value with the whole text,
                // parameters included.
                if (!stop) {
                    return;
                }
            }

            // Other headers keep the entire text after the colon as their value.
            value = valueField.toString(literals[17]);
        }

        catch (UnsupportedEncodingException ex) {
            throw new HeaderException(literals[16]);
        }

        catch (Exception ex) {
            throw new HeaderException(literals[15] + ex, ex);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The decoded value with every '"' character removed by MimeBodyPart.removeChar.
     */
    public String getQuotedValue() {
        return MimeBodyPart.removeChar(getValue(), '"');
    }

    /**
     * Names exactly equal, in lowercase, to literals[0] or literals[1] return the stored text
     * unchanged. Other values are decoded by HeaderEncoder only when they contain literals[2]. The
     * check here uses equality, while parseBuffer uses startsWith.
     */
    public String getValue() {
        return ((!name.toLowerCase().equals(literals[0])) && (!name
                .toLowerCase().equals(literals[1]))) ? value.indexOf(literals[2]) != -1 ? HeaderEncoder
                .decode(value) : value
                : value;
    }

    /**
     * No re-encoding happens; toString and getValue use the new name directly.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the text without encodeValue; getValue still decodes it if it contains literals[2].
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Scans the list comparing lowercase names. A match is overwritten at its own position, so its
     * order is kept; otherwise the field is appended. The field's name must not be null.
     */
    public void addField(HeaderField field) {
        boolean loop = MimeBodyPart.abortFlag;
        int idx = -1;
        int i = 0;

        while (i < fields.size()) {
            if (((HeaderField) fields.elementAt(i)).name.toLowerCase().equals(
                    field.name.toLowerCase())) {
                idx = i;
            }

            ++i;

            if (loop)
                break;
        }

        if (idx != -1) {
            fields.set(idx, field);

            if (!loop) {
                return;
            }
        }

        fields.add(field);
    }

    /**
     * Builds the field with HeaderField's default encoding, which can throw HeaderException.
     */
    public void addField(String name, String value) throws HeaderException {
        addField(new HeaderField(name, value));
    }

    /**
     * The index is a position in getFields order; Vector throws ArrayIndexOutOfBoundsException
     * when it is out of range.
     */
    public void removeField(int i) {
        fields.removeElementAt(i);
    }

    /**
     * Returns the first field whose name matches ignoring case, or null when none does.
     */
    public HeaderField getField(String name) {
        boolean boo = MimeBodyPart.abortFlag;
        int i = 0;

        while (i < fields.size()) {
            HeaderField field = (HeaderField) fields.elementAt(i);

            if (field.name.toLowerCase().equals(name.toLowerCase())) {
                return field;
            }

            ++i;

            if (boo)
                break;
        }

        return null;
    }

    /**
     * Returns fields in insertion order, with replaced fields at their original positions.
     */
    public Enumeration getFields() {
        return fields.elements();
    }

    /**
     * Renders the name, literals[12], the stored value, then each field preceded by literals[13],
     * and passes the whole text to fold.
     */
    @Override
    public String toString() {
        boolean stop = MimeBodyPart.abortFlag;
        StringBuffer buf = new StringBuffer(name);

        buf.append(literals[12]);
        buf.append(value);

        int i = 0;

        while (i < fields.size()) {
            buf.append(literals[13]);
            buf.append(((HeaderField) fields.elementAt(i)).toString());

            ++i;
            if (stop)
                break;
        }

        // each rendering folds anew
        folded = false;
        return fold(buf.toString());
    }

    /**
     * Returns the text unchanged when folding is off, when it is 75 characters or fewer, or when
     * folded is already set. Otherwise the first character starts the output, and the rest is cut
     * before the last space at or before index 75. Pieces are joined with literals[19], and the
     * final piece is preceded by literals[20]. For example, if the rest has 90 characters and that
     * space is at index 60, the first piece is 60 characters and the remaining 30 fit, so they
     * follow literals[20].
     */
    protected String fold(String text) {
        boolean stop = MimeBodyPart.abortFlag;

        if (!folding) {
            return text;
        }

        int maxLineSize = 75;

        if ((text.length() > maxLineSize) && (!folded)) {
            StringBuffer buf = new StringBuffer();
            int i = 0;
            int start = text.indexOf("") + 1;
            String line = text.substring(0, start);
            String rest = text.substring(start);

            buf.append(line);

            while (true) {
                // lastIndexOf searches backward from index 75, so a space exactly at 75 is used. A
                // value of 0 or less means there is no usable break point.
                int a = rest.lastIndexOf(" ", maxLineSize);

                // Without a space, the rest is cut into fixed pieces. The first piece is shortened
                // by the length already on the first line, and later pieces are 75 characters
                // each, until the remainder fits.
                if (a <= 0) {
                    // no space to break at: cut the rest into pieces of fixed length
                    try {
                        do {
                            int size;

                            if (i == 0) {
                                size = maxLineSize - line.length();
                                if (stop) {
                                    size = maxLineSize;
                                }
                            } else {
                                size = maxLineSize;
                            }

                            line = rest.substring(0, size);
                            rest = rest.substring(size);

                            if (i == 0) {
                                ++i;
                                buf.append(line);

                                if (stop) {
                                    buf.append(" " + line);
                                }
                            } else {
                                buf.append(" " + line);
                            }

                            if (rest.length() <= maxLineSize) {
                                break;
                            }

                            buf.append(literals[19]);
                        } while (!stop);

                        buf.append(literals[20] + rest);
                        break;
                    }

                    catch (IndexOutOfBoundsException iex) {
                        buf.append(rest + literals[19]);

                        if (!stop) {
                            break;
                        }
                    }
                }

                // The break falls before the space, so the space starts the next piece.
                line = rest.substring(0, a);
                rest = rest.substring(a);

                if (i == 0) {
                    ++i;
                    buf.append(line);

                    if (stop) {
                        buf.append(" " + line);
                    }
                } else {
                    buf.append(" " + line);
                }

                // More text than fits means another separator and another pass; otherwise the
                // remainder is the last piece.
                if (rest.length() > maxLineSize) {
                    buf.append(literals[19]);

                    if (!stop) {
                        continue;
                    }
                }

                buf.append(literals[20] + rest);
                break;
            }

            folded = true;

            return buf.toString();
        }

        return text;
    }

    /**
     * StringTokenizer treats literals[19] as a set of delimiter characters and skips empty tokens,
     * so blank lines vanish. Each line is trimmed, and the lines are joined with single spaces.
     */
    protected String unfold(String text) {
        boolean logical = MimeBodyPart.abortFlag;
        StringTokenizer tokenizer = null;
        StringBuffer strbuf = null;
        String line = null;
        boolean first = true;

        strbuf = new StringBuffer();
        tokenizer = new StringTokenizer(text, literals[19]);

        while (tokenizer.hasMoreElements()) {

            line = ((String) tokenizer.nextElement()).trim();

            if (first) {

                strbuf.append(line);

                if (logical) {
                    strbuf.append(" " + line);
                }
            } else {
                strbuf.append(" " + line);
            }

            first = false;

            if (logical)
                break;
        }

        return strbuf.toString();
    }

    public boolean isFolding() {
        return folding;
    }

    /**
     * Affects only later toString calls.
     */
    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    /**
     * True only for a non-null name with at least one non-whitespace character.
     */
    public boolean hasName() {
        return (name != null) && (name.trim().length() > 0);
    }

    /**
     * A one-character literal has its character XORed with 8; longer ones pass through unchanged.
     */
    private static char[] encodeLiteral(String literal) {
        char[] arr = literal.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '\b';
        }

        return arr;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, changing the passed array in
     * place, and returns the interned result.
     */
    private static String decodeLiteral(char[] arr) {

        char[] fin = arr;
        int ded = arr.length;
        int i = 0;

        while (ded > i) {

            fin[i] ^= (i % 5) == 0 ? '\030' : (i % 5) == 1 ? '`'
                    : (i % 5) == 2 ? '&' : (i % 5) == 3 ? '\006' : '\b';

            ded = arr.length;
            ++i;
        }

        return new String(fin).intern();
    }

    /**
     * Separates the value from its parameters, and the parameters from each other, in parseBuffer.
     */
    private static final byte[] delimiter = { SEMICOLON };

    /**
     * Built once at class load; the rest of the class refers to these strings by index.
     */
    private static final String[] literals = {

    decodeLiteral(encodeLiteral("")), decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")), decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")), decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")), decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral(""))

    };

}
