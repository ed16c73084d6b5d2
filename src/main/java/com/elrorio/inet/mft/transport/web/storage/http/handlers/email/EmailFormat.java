/*
 * Builds a plain-text email body: the optional pre-body, then the optional message under a fixed
 * heading, then one block per descriptor with its file name, size, expiry and download link. Line
 * breaks use the system property named by the last strings entry, and blank lines separate the
 * sections. Links come from posting an EmailFileRequest with the configured server name and port
 * to the event context. Dates use a SimpleDateFormat whose pattern is fixed at construction.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.EmailFileRequest;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class EmailFormat {

    private final DateFormat dateFormat;
    private String preBody;
    private String message;
    private String serverName;
    private Integer serverPort;

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public EmailFormat() {
        super();
        dateFormat = new SimpleDateFormat(strings[0]);
    }

    public void setPreBody(String preBody) {
        this.preBody = preBody;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    public String format(List<EmailFileDescriptor> descriptors, EventContext context) throws Exception {
        // The property is read on every call, so a change to it affects the next format.
        String nl = System.getProperty(strings[6]);

        StringBuilder sb = new StringBuilder();

        // Each optional section is skipped when StringTools.isValidString rejects it, and its
        // trailing blank line is skipped with it.
        if (StringTools.isValidString(preBody)) {
            sb.append(preBody).append(nl).append(nl);
        }

        if (StringTools.isValidString(message)) {
            sb.append(strings[5]).append(nl).append(nl);
            sb.append(message).append(nl).append(nl);
        }

        for (EmailFileDescriptor descriptor : descriptors) {
            formatDescriptor(descriptor, context, sb, nl);
            // The extra separator leaves a blank line after each descriptor block, including the
            // last one.
            sb.append(nl);
        }

        return sb.toString();
    }

    private void formatDescriptor(EmailFileDescriptor descriptor, EventContext context, StringBuilder sb, String nl) throws Exception {
        // Only the base name of the stored path appears, and the size is rendered by ByteFormat.
        sb.append(strings[4]).append(VirtualPathUtils.baseName(descriptor.getPath())).append(nl);
        sb.append(strings[3]).append(ByteFormat.format(descriptor.getSize())).append(nl);
        sb.append(strings[2]).append(formatExpirationDate(descriptor)).append(nl);
        sb.append(strings[1]).append(formatDownloadLink(descriptor, context)).append(nl);
    }

    private String formatExpirationDate(EmailFileDescriptor descriptor) {
        return dateFormat.format(descriptor.getExpirationDate());
    }

    private String formatDownloadLink(EmailFileDescriptor descriptor, EventContext context) throws Exception {
        // Any exception from the EmailFileRequest handler propagates out of format and aborts the
        // whole body. serverPort is passed through even when it is null.
        return context.post(new EmailFileRequest(descriptor, serverName, serverPort)).getUri().toASCIIString();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();;
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

    // XOR-decodes a string literal with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5 > 0) ? (i % 5 > 1) ? (i % 5 > 2) ? (i % 5 > 3) ? 61 : 49 : 25 : 92 : 32;
        }
        return new String(chars).intern();
    }
}
