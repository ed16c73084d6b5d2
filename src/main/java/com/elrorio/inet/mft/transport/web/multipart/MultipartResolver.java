package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves multipart requests.
 */
public interface MultipartResolver {

    /**
     * Sets the maximum allowed size (in bytes) before uploads are refused.
     */
    void setMaxUploadSize(long maxUploadSize);

    /**
     * Sets the dir which is used for temporary storing uploaded files.
     */
    void setUploadTempDir(File uploadTempDir);

    /**
     * Checks whether the given request is multipart or not.
     *
     * @param request http servlet request
     * @return true if http request is multipart or false otherwise
     */
    boolean isMultipart(HttpServletRequest request);

    /**
     * Parses uploaded content and returns it as a multipart request.
     *
     * @param request http servlet request
     * @return multi part request
     * @throws MultipartException if multipart resolving failed
     */
    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /**
     * Performs cleanup job after the upload.
     *
     * @param request multipart request
     */
    void cleanupMultipart(MultipartHttpServletRequest request);
}
