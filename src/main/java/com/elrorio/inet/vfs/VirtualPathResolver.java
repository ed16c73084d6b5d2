/*
 * Handles slash-separated virtual paths in which a backslash counts as a slash. resolve does the
 * core work: it joins a relative second path onto the normalized first path, or takes an absolute
 * second path as it is, then splits the result into checked segments, folds the current-directory
 * and PARENT_DIR_NAME segments, and rejoins the segments, each with a leading separator.
 * normalize, getParent and isValidPath are all built on resolve, and isUnder compares normalized
 * forms.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.List;

public class VirtualPathResolver implements PathResolver {

	private static final String EMPTY_PATH = "";
	private static final String CURRENT_DIR_NAME = ".";
	private static final String PARENT_DIR_NAME = decodeString(encodeChars(""));
	private static final String SEPARATOR = "/";

	private static final String BACKSLASH = "\\";

	public String getEmptyPath() {
        return EMPTY_PATH;
    }

    public boolean isRoot(String path) {
        // Both the empty string and a single separator count as the root.
        return "".equals(path) || SEPARATOR.equals(path);
    }

    public String getCurrentDirectory() {
        return CURRENT_DIR_NAME;
    }

	public boolean isCurrentDirectory(String path) {
        return CURRENT_DIR_NAME.equals(path);
    }

    public String getParentDirectory() {
        return PARENT_DIR_NAME;
    }

	public boolean isParentDirectory(String path) {
        return PARENT_DIR_NAME.equals(path);
    }

    public String getSeparator() {
        return SEPARATOR;
    }

	public boolean isValidName(String folder) {
        // A name is valid only if StringTools accepts it and it holds no separator; a backslash
        // counts as one because it is turned into a slash first.
        return StringTools.isValidString(folder) && toForwardSlashes(folder).indexOf(SEPARATOR) < 0;
    }

	public boolean isValidPath(String path) {
        // Only a PathException from normalize means invalid. Other exceptions, such as one caused
        // by a null path, still propagate.
        try {
			normalize(path);
			return true;
		} catch (PathException e) {
			return false;
		}
    }

    public String resolve(String path1, String path2) throws PathException {
        path1 = toForwardSlashes(path1);
        path2 = toForwardSlashes(path2);

        // Two root inputs shortcut to the separator. All other inputs go through joinSegments,
        // which gives the empty string when no segments remain.
        if (isRoot(path1) && isRoot(path2))
            return SEPARATOR;

        String base;
        if (isAbsolute(path2))
            base = path2;
        else
            base = joinPath(normalize(path1), path2);

        return joinSegments(splitSegments(base));
    }

    public String normalize(String path) throws PathException {
        // Resolving against the empty root path makes a relative path absolute: a/b is joined onto
        // the separator as /a/b, split into the segments a and b, and rejoined as /a/b.
        return resolve(EMPTY_PATH, path);
    }

	public String getName(String path) throws PathException {
        List<String> segments = splitSegments(toForwardSlashes(path));
        return segments.size() == 0 ? EMPTY_PATH : segments.get(segments.size() - 1);
    }

    public String getParent(String path) throws PathException {
        // Resolves PARENT_DIR_NAME against the path, so the segment handling in splitSegments
        // decides the result.
        return resolve(path, PARENT_DIR_NAME);
    }

	public boolean isUnder(String parent, String path) throws PathException {
		// The separator is appended to the normalized parent before the prefix test. With parent
		// /a the test prefix is /a/, so /a/b passes while /ab and /a itself do not; with the root,
		// joinPath adds nothing and the prefix stays /.
		return normalize(path).startsWith(joinPath(normalize(parent), EMPTY_PATH));
    }

    private boolean isAbsolute(String path) {
        return path.startsWith(SEPARATOR);
    }

    private String toForwardSlashes(String path) {
        return path.replace(BACKSLASH, SEPARATOR);
    }

    private List<String> splitSegments(String s) throws PathException {
        String[] split = StringTools.split(s, SEPARATOR, false);
        List<String> segments = CollectionTools.newLinkedList();

        for (String segment : split) {
            // Any invalid segment aborts the whole split with a PathException that carries the
            // full string.
            if (!isValidName(segment))
                throw new PathException(s);

            if (isParentDirectory(segment)) {
                // With no earlier segment there is nothing to drop, so a PARENT_DIR_NAME segment
                // can never climb above the root.
                if (segments.size() > 0)
                    segments.remove(segments.size() - 1);
                continue;
            }
            else if (isCurrentDirectory(segment))
                continue;

            segments.add(segment);
        }

        return segments;
    }

    private String joinPath(String path1, String relative) {
        // Adds a separator only when path1 does not already end with one, so /a with b and /a/
        // with b both give /a/b.
        return path1.endsWith(SEPARATOR) ? path1 + relative : path1 + SEPARATOR + relative;
    }

    private String joinSegments(List<String> segments) {
        StringBuilder sb = new StringBuilder(EMPTY_PATH);
        // Each segment gets a leading separator, so the segments a and b become /a/b, and an empty
        // list gives the empty string.
        for (String segment : segments) {
            sb.append(SEPARATOR);
            sb.append(segment);
        }
        return sb.toString();
    }

	private static char[] encodeChars(final String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= '\u001c';
		}
		return charArray;
	}

	private static String decodeString(final char[] asCharBuffer) {
		// XORs each char in place with the table entry at its position modulo 5, then interns the
		// string.
		for (int keyIndex = asCharBuffer.length, charIndex = 0; keyIndex > charIndex; charIndex++) {
			asCharBuffer[charIndex] ^= new char[] {
					'6',
					'Z',
					'z',
					'5',
					'\u001c'
			}[charIndex % 5];
		}
		return new String(asCharBuffer).intern();
	}

}
