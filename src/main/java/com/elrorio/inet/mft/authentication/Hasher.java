package com.elrorio.inet.mft.authentication;

/**
 * Turns a password into the form the external user store keeps it in. Implemented by the site and named in the
 * settings of the database and LDAP authentication services.
 */
public interface Hasher {

    String createHash(String login, String password);
}
