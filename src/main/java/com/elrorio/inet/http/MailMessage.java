package com.elrorio.inet.http;

import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeBodyPart;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MailMessage extends MimeBodyPart implements Serializable {
    
    private int priority;
    private String messageId;

    private static final String[] HEADER_NAMES = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };


/**
 * Instantiates a MailMessage from the given mime-stream.
 * @param data A mime-stream.
 * @throws HeaderException If the byte array cannot be converted into a MIME stream.
 */
public MailMessage(byte[] data) throws HeaderException {
    super(data);
}


/**
 * Returns the priority of this message.
 * @return The priority of this message as an integer.
 */
public int getPriority() {
    return priority;
}


/**
 * Sets the priority for this message.
 * @param priority The new priority of this message.
 */
protected void setPriority(int priority) {
    this.priority = priority;
}


/**
 * Returns the identifier of this message.
 * @return The id of this message.
 */
public String getMessageId() {
    return messageId;
}


/** Sets the current message id of this message.
 * @param messageId The message id that this message should be set to.
 */
protected void setMessageId(String messageId) {
    this.messageId = messageId;
}


/** Returns the size of this message.
 * @return The size read from the corresponding header, or -1 if it is missing.
 */
public int getSize() {

    int size = -1;
    Header sizeHeader = getHeader(HEADER_NAMES[4]);

    if (sizeHeader != null) {
        size = Integer.parseInt(sizeHeader.getQuotedValue());
    }
    
    return size;
}


@Override
public String getContentType() {
    
    String contentType = null;
    Header contentTypeHeader = getHeader(HEADER_NAMES[2]);
    
    if (contentTypeHeader != null) {
        contentType = contentTypeHeader.getQuotedValue();
    }
    
    return contentType;
}



/**
 * Returns the date that this message was sent as a Date object.
 * @return The sent date, or null if the header is missing.
 */
public Date getSentDate() {

    Header header = getHeader(HEADER_NAMES[5]);
    
    if (header == null) {
        return null;
    }

    return new Date(parseDate(header.getQuotedValue()));
}


/**
 * Returns the date that this message was downloaded as a Date object.
 * @return The download date, or null if the header is missing.
 */
public Date getDownloadDate() {
    
    Header header = getHeader(HEADER_NAMES[0]);
    
    if (header == null) {
        return null;
    }
    
    return new Date(parseDate(header.getQuotedValue()));
}


/**
 * Returns the date that this message expires as a Date object.
 * @return The expiry date, or null if the header is missing.
 */
public Date getExpiryDate() {
    
    Header header = getHeader(HEADER_NAMES[1]);
    
    if (header == null) {
        return null;
    }
    
    return new Date(parseDate(header.getQuotedValue()));
}


private long parseDate(String date) {
    
    try {
        return (new SimpleDateFormat(HEADER_NAMES[3])).parse(date).getTime();
    } catch (Throwable e) {
        return -1L;
    }
}


public Enumeration getAttachments() throws HeaderException {
    
    int errorCount = HttpException.errorCount;
    int i;
    Header header;
    Vector attachments = new Vector();
    
    for (i = 0; i < headers.size(); i++) {
        
        header = (Header)headers.elementAt(i);
        header.setFolding(false);

        if (header.getName().equalsIgnoreCase(HEADER_NAMES[6])) {
            
            Cookie2 attachment = new Cookie2();
            attachment.parse(header.toString().getBytes());
            attachments.addElement(attachment);
        }
        
        if (errorCount != 0) {
            break;
        }
    }
    
    return attachments.elements();
}


    private static char[] decodeChars(String text) { char[] chars = text.toCharArray(); int key = 80; if (chars.length == 1) chars[0] ^= key; return chars;}
    private static String decodeString(char[] chars) { int key = 80; int length; int i; for(i = 0, length = chars.length;i < length;i++) { switch(i % 5) {case 0: key = 3; break; case 1: key = 38; break; case 2: key = 109; break; case 3: key = 75; break; case 4: key = 80; break;} chars[i] ^= key;} return new String(chars).intern();}
}
