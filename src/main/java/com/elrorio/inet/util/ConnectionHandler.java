package com.elrorio.inet.util;

/**
 * Handles the connection of one accepted socket; a HandlerFactory creates
 * one for each socket it is given.
 * <p>
 * 
 * @see HandlerFactory
 */
public interface ConnectionHandler {
}
