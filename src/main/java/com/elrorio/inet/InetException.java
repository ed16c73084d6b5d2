/*
 * Checked exception base. Its only constructor is protected, so only subclasses and code in this
 * package can create one.
 */
package com.elrorio.inet;

public class InetException extends Exception {

    protected InetException() {
    }
}
