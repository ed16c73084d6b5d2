/*
 * Wraps a servlet request so that parameter lookups answer from a supplied parameter map instead
 * of the wrapped request, and adds lookups of uploaded files by field name from a supplied file
 * map. Both maps are fixed as read-only views in the constructor. The single-value getters return
 * the first element of the stored array, or null when the name is absent or its array is empty.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Default implementation of MultipartHttpServletRequest.
 */
public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private Map<String, String[]> parameters;
    private Map<String, MultipartFile[]> multipartFiles;

    /**
     * Both maps are wrapped, not copied, so later changes the caller makes to them show through.
     * Writes through this object throw UnsupportedOperationException, and a null map fails here
     * with NullPointerException.
     */
    public DefaultMultipartHttpServletRequest(HttpServletRequest request, Map<String, String[]> parameterMap, Map<String, MultipartFile[]> fileMap) {
        super(request);
        int counter = MultipartException.flowCounter;
        parameters = Collections.unmodifiableMap(parameterMap);
        multipartFiles = Collections.unmodifiableMap(fileMap);
        if (AbstractEvent.flowCounter != 0) {
            counter++;
            MultipartException.flowCounter = counter;
        }
    }

    /**
     * For a stored array {"x","y"} this returns "x".
     */
    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values != null && values.length > 0 ? values[0] : null;
    }

    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    /**
     * Reads only the supplied map, so parameters of the wrapped request that are missing from it
     * are not visible.
     */
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    public Iterator<String> getFieldNames() {
        return multipartFiles.keySet().iterator();
    }

    public MultipartFile getFile(String name) {
        MultipartFile[] files = getFileValues(name);
        return files != null && files.length > 0 ? files[0] : null;
    }

    public MultipartFile[] getFileValues(String name) {
        return multipartFiles.get(name);
    }

    /**
     * Builds a new map from getFieldNames and getFileValues; the file arrays in it are the same
     * instances this request holds.
     */
    public Map<String, MultipartFile[]> getFileMap() {
        int counter = MultipartException.flowCounter;
        Map<String, MultipartFile[]> ret = new HashMap<>();
        for (Iterator iterator = getFieldNames(); iterator.hasNext(); ) {
            String fileName = (String) iterator.next();
            ret.put(fileName, getFileValues(fileName));
            if (counter != 0) {
                AbstractEvent.flowCounter++;
                break;
            }
        }
        return Collections.unmodifiableMap(ret);
    }
}
