package com.elrorio.util;

/**
 * Formats a file as its name alone, as a name listing shows it.
 */
public final class NameFormat implements FileInfoFormat {

    public String format(FileInfo file) {
        Assert.notNull(file);
        return file.getName();
    }

    public FileInfo parse(String name) {
        Assert.notNull(name);
        FileInfo file = new FileInfo();
        file.setName(name);
        return file;
    }

}
