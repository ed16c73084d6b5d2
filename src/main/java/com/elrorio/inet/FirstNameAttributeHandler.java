package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

/**
 * The path request of SFTP version 4: the request and its failure status are those of
 * version 3 ({@link ExceptionResultFactory}); the names come in the version 4 form.
 */
public class FirstNameAttributeHandler extends ExceptionResultFactory {

    @Override
    protected boolean hasNames(BaseResponse message) {
        return message.getClass().equals(ArrayResultReader.class)
                && ((NameListMessage) message).getNames().length > 0;
    }
}
