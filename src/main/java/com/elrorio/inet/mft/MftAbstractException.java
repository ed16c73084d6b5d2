/*
 * Abstract checked base exception with no members; MftCodedException extends it.
 */
package com.elrorio.inet.mft;

public abstract class MftAbstractException extends Exception {
    
}
