/*
 * Checks a protocol session by sending a request built from an expected name and numeric code,
 * then requiring a CodeMessage reply with code 0. Both setters must be called before validate,
 * because validate asserts isValid first. buildRequest splits the code into decimal digits, packs
 * them into a CommandPayload on an ArchiveFile, and wraps that together with the name in an
 * IpRuleTableModel that session.execute sends. A failed reply is turned into an InetException: an
 * error derived from the response if it is a CodeMessage, otherwise a MessageException that holds
 * both the request and the reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.DigitValue;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.MessageException;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class ReplyValidator implements Validator2 {
    /**
     * Message passed to the state assertion when the name or the code is unset.
     */
    private static final String stateMessage = xorDecode(toXorChars(""));
    protected String expectedName;
    /**
     * Boxed so that null can mark an unset code for isValid.
     */
    protected Integer expectedCode;
    public static boolean strictMode = false;

    public ReplyValidator() {
    }

    public String getExpectedName() {
        return expectedName;
    }

    public void setExpectedName(String name) {
        Assert.isValidString(name);
        this.expectedName = name;
    }

    public int getExpectedCode() {
        // Unboxes the stored code, so the result is meaningful only after setExpectedCode.
        return expectedCode;
    }

    public void setExpectedCode(int code) {
        expectedCode = new Integer(code);
    }

    public boolean isValid() {
        return expectedName != null && expectedCode != null;
    }

    public void validate(ProtocolSession session) throws InetException {
        // Fails before any request is sent if either the name or the code is unset.
        Assert.isValidState(isValid(), stateMessage);
        BaseResponse request = buildRequest();
        BaseResponse response = session.execute(request);
        if (!isSuccess(response)) {
            throw toException(request, response);
        }
    }

    // Splits the expected code into its hundreds, tens and units digits.
    protected BaseResponse buildRequest() {
        boolean strict = strictMode;
        ArchiveFile arg = new ArchiveFile();
        // For code 425 the digits are 4, 2 and 5; a code above 999 gives a hundreds value above 9,
        // so 1425 gives 14, 2 and 5.
        DigitValue hundreds = new DigitValue(expectedCode / 100);
        DigitValue tens = new DigitValue(expectedCode / 10 % 10);
        DigitValue units = new DigitValue(expectedCode % 10);
        arg.setExtra(new CommandPayload(FileType.UNKNOWN, hundreds, tens, units));

        BaseResponse request = new IpRuleTableModel(expectedName, arg);
        // When strictMode is set, each request built increments the static
        // AbstractEvent.dispatchDepth counter.
        if (strict) {
            int depth = AbstractEvent.dispatchDepth;
            ++depth;
            AbstractEvent.dispatchDepth = depth;
        }

        return request;
    }

    protected boolean isSuccess(BaseResponse response) {
        // Success needs an exact class match: a subclass of CodeMessage does not count, even with
        // code 0.
        return response.getClass().equals(CodeMessage.class) && ((CodeMessage) response).getCode() == 0;
    }

    protected InetException toException(BaseResponse request, BaseResponse response) {
        // A reply of any other class, or of a CodeMessage subclass, produces a MessageException.
        return response.getClass().equals(CodeMessage.class) ? ErrorFactory.toResponseException((CodeMessage) response, expectedName) : new MessageException(request, response);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 74;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String xorDecode(char[] value) {
        int length = value.length;

        for (int i = 0; i < length; i++) {
            int key = switch (i % 5) {
                case 0 -> 49;
                case 1 -> 17;
                case 2 -> 58;
                case 3 -> 34;
                default -> 74;
            };

            // Each char is XORed in place with the key for its index mod 5.
            value[i] = (char) (value[i] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
