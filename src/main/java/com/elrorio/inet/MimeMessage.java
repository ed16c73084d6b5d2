package com.elrorio.inet;

import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MimeAttachment;
import com.elrorio.inet.header.MimeBodyPart;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Provides behavior and structure to low level binary MIME message data.
 *
 */

public class MimeMessage extends MimeBodyPart {

    private static final String[] strings = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
        decodeString(decodeChars("")), Locale.ENGLISH);
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat(decodeString(decodeChars("")));
    private static final TimeZone TIME_ZONE = TimeZone.getDefault();
    private static final String EMPTY_STRING = "";
    static public boolean reentrant = false;

    /**
     * Created new composite MIME entry.
     */

    public MimeMessage()
        throws HeaderException {
        super();

        boolean r = reentrant;

        addHeader(new Header(strings[18], currentDateStamp()));
        addHeader(new Header(strings[14], strings[20]));
        addHeader(new Header(strings[19], generateBoundary()));
        addHeader(new Header(strings[21], strings[15]));
        Header h = new Header(strings[17], strings[22]);
        h.addField(new HeaderField(strings[16], strings[13]));
        addHeader(h);

        if (AbstractEvent.dispatchDepth != 0)
            reentrant = !r;
    }

    /**
     * Creates new composite MIME entry with recipient whom message is going to and
     * sender who sent that particular message.
     *
     * @param     recipient     email address of the recipient whom message is going to
     * @param     source     email address of sender who sents message
     */

    public MimeMessage(String recipient, String source)
        throws HeaderException {
        this();

        addHeader(new Header(strings[25], recipient));
        addHeader(new Header(strings[0], source));
    }

    /**
     * Creates new composite MIME entry with some body elements set up.
     *
     * @param     to     email address of the recipient
     * @param     from     email address of the sender
     * @param     subject     subject of the message
     * @param     body     body of the message
     */

    public MimeMessage(String to, String from, String subject, String body)
        throws HeaderException {
        this();

        addHeader(new Header(strings[25], to));
        addHeader(new Header(strings[0], from));
        addHeader(new Header(strings[24], subject));
        setText(body);
    }

    /**
     * Loads MME data from binary data representing a whole MIME entry.
     *
     * @param     buffer     byte array of data representation
     */
    public MimeMessage(byte[] buffer)
        throws HeaderException {
        super(buffer);
    }

    /**
     * Synthsizes array of elements that reference all MIME parts associated
     * with this MIME entry.
     *
     * @return     byte array representation of this MIME entry
     */
    @Override
    public byte[] toBytes()
            throws HeaderException {
        if (getHeader(strings[23]) != null) {
            MimeBodyPart part = new MimeBodyPart(super.toBytes());
            part.removeHeader(strings[23]);
            return part.toBytes();
        } else {
            return super.toBytes();
        }
    }

    /**
     * Sets the content type header with the given value and one of
     * its fields.
     *
     * @param     headerValue     value for the header
     * @param     fieldValue     value for the field, or null for the default field value
     */
    public void setHeader2(String headerValue, String fieldValue)
        throws HeaderException {
        Header header = new Header(strings[17], headerValue);

        if (fieldValue == null) {
            header.addField(new HeaderField(strings[16], strings[13]));
            if (reentrant) {
                header.addField(new HeaderField(strings[16], fieldValue));
                setHeader(header);
            } else
                setHeader(header);
        } else {
            header.addField(new HeaderField(strings[16], fieldValue));
            setHeader(header);
        }
    }

    /**
     * Sets this element's content type header and adds field value to the same header.
     *
     * @param     value     value that identifies an expected header entry
     */

    @Override
    public void setContentType(String value)
        throws HeaderException {
        setHeader2(value, null);
    }

    /**
     * Attempts to resolve this MIME entry's content type header.
     *
     * @return     String value of this entry's content type header
     */

    @Override
    public String getContentType() {
        Header h = getHeader(strings[17]);

        if (h == null)
            return null;
        else
            return h.getQuotedValue();
    }

    /**
     * Attempts to append a new part to the end of this element's
     * collection of MIME parts.
     *
     * @param     part     MIME part to be appended
     */

    public void addPart(MimeAttachment part)
        throws HeaderException {
        addPartOptional(part, true);
    }

    /**
     * Adds a MIME part. When {@code optional} is true and there are no parts yet,
     * the current body is first moved into a sub part and the body data is replaced.
     *
     * @param     part     MIME part to be added
     * @param     optional     whether the current body is rearranged before adding
     */

    public void addPartOptional(MimeAttachment part, boolean optional)
        throws HeaderException {
        try {
            if (optional) {
                if (!getParts().hasMoreElements()) {

                    Header oldContentType = getHeader(strings[17]);
                    Header oldContentTransfer = getHeader(strings[21]);
                    MimeBodyPart subpart = new MimeBodyPart();

                    subpart.addHeader(oldContentType);
                    subpart.addHeader(oldContentTransfer);
                    subpart.setData(getData());

                    addPart(subpart);
                }

                setData(strings[37].getBytes(strings[38]));
            }

            addPart((MimeBodyPart) part);
        } catch (UnsupportedEncodingException e) {
            throw new HeaderException(strings[36]);
        }
    }

    /**
     * Attempts to resolve all MIME parts associated with this
     * element and wraps them as a simple enumeration.
     *
     * @return     Enumeration of parts associated with this MIME entry
     */

    public Enumeration getParts2()
        throws HeaderException {
        synchronized (this) {
            return collectParts(this).elements();
        }
    }

    /**
     * Attempts to resolve all sub elements that match attachment or content
     * types and associates them with a new vector.
     *
     * @return     collection of resolved elements as a vector object
     */

    private Vector collectParts(MimeBodyPart part)
        throws HeaderException {
        boolean r = reentrant;

        Enumeration fragments = part.getParts();
        Vector parts = new Vector();

        if (fragments.hasMoreElements()) {
            while (fragments.hasMoreElements()) {
                MimeAttachment fragment = toPart((MimeBodyPart) fragments.nextElement());
                if (fragment != null)
                    parts.add(fragment);

                if (r)
                    break;

            }

            // an entry with sub parts contributes only its sub parts
            if (!r)
                return parts;
        }

        MimeAttachment fragment = toPart(part);

        if (fragment != null)
            parts.add(fragment);

        return parts;
    }

    /**
     * Attempts to return MIME part as an attachment object.
     *
     * @param     part     MIME part to be represented as an attachment
     */

    private MimeAttachment toPart(MimeBodyPart part)
        throws HeaderException {
        boolean r = reentrant;
        Header header = part.getHeader(strings[17]);
        if (header != null) {
            String contentType = header.getQuotedValue().toLowerCase();

            if (contentType.equals(strings[35])) {
                Enumeration subparts = part.getParts();

                while (subparts.hasMoreElements()) {
                    MimeBodyPart subpart = (MimeBodyPart) subparts.nextElement();
                    Header subpartType = subpart.getHeader(strings[17]);
                    Header subpartDisposition = subpart.getHeader(strings[28]);

                    if (subpartType == null || subpartType.getQuotedValue().toLowerCase().equals(strings[32])) {
                        if (r)
                            break;
                        continue;

                    }

                    HeaderField disposition = null;
                    String fileName = null;

                    if (subpartDisposition != null)
                        disposition = subpartDisposition.getField(strings[34]);

                    if (disposition != null) {
                        fileName = disposition.getQuotedValue();
                    } else {
                        HeaderField name = subpartType.getField(strings[29]);
                        if (name != null)
                            fileName = name.getQuotedValue();
                    }

                    byte[] bytes = subpart.getData();

                    if (fileName != null) {
                        return new MimeAttachment(fileName, bytes);
                    } else {
                        return new MimeAttachment(bytes);
                    }
                }
            }

            // after scanning sub parts, only the disposition header is checked
            if (r || !contentType.equals(strings[35])) {
                if (contentType.equals(strings[26]))
                    return new MimeAttachment(part);

                if (contentType.equals(strings[33]) ||
                    contentType.startsWith(strings[30]) && header.getField(strings[29]) != null)
                    return new MimeAttachment(part);
            }

        }

        Header contentDisposition = part.getHeader(strings[28]);
        if (contentDisposition != null) {
            if (contentDisposition.getQuotedValue().toLowerCase().equals(strings[27]) ||

                contentDisposition.getQuotedValue().toLowerCase().equals(strings[31]) &&
                contentDisposition.getField(strings[34]) != null)
                return new MimeAttachment(part);

        }

        return null;
    }

    /**
     * Associates value with the from header.
     *
     * @param     source     value to be associated with from header
     */

    public void setFrom(String source)
        throws HeaderException {
        setHeader(new Header(strings[0], source));
    }

    /**
     * Adds value of email address to the to field within message's
     * header part.
     *
     * @param     address     new email address to be in the to part
     * @param     label     name corresponding to new email address to be in the to part
     */

    public void setTo(String address, String label)
        throws HeaderException {
        setHeader(new Header(strings[25], address, label));
    }

    /**
     * Associates the address with the to header, in the default encoding.
     *
     * @param     address     new email address to be in the to part
     */

    public void setTo(String address)
        throws HeaderException {
        setHeader(new Header(strings[25], address));
    }

    /**
     * Associates value with the reply to header.
     *
     * @param     value     value to be associated with reply to header
     */

    public void setReplyTo(String value)
        throws HeaderException {
        setHeader(new Header(strings[25], value));
    }

    /**
     * Add value of email address to the bcc field within message's
     * header part.
     *
     * @param     address     new email address to be in the bcc part
     * @param     label     name corresponding to new email address to be in the bcc part
     */

    public void setBcc(String address, String label)
        throws HeaderException {
        setHeader(new Header(strings[25], address, label));
    }

    /**
     * Associates value with the cc address field.
     *
     * @param     value     value to be associated with cc address field
     */

    public void indexOfHeader(String value)
        throws HeaderException {
        setHeader(new Header(strings[9], value));
    }

    /**
     * Adds new subject line to message header part.
     *
     * @param     subject     new subject value
     * @param     label     name corresponding to new subject value
     */

    public void setSubjectHeader(String subject, String label)
        throws HeaderException {
        setHeader(new Header(strings[24], subject, label));
    }

    /**
     * Associates the subject with the subject header, in the default encoding.
     *
     * @param     subject     new subject value
     */

    public void setSubject(String subject)
        throws HeaderException {
        setHeader(new Header(strings[24], subject));
    }

    /**
     * Associates given value with content id header.
     *
     * @param     contentId     value to be associated with content id header
     */

    public void setContentId(String contentId)
        throws HeaderException {
        setHeader(new Header(strings[23], contentId));
    }

    /**
     * Sets the comment header part with given value.
     *
     * @param     comment     new comment string value
     */

    public void setComment(String comment)
        throws HeaderException {
        setHeader(new Header(strings[1], comment));
    }

    /**
     * Adds a set of user defined comments associated with the newly created
     * header.
     *
     * @param     comments     new set of comments for this message
     * @param     comment     new comment string value to add to the set
     */

    public void setComments(String comments, String comment)
        throws HeaderException {
        setHeader(new Header(strings[1], comments, comment));
    }

    /**
     * Sets this element's keyword value.
     *
     * @param     keyword     this element's new keyword value
     */

    public void setKeywords(String keyword)
        throws HeaderException {
        setHeader(new Header(strings[24], keyword));
    }

    /**
     * Sets this element's keywords header value.
     *
     * @param     keyword     collection of keywords to be associated with this element
     * @param     header     name corresponding to set of keywords to be used
     */

    public void setKeywordsHeader(String keyword, String header)
        throws HeaderException {
        setHeader(new Header(strings[24], keyword, header));
    }

    /**
     * Returns this element's subject header value.
     *
     * @return     subject header value, or null if there is no such header
     */

    public String getSubject() {
        Header header = getHeader(strings[24]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's from header value.
     *
     * @return     from header value, or null if there is no such header
     */

    public String getFrom() {
        Header header = getHeader(strings[0]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's to header value.
     *
     * @return     to header value, or null if there is no such header
     */

    public String getTo() {
        Header header = getHeader(strings[25]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's cc field header value.
     *
     * @return     cc header value, or null if there is no such header
     */

    public String getCc() {
        Header header = getHeader(strings[9]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's content id header value.
     *
     * @return     content id header value, or null if there is no such header
     */

    public String getContentId() {
        Header header = getHeader(strings[23]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's date header value.
     *
     * @return     date header value, or null if there is no such header
     */

    public String getDate() {
        Header header = getHeader(strings[18]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Returns this element's comments header value.
     *
     * @return     comments header value, or null if there is no such header
     */

    public String getComments() {
        Header header = getHeader(strings[1]);
        if (header == null)
            return null;
        else
            return header.getQuotedValue();
    }

    /**
     * Attempts to turn this MIME message as a textual TEXT object.
     *
     * @return     this MIME message as a textual TEXT object
     */

    @Override
    public String getText()
        throws HeaderException {
        Object result = null;
        String type = getContentType();

        if (type != null && (type.equalsIgnoreCase(strings[11]) || type.equalsIgnoreCase(strings[10]) || type.equalsIgnoreCase(strings[12])))
            result = findBody(this);
        else
            result = super.getText();

        return (String) result;
    }

    /**
     * Attempts to pocket message's text based on its MIME part.
     *
     * @param     mimePart     MIME part of message
     * @return     string of recognized message's text
     */
    private String findBody(MimeBodyPart mimePart)
        throws HeaderException {
        boolean r = reentrant;
        String result = null;
        Enumeration enumeration = mimePart.getParts();

        if (!enumeration.hasMoreElements()) {
            result = super.getText();
        }

        if (enumeration.hasMoreElements()) {
            MimeBodyPart fragment = (MimeBodyPart) enumeration.nextElement();
            String type = fragment.getContentType();

            if (type == null) {
                result = fragment.getText();
                if (!r)
                    return result;
            }

            if (type.equalsIgnoreCase(strings[11]) || type.equalsIgnoreCase(strings[10]) || type.equalsIgnoreCase(strings[12])) {
                result = findBody(fragment);
                if (!r)
                    return result;
            }

            result = fragment.getText();
        }

        return result;
    }

    /**
     * Create and return a new boundary value of this message.
     *
     * @return     String value of a new boundary value
     */

    private String generateBoundary() {
        String dateStamp = String.valueOf(System.currentTimeMillis());
        return strings[3] + dateStamp + strings[2];
    }

    /**
     * Returns formatted time stamp consisting of local
     * time and time zone offset.
     *
     * @return     formatted time stamp
     */

    private String currentDateStamp() {
        NUMBER_FORMAT.setPositivePrefix(EMPTY_STRING);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        int offset = TIME_ZONE.getOffset(
            c.get(Calendar.ERA),
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.DAY_OF_WEEK),
            c.get(Calendar.MILLISECOND));
        // offset in hundredths of an hour
        String hours = NUMBER_FORMAT.format(offset / 36000);
        String dateString = DATE_FORMAT.format(new Date()) + " " + hours;

        return dateString;
    }

    /**
     * Sets the message priority headers. Only the values 1, 3 and 5
     * are recognized; other values are ignored.
     *
     * @param     priority     value of message priority
     */
    public void setPriority(int priority)
        throws HeaderException {
        boolean r = reentrant;
        switch (priority) {
            case 5:

                setHeader(strings[6], EMPTY_STRING);
                setHeader(strings[5], strings[4]);
                break;

            case 1:

                setHeader(strings[6], EMPTY_STRING);
                setHeader(strings[5], strings[8]);
                if (!r)
                    break;

            case 3:
                setHeader(strings[6], EMPTY_STRING);
                setHeader(strings[5], strings[7]);
                if (r) {
                    setHeader(strings[6], EMPTY_STRING);
                    setHeader(strings[5], strings[4]);
                }
                break;
        }
    }

    /**
     * Return current message priority value.
     *
     * @return int the current message priority
     */

    public int getPriority()
        throws HeaderException {
        boolean r = reentrant;
        Header header = getHeader(strings[6]);
        int result = 3;
        if (header == null) {
            Header fallbackHeader = getHeader(strings[5]);
            if (fallbackHeader != null) {
                String priority = fallbackHeader.getQuotedValue();
                if (priority.equalsIgnoreCase(strings[8]))
                    result = 1;
                else if (priority.equalsIgnoreCase(strings[7]))
                    result = 3;
                else if (priority.equalsIgnoreCase(strings[4]))
                    result = 5;
                else
                    result = 3; // Default priority

            } else { // Default priority

                result = 3;
            }

            if (!r)
                return result;
        }

        try {
            result = Integer.parseInt((new StringTokenizer(header.getQuotedValue())).nextToken());
        } catch (Exception e) {
            result = 3;
        }

        return result;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x7F;
                    break;
                case 1:
                    mask = 0x8;
                    break;
                case 2:
                    mask = 0x31;
                    break;
                case 3:
                    mask = 0x57;
                    break;
                default:
                    mask = 0x48;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
