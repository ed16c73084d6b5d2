package com.elrorio.inet.message;

import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Remote (SFTP) path arithmetic: paths use '/' whatever the local system.
 */
public final class StreamCodec {
    private static final String SEPARATOR = "/";
    private static final String CURRENT = ".";
    private static final String PARENT = "..";

    private StreamCodec() {
    }

    /**
     * Resolves a name against a directory: an absolute name stands alone, "." and ".."
     * steps are applied.
     */
    public static String resolvePath(String directory, String name) {
        Assert.notNull(directory);
        Assert.notNull(name);
        String path = name.startsWith(SEPARATOR) ? name : directory + SEPARATOR + name;
        boolean absolute = path.startsWith(SEPARATOR);
        LinkedList parts = new LinkedList();
        for (StringTokenizer tokens = new StringTokenizer(path, SEPARATOR); tokens.hasMoreTokens();) {
            String part = tokens.nextToken();
            if (part.equals(CURRENT)) {
                continue;
            }
            if (part.equals(PARENT) && !parts.isEmpty() && !PARENT.equals(parts.getLast())) {
                parts.removeLast();
            } else if (!(part.equals(PARENT) && absolute)) {
                parts.add(part);
            }
        }
        StringBuffer result = new StringBuffer(absolute ? SEPARATOR : "");
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                result.append(SEPARATOR);
            }
            result.append(parts.get(i));
        }
        return result.length() == 0 ? CURRENT : result.toString();
    }

    /** The last element of a path. */
    public static String getName(String path) {
        Assert.notNull(path);
        String trimmed = path;
        while (trimmed.length() > 1 && trimmed.endsWith(SEPARATOR)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int slash = trimmed.lastIndexOf(SEPARATOR);
        return slash < 0 ? trimmed : trimmed.substring(slash + 1);
    }
}
