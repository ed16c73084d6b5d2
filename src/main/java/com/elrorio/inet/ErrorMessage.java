package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_FAILURE: the methods that can continue and whether the last one partly succeeded.
 */
public class ErrorMessage extends Message {
    public static final int TYPE_CODE = 51;

    private final String[] authenticationList;
    private final boolean partialSuccess;

    public static ErrorMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String[] methods = TokenList.readTokens(in);
        boolean partialSuccess = BooleanValue.readBool(in);
        return new ErrorMessage(methods, partialSuccess);
    }

    public ErrorMessage(String[] authenticationList, boolean partialSuccess) {
        super(TYPE_CODE);
        Assert.notNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partialSuccess = partialSuccess;
    }

    public String[] getAuthenticationList() {
        return (String[]) authenticationList.clone();
    }

    public boolean partialSuccess() {
        return partialSuccess;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < authenticationList.length; i++) {
            buffer.append(i == 0 ? "" : ",").append(authenticationList[i]);
        }
        return buffer.append(' ').append(partialSuccess).toString();
    }
}
