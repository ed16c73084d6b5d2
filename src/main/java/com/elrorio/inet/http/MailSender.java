package com.elrorio.inet.http;

import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MimeBodyPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MailSender extends HttpRequest {

    private static final String[] HEADERS = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    
/**
 * Creates and sets up a new MailSender for the passed in url.
 * @param url The url of the request.
 */
public MailSender(String url) throws HttpException {
    
    super(url, HEADERS[0]);
    
    try {
        setContentType(HEADERS[1]);
    } catch (HeaderException e) {
        throw new HttpException(e.getMessage(), e);
    }
}


/**
 * Adds a parameter to this request as a body part.
 * @param name The name of the parameter to add.
 * @param value The value of the parameter to add.
 */
@Override
public void addParameter(String name, String value) {
    
    try {
        
        MimeBodyPart messagePart = new MimeBodyPart();
        
        Header header = new Header(HEADERS[4], HEADERS[2]);
        header.setFolding(false);
        
        if (name.length() > 0) {
            header.addField(new HeaderField(HEADERS[3], ""+name+""));
        }
        
        messagePart.setHeader(header);
        messagePart.setText(value);
        
        submit(messagePart);

    } catch (HeaderException e) {
    } catch (HttpException e) {
        e.printStackTrace();
    }
}



/**
 * Adds a parameter to this request as a body part.
 * @param parameter The parameter to add.
 */
@Override
public void addParameter(NameValuePair parameter) {
    
    addParameter(parameter.getName(), parameter.getValue());
}


/**
 * Adds the contents of a file to this request as a body part.
 * @param formFieldName The name of the form field for this file.
 * @param serverFileName The filename given with this file; the file's own name is used when empty.
 * @param file The file to be sent.
 */
public void sendFile(String formFieldName, String serverFileName, File file) throws HttpException {
    
    int errorCount = HttpException.errorCount;
    MimeBodyPart messagePart = null;
    byte[] data = null;
    FileInputStream in = null;
    
    try {
        
        try {
    
            in = new FileInputStream(file);
            
            byte[] buf = new byte[2048];
            int count;
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
                if (errorCount != 0) {
                    break;
                }
            }
            
            data = out.toByteArray();
            
            messagePart = new MimeBodyPart();
    
            Header header = new Header(HEADERS[4], HEADERS[2]);
            header.setFolding(false);
            
            if (formFieldName.length() > 0) {
                header.addField(new HeaderField(HEADERS[3], ""+formFieldName+""));
            }
            
            if (serverFileName.length() == 0) {
                header.addField(new HeaderField(HEADERS[13], ""+file.getName()+""));
            } else {
                header.addField(new HeaderField(HEADERS[13], ""+serverFileName+""));
            }
            
            messagePart.setHeader(header);
    
            String fileType = (new MimetypesFileTypeMap()).getContentType(file.getName());
            
            if (fileType == null) {
                fileType = HEADERS[9];
            }
            
            messagePart.setHeader(new Header(HEADERS[7], fileType));
            
            MimeType mimeType = new MimeType(fileType);
            String fileTypeType = mimeType.getPrimaryType();
            
            if ((fileTypeType != null) && fileTypeType.equals(HEADERS[8])) {
                
              messagePart.setHeader(new Header(HEADERS[11], HEADERS[12]));
              
              if (errorCount != 0) {
                  messagePart.setHeader(new Header(HEADERS[11], HEADERS[10]));
              }
              
            } else {
              
              messagePart.setHeader(new Header(HEADERS[11], HEADERS[10]));
                
            }
            
        } catch (MimeTypeParseException e) {
            messagePart.setHeader(new Header(HEADERS[11], HEADERS[12]));
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) { }
        }
        
    } catch (HeaderException e) {
        throw new HttpException(e.getMessage(), e);
    }
    
    messagePart.setData(data);
    
    submit(messagePart);
}


/**
 * Adds a byte array to this request as a body part.
 * @param formFieldName The name of the form field for this byte array.
 * @param optionalFileName The filename given with this byte array.
 * @param data The byte array to be sent.
 */
public void sendBytes(String formFieldName, String optionalFileName, byte[] data) throws HttpException {
    
    MimeBodyPart messagePart = null;
    
    try {

        messagePart = new MimeBodyPart();

        Header header = new Header(HEADERS[4], HEADERS[2]);
        header.setFolding(false);

        if (formFieldName.length() > 0) {
            header.addField(new HeaderField(HEADERS[3], ""+formFieldName+""));
        }
            
        header.addField(new HeaderField(HEADERS[13], ""+optionalFileName+""));
        messagePart.setHeader(header);

        String fileType = (new MimetypesFileTypeMap()).getContentType(optionalFileName);

        if (fileType == null) {
            fileType = HEADERS[9];
        }

        messagePart.setHeader(new Header(HEADERS[7], fileType));

        MimeType mimeType = new MimeType(fileType);
        String fileTypeType = mimeType.getPrimaryType();

        if ((fileTypeType != null) && fileTypeType.equals(HEADERS[8])) {
            
            messagePart.setHeader(new Header(HEADERS[11], HEADERS[12]));
            
            if (HttpException.errorCount != 0) {
                messagePart.setHeader(new Header(HEADERS[11], HEADERS[10]));
            }
                
        } else {
              
            messagePart.setHeader(new Header(HEADERS[11], HEADERS[10]));

        }

        } catch (MimeTypeParseException e) {
            try {
                messagePart.setHeader(new Header(HEADERS[11], HEADERS[12]));
            } catch (HeaderException e1) {
                throw new HttpException(e1.getMessage(), e1);
            }
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }
    
    messagePart.setData(data);
    
    submit(messagePart);
}


/**
 * Queues a body part; the first one also sets the multipart content type with a new boundary.
 */
private void submit(MimeBodyPart messagePart) throws HttpException {
    
    synchronized (this) {
        
        try {

            parts.addElement(messagePart);

            if (getBoundary() == null) {
                
                String boundary = new String(HEADERS[6]) + Long.toString(System.currentTimeMillis());
                
                Header header = new Header(HEADERS[7], HEADERS[1]);
                header.addField(new HeaderField(HEADERS[5], boundary));
                setHeader(header);
                contentType = new String(HEADERS[1]);
            }
            
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
}


    private static char[] decodeChars(String text) { char[] chars = text.toCharArray(); int key = 105; if (chars.length == 1) chars[0] ^= key; return chars;}
    private static String decodeString(char[] chars) { int key = 105; int length; int i; for(i = 0, length = chars.length;i < length;i++) { switch(i % 5) {case 0: key = 80; break; case 1: key = 24; break; case 2: key = 29; break; case 3: key = 3; break; case 4: key = 105; break;} chars[i] ^= key;} return new String(chars).intern();}
}
