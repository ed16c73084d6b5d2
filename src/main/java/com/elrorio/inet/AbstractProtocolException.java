/*
 * Empty abstract checked exception; subclasses get only what Exception provides, and callers can
 * catch all of them through this one type.
 */
package com.elrorio.inet;

public abstract class AbstractProtocolException extends Exception {
}
