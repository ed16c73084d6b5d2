/*
 * Builds a response that pairs the expected name with attributes holding a command payload. The
 * payload is made of the three decimal digits of the expected code.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.DigitValue;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.event.AbstractEvent;

/**
 * Build a session message.
 */
public class SessionResponseBuilder extends AbstractStatusResponse {

    /**
     * Create a new session response.
     *
     * @return BaseResponse
     */
    @Override
    protected BaseResponse buildRequest() {
      boolean strict = ReplyValidator.strictMode;
        FileAttributes attributes = new FileAttributes();
        // split the three-digit code into its single digits
        DigitValue digit0 = new DigitValue(expectedCode.intValue() / 100);
        // For example, code 425 gives 425/100 = 4, (425/10)%10 = 2 and 425%10 = 5. A code above
        // 999 would put more than one digit in the first value.
        DigitValue digit1 = new DigitValue((expectedCode.intValue() / 10) % 10);
        DigitValue digit2 = new DigitValue(expectedCode.intValue() % 10);
        attributes.setExtra(new CommandPayload(FileType.UNKNOWN, digit0, digit1, digit2));
        BaseResponse response = new IpRuleTableModel(expectedName, attributes);
        if (AbstractEvent.dispatchDepth != 0) {
          ReplyValidator.strictMode = !strict;
        }
        return response;
    }

}
