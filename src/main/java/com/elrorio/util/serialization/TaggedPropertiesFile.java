package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * Reads and writes {@link TaggedProperties} in a data source as a properties file; the tag and the display name
 * go in the first two lines, as comments.
 */
public class TaggedPropertiesFile implements DataFile<TaggedProperties> {

    private static final String CHARSET = "ISO-8859-1";
    private static final String TAG_PREFIX = "#tag=";
    private static final String NAME_PREFIX = "#name=";

    private final DataSource source;

    public TaggedPropertiesFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(TaggedProperties data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            Writer writer = new OutputStreamWriter(out, CHARSET);
            writer.write(TAG_PREFIX + escape(data.getTag()) + "\n");
            writer.write(NAME_PREFIX + escape(data.getDisplayName()) + "\n");
            writer.flush();
            Properties properties = new Properties();
            properties.putAll(data);
            properties.store(out, null);
        } finally {
            IOTools.close(out);
        }
    }

    public TaggedProperties read() throws IOException {
        byte[] bytes;
        InputStream in = source.getInputStream();
        try {
            bytes = IOTools.readFile(in);
        } finally {
            IOTools.close(in);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), CHARSET));
        String tagLine = reader.readLine();
        String nameLine = reader.readLine();
        if (tagLine == null || nameLine == null || !tagLine.startsWith(TAG_PREFIX) || !nameLine.startsWith(NAME_PREFIX)) {
            throw new IOException(source.toString());
        }
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(bytes));
        return new TaggedProperties(unescape(tagLine.substring(TAG_PREFIX.length())),
                unescape(nameLine.substring(NAME_PREFIX.length())), properties);
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\') {
                out.append("\\\\");
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(i + 1);
                if (next == 'u' && i + 5 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                }
                out.append(next);
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }
}
