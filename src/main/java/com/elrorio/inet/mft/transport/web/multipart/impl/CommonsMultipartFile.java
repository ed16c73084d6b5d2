/*
 * Adapts a commons-fileupload FileItem to MultipartFile. The size is captured once in the
 * constructor, so getSize and isEmpty keep reporting it after the item's data is gone. getBytes
 * and getInputStream first check that the data can still be read and throw IllegalStateException
 * if it cannot. Null content from the item is turned into an empty array or stream.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

/**
 * Implementation of MultipartFile based on commons-fileupload library.
 */
public class CommonsMultipartFile implements MultipartFile, Serializable {

    private FileItem fileItem;
    /**
     * Size recorded at construction; isAvailable compares against it for items that are neither in
     * memory nor disk-based.
     */
    private long size;

    public static boolean enabled;

    public CommonsMultipartFile(FileItem fileItem) {
        Assert.notNull(fileItem);
        this.fileItem = fileItem;
        size = this.fileItem.getSize();
    }

    /**
     * FilenameUtils.getName drops any leading path with either separator, so a client name
     * "C:\docs\a.txt" becomes "a.txt".
     */
    public String getName() {
        return FilenameUtils.getName(fileItem.getName());
    }

    public String getFieldName() {
        return fileItem.getFieldName();
    }

    public long getSize() {
        return this.size;
    }

    public boolean isEmpty() {
        return getSize() == 0;
    }

    public String getContentType() {
        return fileItem.getContentType();
    }

    public byte[] getBytes() throws IOException {
        assertAvailable();
        byte[] bytesArray = fileItem.get();
        return bytesArray != null ? bytesArray : new byte[0];
    }

    public InputStream getInputStream() throws IOException {
        assertAvailable();
        InputStream stream = fileItem.getInputStream();
        return stream != null ? stream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Afterwards, a disk-based item whose store file was removed fails isAvailable, so reads from
     * it throw.
     */
    public void delete() {
        fileItem.delete();
    }

    /**
     * Checked in order. In-memory content is always readable, a DiskFileItem is readable while its
     * store file exists, and any other item only while its current size still equals the recorded
     * one.
     */
    private boolean isAvailable() {
        if (fileItem.isInMemory()) {
            return true;
        }
        if (fileItem instanceof DiskFileItem) {
            return ((DiskFileItem)fileItem).getStoreLocation().exists();
        }
        return (fileItem.getSize() == this.size);
    }

    private void assertAvailable() {
        if (!isAvailable()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    private static final String errorMessage = (xorDecode(toXorChars("")));

    /**
     * Only a one-character string is altered, by XOR with 57.
     */
    private static char[] toXorChars(String str) {
        char[] src = str.toCharArray();

        if(src.length == 1){
            src[0] = (char) (src[0] ^ 57);
        }

        return src;
    }

    // XOR-decodes an embedded string with a five-entry rotating key
    private static String xorDecode(char[] src) {
        // XORs each character in place with a key chosen by its index modulo 5, so index 4 uses
        // 57, and interns the result.
        for(int i=0, len=src.length; i < len; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 57;
                    break;
            }
            src[i] = (char)(src[i] ^ key);
        }

        return new String(src).intern();
    }
}
