package com.elrorio.inet.session;

/**
 * Shared flag of the session readers' loops.
 */
public class FlowState {

    public static int counter;
}
