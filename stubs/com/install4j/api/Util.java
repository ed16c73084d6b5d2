// Stand-in for the install4j runtime's message helper: the installer host shows these in its own dialogs.
package com.install4j.api;

public class Util {

    public static void showMessage(String message) {
        System.out.println(message);
    }

    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
