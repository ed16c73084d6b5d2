package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.MessageException;

/**
 * {@link NamedResponder} that builds {@link LocalizedMessage} failures with {@link ErrorFactory}.
 */
public class ExceptionResultFactory extends NamedResponder {

    @Override
    protected InetException createFailure(BaseResponse e, BaseResponse message) {
        if (message.getClass().equals(LocalizedMessage.class)) {
            LocalizedMessage m = (LocalizedMessage) message;
            return ErrorFactory.toResponseException(m, m.getMessage());
        }
        return new MessageException(e, message);
    }
}
