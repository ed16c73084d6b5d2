package com.elrorio.inet;

import com.elrorio.inet.header.Header;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeAttachment;
import com.elrorio.inet.header.MimeBodyPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 * Multipart MIME body built from a plain text part, an HTML part and attachments added from URLs or files.
 * <p/>
 * The parts are assembled on the first call of {@link #toBytes()}.
 *
 * @see com.elrorio.inet.header.MimeBodyPart
 * @see com.elrorio.inet.MimeMessage
 */

public class MultipartBody extends MimeMessage {

    private Hashtable sources = new Hashtable();
    private String text = "";
    private String html = "";
    private boolean dirty = true;

    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};


    /**
     * Constructor for a Multipart object.
     */

    public MultipartBody() throws HeaderException {
    }


    /**
     * Adds the given entity (e.g. attachment) as a part.
     *
     * @param entity
     *              the part to add.
     */

    @Override
    public void addPart(MimeAttachment entity) throws HeaderException {
        super.addPartOptional(entity, false);
    }


    /**
     * Sets the multipart email's plain text body.
     *
     * @param value
     *              the plain text body.
     */

    public void setText2(String value) {
        this.text = value;
    }


    /**
     * Sets the multipart email's HTML body.
     *
     * @param value
     *              the HTML body.
     */

    public void setHtml(String value) {
        html = value;
    }


    /**
     * Sets the multipart email's HTML body by reading the contents of a file.
     *
     * @param file
     *              the file to read.
     * @throws IOException
     *              is thrown in case of some i/o error.
     */

    public void setHtmlFile(File file) throws IOException {
        byte[] data = readFileBytes(file);
        html = new String(data);
    }


    /**
     * Sets the multipart email's plain text body by reading the contents of a file.
     *
     * @param file
     *              the file to read.
     * @throws IOException
     *              is thrown in case of some i/o error.
     */

    public void setTextFile(File file) throws IOException {
        byte[] data = readFileBytes(file);
        text = new String(data);
    }


    /**
     * Adds a body part using a URL.
     *
     * @param source
     *              the URL of the part's content.
     * @param id
     *              the part's id.
     */

    public void addPart(URL source, String id) {
        sources.put(id, source);
    }

    /**
     * Adds a body part using a File object.
     *
     * @param source
     *              the file with the part's content.
     * @param id
     *              the part's id.
     */

    public void addPart(File source, String id) {
        sources.put(id, source);
    }


    /**
     * Returns this object as an array of bytes. On the first call the text, HTML and attachment parts are built and
     * added.
     *
     * @return the content of this objects content and attachments as a byte array
     */

    @Override
    public byte[] toBytes() throws HeaderException {

        boolean stop = reentrant;

        if (dirty) {

            MimeBodyPart alternative = new MimeBodyPart();
            alternative.setContentType(strings[4]);

            try {

                // the text body part

                MimeBodyPart multiBodyPart = new MimeBodyPart();
                multiBodyPart.setContentType(strings[6]);
                multiBodyPart.addHeader(new Header(strings[2], strings[5]));
                multiBodyPart.setText(text);
                alternative.addPart(multiBodyPart);
            } catch (Exception ex) {
                System.out.println(ex);
            }

            try {
                // the HTML body part

                MimeBodyPart multiBodyPart = new MimeBodyPart();
                multiBodyPart.setContentType(strings[0]);
                multiBodyPart.addHeader(new Header(strings[2], strings[5]));
                multiBodyPart.setText(html);
                alternative.addPart(multiBodyPart);
            } catch (Exception ex) {
                System.out.println(ex);
            }

            try {

                // add all attachments in the sources

                Enumeration entries = sources.keys();

                while (entries.hasMoreElements()) {

                    String key = (String) entries.nextElement();
                    String contentString = "";

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    String type = null;
                    InputStream stream = null;
                    URL url = null;
                    URLConnection connection;

                    if (sources.get(key) instanceof URL) { // the attachment is a URL

                        url = (URL) sources.get(key);
                        connection = url.openConnection();
                        type = connection.getContentType();
                        stream = connection.getInputStream();

                    } else { // the attachment is a file

                        File file = (File) sources.get(key);
                        stream = new FileInputStream(file);
                        type = new MimetypesFileTypeMap().getContentType(file.getName());
                    }

                    int value = 0;

                    while ((value = stream.read()) != -1) {
                        outStream.write(value);
                        if (stop) {
                            break;
                        }
                    }

                    stream.close();

                    MimeBodyPart data = new MimeBodyPart();

                    if (type == null) {
                        type = strings[1];
                    }

                    data.setContentType(type);
                    data.addHeader(strings[3], "" + key + "");
                    data.addHeader(new Header(strings[2], strings[5]));
                    data.setData(outStream.toByteArray());
                    super.addPart(data);

                    if (stop) {
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.addPart(alternative);
            dirty = false;
        }

        return super.toBytes();
    }

    private byte[] readFileBytes(File file) throws IOException {

        boolean bl = reentrant;
        ByteArrayOutputStream result = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(file);
            result = new ByteArrayOutputStream();
            int value = 0;
            while ((value = stream.read()) != -1) {
                result.write(value);
                if (bl) {
                    break;
                }
            }

        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return result.toByteArray();
    }

    private static char[] decodeChars(String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 49;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {

        for (int ii = 0; ii < chars.length; ii++) {

            int key;
            switch (ii % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 49;
            }

            chars[ii] = (char) (chars[ii] ^ key);
        }

        return new String(chars).intern();
    }
}
