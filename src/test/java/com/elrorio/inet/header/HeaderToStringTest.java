package com.elrorio.inet.header;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeaderToStringTest {

    @Test
    public void longHeaderIsFoldedOnEveryCall() throws Exception {
        Header header = new Header("Subject", "a long subject with many words that runs past the line limit"
                + " and goes on for another line or two so that it has to be folded more than once", "UTF-8");
        String first = header.toString();
        assertEquals(first, header.toString());
    }
}
