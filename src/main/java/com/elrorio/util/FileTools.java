package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Vector;

/**
 * File and directory helpers.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Creates the directory and its missing parents.
     *
     * @throws IOException if the directory does not exist and cannot be created
     */
    public static void createDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException(directory.getPath());
        }
    }

    public static void createDirectory(String directory) throws IOException {
        createDirectory(new File(directory));
    }

    /**
     * Deletes the file or directory.
     *
     * @param file      the file or directory
     * @param recursive whether a directory is deleted with its content; a symbolic link is deleted as a link
     * @return whether the file no longer exists
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            clearDirectory(file);
        }
        return file.delete() || !file.exists();
    }

    /**
     * Deletes the content of the directory.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file, true);
            }
        }
    }

    /**
     * Reads the last lines of a file.
     *
     * @param path      the file
     * @param lineCount the number of lines
     * @param lineBreak the line break sequence
     * @return the bytes of the last <code>lineCount</code> lines
     * @throws IOException if reading fails
     */
    public static byte[] getTail(String path, int lineCount, byte[] lineBreak) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long length = file.length();
            long start = length;
            int found = 0;
            // a line break that ends the file does not start a line
            long position = length - lineBreak.length;
            if (position >= 0 && matches(file, position, lineBreak)) {
                position--;
            }
            while (position >= 0) {
                if (matches(file, position, lineBreak)) {
                    if (++found == lineCount) {
                        start = position + lineBreak.length;
                        break;
                    }
                }
                position--;
            }
            if (position < 0) {
                start = 0;
            }
            byte[] bytes = new byte[(int) (length - start)];
            file.seek(start);
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }

    /**
     * @return the directory part of the path, up to its last separator, or "" if it has none
     */
    public static String getDirectoryName(String path) {
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return index < 0 ? "" : path.substring(0, index);
    }

    /**
     * @return the path of the file's directory relative to the root, with '/' separators
     */
    public static String getRelativePath(File root, File file) {
        return getRelativePath(root, file, true);
    }

    /**
     * @param root   the root directory
     * @param file   the file
     * @param parent whether the path of the file's parent directory is wanted, rather than the file's own
     * @return the path relative to the root, with '/' separators, "" for the root itself, or <code>null</code>
     *         if the file is not under the root
     */
    public static String getRelativePath(File root, File file, boolean parent) {
        String rootPath = root.getAbsolutePath();
        File target = parent ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile();
        if (target == null) {
            return null;
        }
        String path = target.getPath();
        if (path.equals(rootPath)) {
            return "";
        }
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!path.startsWith(prefix)) {
            return null;
        }
        return path.substring(prefix.length()).replace(File.separatorChar, '/');
    }

    /**
     * @return the paths of all the files under the directory, its subdirectories included
     */
    public static Vector listFiles(File directory) {
        Vector files = new Vector();
        collect(directory, files, false);
        return files;
    }

    /**
     * @return the paths of all the empty directories under the directory
     */
    public static Vector getEmptyDirList(File directory) {
        Vector directories = new Vector();
        collect(directory, directories, true);
        return directories;
    }

    @SuppressWarnings({"unchecked"})
    private static void collect(File directory, Vector result, boolean emptyDirectories) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String[] content = file.list();
                if (emptyDirectories && content != null && content.length == 0) {
                    result.add(file.getPath());
                }
                collect(file, result, emptyDirectories);
            } else if (!emptyDirectories) {
                result.add(file.getPath());
            }
        }
    }

    private static boolean matches(RandomAccessFile file, long position, byte[] bytes) throws IOException {
        file.seek(position);
        for (byte b : bytes) {
            if (file.read() != (b & 0xff)) {
                return false;
            }
        }
        return true;
    }

}
