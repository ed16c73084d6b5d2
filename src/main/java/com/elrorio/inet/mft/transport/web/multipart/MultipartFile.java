package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstracts view to logical file that is uploaded in multipart request.
 */
public interface MultipartFile {

    /**
     * Returns original filename of this file.
     */
    String getName();

    /**
     * Return field name for this file in original multipart request
     */
    String getFieldName();

    /**
     * Return file size in bytes
     */
    long getSize();

    /**
     * @return true if file is zero bytes long
     */
    boolean isEmpty();

    /**
     * Return content type of original file
     */
    String getContentType();

    /**
     * Return raw bytes this file represents
     *
     * @throws IOException if failed to read file content
     */
    byte[] getBytes() throws IOException;

    /**
     * Returns input stream to raw data this file represents
     *
     * @throws IOException if failed to open stream to raw bytes
     */
    InputStream getInputStream() throws IOException;

    /**
     * Releases all store resources related to this file.
     */
    void delete();
}
