/*
 * An exception type that adds nothing to AbstractProtocolException.
 */
package com.elrorio.inet;

public class BasicHandler extends AbstractProtocolException {
}
