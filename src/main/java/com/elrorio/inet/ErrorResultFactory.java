package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;

/**
 * The attribute request of SFTP version 3: as in versions 1 and 2, but the server's
 * failure is a status with a message ({@link LocalizedMessage}).
 */
public class ErrorResultFactory extends RequestExecutor {

    @Override
    protected InetException toError(BaseResponse request, BaseResponse response) {
        if (response.getClass().equals(LocalizedMessage.class)) {
            return ErrorFactory.toResponseException((LocalizedMessage) response, name);
        }
        return super.toError(request, response);
    }
}
