package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimeMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String BODY_SEPARATOR = unscramble(scramble(""));
    protected static final String CHARSET = unscramble(scramble(""));

    protected String[] splitMessageData(MimeMessage message) throws Exception {
        return splitMessageData(StringTools.decode(message.toBytes(), CHARSET));
    }

    protected String[] splitMessageData(String message) throws Exception {
        int index = message.indexOf(BODY_SEPARATOR);
        String headers = (index > 0) ? message.substring(0, index) : null;
        String body = (index > 0) ? message.substring(index + BODY_SEPARATOR.length()) : message;

        return new String[]{headers, body};
    }
    private static char[] scramble(String val) {
        char[] data = val.toCharArray();
        if (data.length == 1) data[0] ^= 'h';
        return data;
    }

    // Restores a string constant stored in XOR-scrambled form.
    private static String unscramble(char[] data) {
        for (int i = 0, len = data.length; i < len; i++)  data[i] ^= (char) (i % 5 == 0 ? '\u0004' : i % 5 == 1 ? '?' : i % 5 == 2 ? 'k' : i % 5 == 3 ? '!' : 'h');
        return new String(data).intern();
    }
}
