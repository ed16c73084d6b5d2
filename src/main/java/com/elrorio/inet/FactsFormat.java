package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The machine-readable listing line of MLST/MLSD (RFC 3659, 7): "type=...;size=...;modify=...;perm=...; name".
 */
public final class FactsFormat implements FileInfoFormat {

    private static final String TIME_PATTERN = "yyyyMMddHHmmss";

    public String format(FileInfo file) {
        Assert.notNull(file);
        boolean directory = file.getType() == 'd';
        StringBuffer buf = new StringBuffer();
        buf.append("type=").append(directory ? "dir" : "file").append(';');
        if (!directory) {
            buf.append("size=").append(file.getLength()).append(';');
        }
        buf.append("modify=").append(timeFormat().format(new Date(file.getModificationTime()))).append(';');
        buf.append("perm=");
        if (directory) {
            buf.append(file.isReadable() ? "el" : "").append(file.isWritable() ? "cdfmp" : "");
        } else {
            buf.append(file.isReadable() ? "r" : "").append(file.isWritable() ? "adfw" : "");
        }
        buf.append("; ").append(file.getName());
        return buf.toString();
    }

    public FileInfo parse(String text) {
        Assert.notNull(text);
        int space = text.indexOf(' ');
        FileInfo info = new FileInfo();
        info.setName(space < 0 ? "" : text.substring(space + 1));
        info.setType('-');
        StringTokenizer facts = new StringTokenizer(space < 0 ? text : text.substring(0, space), ";");
        while (facts.hasMoreTokens()) {
            String fact = facts.nextToken();
            int eq = fact.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = fact.substring(0, eq).toLowerCase();
            String value = fact.substring(eq + 1);
            if (name.equals("type")) {
                info.setType(value.equalsIgnoreCase("file") ? '-' : 'd');
            } else if (name.equals("size")) {
                info.setLength(Long.parseLong(value));
            } else if (name.equals("modify")) {
                try {
                    info.setModificationTime(timeFormat().parse(value.length() > 14 ? value.substring(0, 14) : value).getTime());
                } catch (ParseException e) {
                    // no time
                }
            } else if (name.equals("perm")) {
                String perm = value.toLowerCase();
                info.setReadable(perm.indexOf('r') >= 0 || perm.indexOf('l') >= 0);
                info.setWritable(perm.indexOf('w') >= 0 || perm.indexOf('c') >= 0);
            }
        }
        return info;
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
