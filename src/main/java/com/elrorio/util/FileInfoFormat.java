package com.elrorio.util;

/**
 * Turns a {@link FileInfo} into a line of text and back.
 */
public interface FileInfoFormat {

    String format(FileInfo fileInfo);

    FileInfo parse(String text);

}
