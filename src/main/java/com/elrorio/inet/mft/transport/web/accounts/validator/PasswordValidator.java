package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.StringTools;

/**
 * Checks the password a web form gives for an account: it must not be empty.
 */
public class PasswordValidator {

    private static final String ERROR_EMPTY_PASSWORD = "error.password.empty";

    public void validate(AccountMsg msg, ResponseResult result) {
        if (!StringTools.isValidString(msg.getPassword())) {
            result.setErrorKey(ERROR_EMPTY_PASSWORD);
        }
    }
}
