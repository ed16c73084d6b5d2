package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;

/**
 * The permission change of SFTP version 3: as in versions 1 and 2, but the server
 * answers with a status carrying a message ({@link LocalizedMessage}).
 */
public class AbstractStatusResponse extends ReplyValidator {

    @Override
    protected boolean isSuccess(BaseResponse response) {
        if (response.getClass().equals(LocalizedMessage.class)) {
            return ((LocalizedMessage) response).getCode() == 0;
        }
        return super.isSuccess(response);
    }

    @Override
    protected InetException toException(BaseResponse request, BaseResponse response) {
        if (response.getClass().equals(LocalizedMessage.class)) {
            return ErrorFactory.toResponseException((LocalizedMessage) response, expectedName);
        }
        return super.toException(request, response);
    }
}
