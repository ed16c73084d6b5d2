/*
 * Contract for checking Credentials: returning normally means accepted, and throwing
 * AuthenticationException means refused.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public interface AuthenticationService {
    void authenticate(Credentials credentials) throws AuthenticationException;
}
