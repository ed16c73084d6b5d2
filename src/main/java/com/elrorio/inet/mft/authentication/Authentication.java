package com.elrorio.inet.mft.authentication;

/**
 * Checks a login and password against a site's own user store; implemented by the site and named in the settings
 * of the custom authentication service.
 */
public interface Authentication {

    boolean perform(String login, String password);
}
