package com.elrorio.inet.vfs;

import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>VirtualPathUtils</code> is a virtual filesystem path utility class that defines utility
 * methods for managing paths in the virtual filesystem.
 */
public final class VirtualPathUtils {

    private static final String CURRENT_DIR = ".";
    private static final String PARENT_DIR    = decrypt(stringToChars(""));
    private static final String SEPARATOR   = "/";

    private static final char SEPARATOR_CHAR = '/';
    private static final char BACKSLASH_CHAR = '\\';

    private static final String BACKSLASH = "\\";

    private static final String EMPTY = "";


    /**
     * Returns the empty string as a root path representation.
     *
     * @return the empty string.
     */
    public static String rootPath() {
        return EMPTY;
    }


    /**
     * Returns <code>true</code> iff the specified path is a root path.
     *
     * @param path path to check.
     * @return <code>true</code> iff the specified path is a root path.
     */
    public static boolean isRoot(String path) {
        return EMPTY.equals(path) || SEPARATOR.equals(path);
    }


    /**
     * Returns the "current directory" path.
     *
     * @return "current directory" path.
     */
    public static String currentDir() {
        return CURRENT_DIR;
    }


    /**
     * Returns the "parent directory" path.
     *
     * @return "parent directory" path.
     */
    public static String parentDir() {
        return PARENT_DIR;
    }

    /**
     * Returns the path separator.
     *
     * @return path separator.
     */
    public static String separator() {
        return SEPARATOR;
    }

    /**
     * Returns the char path separator.
     *
     * @return char path separator.
     */
    public static char separatorChar() {
        return SEPARATOR_CHAR;
    }


    /**
     * Resolves the specified <code>path</code> against the root path and returns it without
     * its last element. An empty <code>path</code> gives the empty string.
     *
     * @param path path to normalize.
     * @return normalized path without its last element.
     * @see #resolve(String,String)
     */
    public static String normalize(String path) {
        if (path.equals(EMPTY)) {
            return EMPTY;
        }
        List e = new ArrayList(Arrays.asList(split(resolve(rootPath(),path))));

        if (e.size() > 0) {
            e.remove(e.size() - 1);
        }
        return toPath(e);
    }


    /**
     * Returns the base name for the given path.
     *
     * @param path valid path.
     * @return base name for the given path.
     */
    public static String baseName(String path) {
        if (path.equals(EMPTY) || path.equals(separator())) {
            return EMPTY;
        }
        String[] e = split(resolve(EMPTY,path));
        return e[e.length-1];
    }


    /**
     * Validates the given <code>name</code>. Name elements can't have '/' or '\' separator
     * characters.
     *
     * @param name name.
     * @return <code>true</code> if the name is valid; otherwise, <code>false</code>.
     */
    public static boolean isValidName(String name) {
        return  StringTools.isValidString(name) &&
                name.indexOf(separator()) < 0 &&
                name.indexOf(BACKSLASH)  < 0;
    }


    /**
     * Joins a <code>parent</code> path to an entry name, adding a separator if the
     * parent doesn't already end with one.
     *
     * @param parent parent common parent.
     * @param entryName entry name to join.
     * @return joined path.
     */
    public static String join(String parent, String entryName) {
        if (parent.endsWith(separator())) {
            return parent+entryName;
        }
        return parent+separator()+entryName;
    }

    
    /**
     * Resolves the given <code>path</code> relative to the <code>base</code>. If the 
     * <code>path</code> is absolute, the <code>base</code> argument is not used. If the
     * <code>path</code> contains an invalid name, <code>null</code> is returned.
     *
     * @param base base.
     * @param path path.
     * @return resolved path.
     */
    public static String resolve(String base, String path) {
        if (base.equals(EMPTY) && path.equals(EMPTY)) {
            return EMPTY;
        }

        base = resolve(EMPTY,base);

        if (path.length() == 0) {
            return EMPTY;
        }

        path = path.replace(BACKSLASH_CHAR, separatorChar());

        List e = applyComponents(
            (isAbsolute(path)) 
                    ? new LinkedList() 
                    : new LinkedList(Arrays.asList(split(base))), 
            path);

        return (e != null) ? toPath(e) : null;
    }


    /**
     * Checks if the given path is an absolute path.
     *
     * @param path path to check.
     * @return <code>true</code> if the given path is an absolute path; otherwise, <code>false</code>.
     */
    private static boolean isAbsolute(String path) {
        return path.startsWith(separator());
    }



    /**
     * Splits a VFS <code>path</code> into an array of names.
     *
     * @param path path.
     * @return path names.
     */
    private static String[] split(String path) {
        return StringTools.split(path,separator(),false);
    }



    /**
     * Applies <code>path</code> components (i.e. ".", "..") and returns a list containing those
     * components.
     *
     * @param e initial list.
     * @param path path.
     * @return element entries, or <code>null</code> if a name is invalid.
     */
    private static List applyComponents(List e, String path) {
        String[] f = split(path);
        for (int i=0; i< f.length; i++) {
            String name = f[i];

            if (!isValidName(name)) {
                return null;
            }

            if (parentDir().equals(name)) {
                if (e.size() > 0) {
                    e.remove(e.size() - 1);
                }
            } else if (!currentDir().equals(name)) {
                e.add(name);
            }
        }
        return e;
    }


    /**
     * Joins a collection of <code>elements</code> using the path separator.
     *
     * @param elements path elements
     * @return path.
     */
    private static String toPath(List elements) {
        StringBuffer path = new StringBuffer(EMPTY);
        int len = elements.size();
        for (int i=0; i<len; i++) {
            path.append(separator());
            path.append(elements.get(i));
        }
        return path.toString();
    }


    private VirtualPathUtils() {}


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x60);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 109); break;
                case 1: decChars[index] = (char) (ch ^ 106); break;
                case 2: decChars[index] = (char) (ch ^ 22); break;
                case 3: decChars[index] = (char) (ch ^ 49); break;
                default: decChars[index] = (char) (ch ^ 96);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }

}
