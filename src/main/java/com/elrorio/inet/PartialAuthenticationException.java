package com.elrorio.inet;

import com.elrorio.util.Assert;

public class PartialAuthenticationException extends ConnectionException2 {

    private String[] authenticationList;

    private boolean partialSuccess;

    public PartialAuthenticationException(ErrorMessage error) {
        super();
        Assert.notNull(error);
        authenticationList = error.getAuthenticationList();
        partialSuccess = error.partialSuccess();
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }
}
