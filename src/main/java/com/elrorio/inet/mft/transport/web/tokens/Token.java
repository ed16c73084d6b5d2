/*
 * Empty marker interface that the token classes here implement, so they share one type.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public interface Token {
}
