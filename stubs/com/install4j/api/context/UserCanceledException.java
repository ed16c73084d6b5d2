// Stand-in for the install4j runtime's exception for a user who cancels the installer.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
