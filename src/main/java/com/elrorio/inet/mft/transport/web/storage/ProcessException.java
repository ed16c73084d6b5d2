package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class ProcessException extends Exception {

    private final String errorKey;

    /**
     * @param message A message that describes the error
     */
    public ProcessException(String message, String errorKey) {
        super(message);
        this.errorKey = errorKey;
    }

    /**
     * Constructor used when the occurred exception does not provide any reason
     * message
     */
    public ProcessException(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorKey() {
        return errorKey;
    }

    /** Setup errorKey for the given result */
    public void setupResult(ResponseResult result) {
        if (errorKey != null) {
            result.setErrorKey(errorKey);
        }
    }
}
