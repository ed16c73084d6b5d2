/*
 * Four integer response code constants, numbered one to four.
 */
package com.elrorio.inet;

/**
 * Response codes.
 */

public interface Codes {

    int CODE_1 = 1;

    int CODE_2 = 2;

    int CODE_3 = 3;

    int CODE_4 = 4;
}
