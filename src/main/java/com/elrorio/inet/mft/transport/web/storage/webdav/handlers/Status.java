package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP and WebDAV status lines of the multistatus responses.
 */
final class Status {

    private static final Map<Integer, String> REASONS = new HashMap<Integer, String>();

    static {
        REASONS.put(200, "OK");
        REASONS.put(201, "Created");
        REASONS.put(204, "No Content");
        REASONS.put(207, "Multi-Status");
        REASONS.put(400, "Bad Request");
        REASONS.put(401, "Unauthorized");
        REASONS.put(403, "Forbidden");
        REASONS.put(404, "Not Found");
        REASONS.put(405, "Method Not Allowed");
        REASONS.put(409, "Conflict");
        REASONS.put(412, "Precondition Failed");
        REASONS.put(415, "Unsupported Media Type");
        REASONS.put(423, "Locked");
        REASONS.put(500, "Internal Server Error");
        REASONS.put(501, "Not Implemented");
        REASONS.put(507, "Insufficient Storage");
    }

    private Status() {
    }

    /**
     * The status code with its reason phrase, e.g. "200 OK".
     */
    static String getStatusText(int code) {
        String reason = REASONS.get(code);
        return reason != null ? code + " " + reason : String.valueOf(code);
    }
}
