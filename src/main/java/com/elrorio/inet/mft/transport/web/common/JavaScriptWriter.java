package com.elrorio.inet.mft.transport.web.common;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JavaScript statements that call a function of the page with the given arguments: strings are
 * written as quoted literals, numbers and booleans as they are, <code>null</code> as <code>null</code>.
 */
public class JavaScriptWriter {

    private final Writer writer;

    public JavaScriptWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeFunction(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            appendValue(sb, args[i]);
        }
        sb.append(");\n");
        try {
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('\'');
            String s = value.toString();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\'': sb.append("\\'"); break;
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '<': sb.append("\\x3C"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('\'');
        }
    }
}
