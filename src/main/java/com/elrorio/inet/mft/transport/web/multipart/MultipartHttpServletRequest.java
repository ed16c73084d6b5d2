package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends {@link HttpServletRequest} interface to provide access to request files.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    /**
     * Returns an iterator of field names which this request contains files for.
     */
    Iterator<String> getFieldNames();

    /**
     * Returns first file which this request contains for the specified field name.
     * It returns null if no such a file. The logical file is encapsulated with {@link MultipartFile} object.
     *
     * @param name field name
     * @return first file for this field name
     */
    MultipartFile getFile(String name);

    /**
     * Returns all files which this request contains for the specified field name.
     * If there is no such a file, the method returns null.
     *
     * @param name field name
     * @return all files for this field name
     */
    MultipartFile[] getFileValues(String name);

    /**
     * Returns all files that have been present in this multipart request.
     *
     * @return map of files where key is based on field name and value is array of uploaded files
     */
    Map<String, MultipartFile[]> getFileMap();
}
