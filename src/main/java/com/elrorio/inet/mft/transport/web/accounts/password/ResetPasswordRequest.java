package com.elrorio.inet.mft.transport.web.accounts.password;

/**
 * Holds the shared pass counter that ChangePasswordHandler and ChallengeRepository read and write.
 */
public class ResetPasswordRequest {

    public static int bumpFlag;

    private ResetPasswordRequest() {
    }
}
