package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Input stream that reads chunked data, including any trailers sent after the last chunk.
 */
class ChunkedInputStream extends FilterInputStream {

    private DataInputStream dataIn;  // underlying data input stream
    private int totalLength;  // total length of chunked data
    private static final String lineTerminator;
    private byte[] singleByte = new byte[1];  // single byte buffer
    private int chunkRemaining = 0;  // number of bytes remaining in current chunk
    private Vector headerNames = null;  // trailer header names (note: all Strings lowercase)
    private Vector headerValues = null;  // trailer header values
    private static final String chunkErrorMessage = decode(xorToChars(""));

    static {
        lineTerminator = new String(decode(xorToChars("")));
    }

    public ChunkedInputStream(InputStream in) {
        super(new DataInputStream(in));
        dataIn = (DataInputStream) super.in;
        totalLength = 0;
    }

    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1) {
            return (-1);
        }
        return (singleByte[0] & 0xFF);
    }

    public int read(byte[] buf, int offset, int length) throws IOException {
        if (chunkRemaining == 0) {
            if (hasHeaders()) {  // last chunk was read already
                return (-1);
            }
            // start next chunk
            readChunkSize();
            if (chunkRemaining == 0) {  // did we get last chunk?
                return (-1);
            }
        }
        int amount = Math.min(chunkRemaining, length);
        int ammountRead = dataIn.read(buf, offset, amount);
        if (ammountRead != -1) {
            chunkRemaining -= ammountRead;
        }
        return (ammountRead);
    }

    /**
     * Read size of next chunk. If this chunk has trailers, this method will also call method
     * #readTrailers.
     */
    private void readChunkSize() throws IOException {
        String sizeStr;
        String tmp;

        tmp = readLine();
        while (tmp != null && tmp.length() == 0) {
            // read until we get the size line
            tmp = readLine();
            if (HttpException.errorCount != 0) {
                break;
            }
        }
        if (tmp == null) {  // data ended before the last chunk
            throw (new EOFException());
        }
        sizeStr = tmp.trim();
        try {
            chunkRemaining = Integer.parseInt(sizeStr, 16);
        } catch (NumberFormatException ex) {
            throw (new IOException(chunkErrorMessage));
        }
        totalLength += chunkRemaining;
        if (chunkRemaining == 0) {
            readTrailers();
        }
    }

    /**
     * Read any trailers from last chunk.
     */
    private void readTrailers() throws IOException {
        String tmp;  // temp. string
        int sepIndex;  // index of separator char ":"
        String name;  // header name
        String value;  // header value

        headerNames = new Vector();
        headerValues = new Vector();

        do {
            tmp = readLine();
            if (tmp == null || tmp.length() == 0) {
                break;  // no more trailers
            }

            sepIndex = tmp.indexOf(':');
            if (sepIndex != -1) {  // invalid headers are skipped
                // grab name and value
                name = tmp.substring(0, sepIndex).toLowerCase().trim();
                value = tmp.substring(sepIndex + 1).trim();

                // store trailer
                headerNames.addElement(name.toLowerCase());
                headerValues.addElement(value);
            }
            if (HttpException.errorCount != 0) {
                break;
            }
        } while (true);
    }

    /**
     * Returns trailer value for given name. This includes trailers received at end of last chunk.
     *
     * @param name name of header to get
     * @return header value, or null if no such header exists.
     */
    public String getHeader(String name) {
        if (!hasHeaders()) {
            return null;
        }
        int index = headerNames.indexOf(name.toLowerCase());
        if (index == -1) {
            return null;  // not found
        }

        return ((String) headerValues.elementAt(index));
    }

    /**
     * Returns enumration of trailer names read. This should not be called until client has read all
     * data, or if the chunked stream has no entity.
     *
     * @return enumeration containing Strings, or null if has no headers
     */
    public Enumeration getHeaderNames() {
        if (!hasHeaders()) {
            return null;
        }

        return (headerNames.elements());
    }

    /**
     * Returns total length of all chunks read. This includes all chunk lengths but does not include
     * chunk size line/trailer data.
     *
     * @return total bytes of chunked data, or -1 if not all chunks have been read
     */
    public int getTotalLength() {
        if (!hasHeaders()) {
            return (-1);
        }

        return (totalLength);
    }

    /**
     * Returns true if we received headers.
     */
    public boolean hasHeaders() {
        return (headerNames != null);
    }

    /**
     * Read next line from input stream. Note that this method reads the data byte-by-byte so
     * wrapping the underlying input stream in a buffered stream should be done to improve
     * performance.
     *
     * @return string read, without any line terminator; at EOF the data read so far, or null if none
     * @throws IOException on I/O error
     */
    private String readLine() throws IOException {
        char c;  // last character read
        int next;  // value returned by read method
        StringBuffer line = new StringBuffer();  // line data
        int matchIndex = 0;  // index to search string for comparison chars

        // read until no chars match our termination string
        while (matchIndex != lineTerminator.length()) {
            next = dataIn.read();
            if (next != -1) {
                c = (char) next;
            } else if (line.length() == 0 && matchIndex == 0) {
                return (null);
            } else {
                break;
            }

            // test for line terminator
            if (c == lineTerminator.charAt(matchIndex)) {
                ++matchIndex;
                if (HttpException.errorCount == 0) {
                    continue;
                }
            }

            // check if we got partial match but not full match, must add chars immediately as they
            // are now part of data
            if (matchIndex > 0) {
                line.append(lineTerminator.substring(0, matchIndex));
                matchIndex = 0;
            }

            line.append(c);  // not part of termination seq, so store the char
            if (HttpException.errorCount != 0) {
                break;
            }
        }

        return (line.toString());
    }

    private static char[] xorToChars(String source) {
        char[] t = source.toCharArray();
        if (t.length == 1) {
            t[0] ^= 66;
        }
        return t;
    }

    private static String decode(char[] chars) {
        // decode
        for (int x = 0, y = chars.length; y > x; x++) {
            char t = chars[x];
            int key;

            switch (x % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 66;
            }
            chars[x] = (char) (t ^ key);
        }
        return new String(chars).intern();
    }
}
