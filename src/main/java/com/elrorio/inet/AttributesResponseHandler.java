/*
 * Builds an attributes request that asks for size, permissions and times, and reads the matching
 * reply into the inherited result fields. newRequest picks one of two message classes depending on
 * the inherited flag. isAnswer accepts a reply only when its class is exactly TimestampedRecord,
 * and only then should readAttrs be called, because it casts without checking. readAttrs fills
 * flagged, sizeValue, code and date from the reply's FileAttributes, and it skips each optional
 * field whose header bit is clear.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.listing.FileType;

import java.util.Date;

public class AttributesResponseHandler extends ErrorResultFactory {

    @Override
    protected BaseResponse newRequest() {
        Flags flags = new Flags();
        flags.setSizeFlag();
        flags.setPermissionsFlag();
        flags.setTimesFlag();

        if (flag) {
            return new FlaggedStringMessage(name, flags);
        } else {
            return new FlaggedString(name, flags);
        }
    }

    @Override
    protected boolean isAnswer(BaseResponse response) {
        // This is exact class equality, so a subclass of TimestampedRecord is not treated as an
        // answer.
        return (response.getClass()).equals(TimestampedRecord.class);
    }

    @Override
    protected void readAttrs(BaseResponse response) {
        TimestampedRecord attrsResponse = (TimestampedRecord) response;
        FileAttributes attributes = (FileAttributes) attrsResponse.getAttrs();
        // flagged is always set, and it is true only when the profile is FileType.DIRECTORY.
        flagged = new Boolean(attributes.getProfile() == FileType.DIRECTORY);

        if (((Flags) attributes.getHeader()).hasTimestamp()) {
            sizeValue = new Long(attributes.getTimestamp());
        }

        if (((Flags) attributes.getHeader()).hasExtra()) {
            int owner = attributes.getExtra().getUserPermissions().getValue();
            int group = attributes.getExtra().getGroupPermissions().getValue();
            int others = attributes.getExtra().getOtherPermissions().getValue();

            // Packs the three permission values into one decimal number: owner 7, group 5 and
            // others 4 give 700 + 50 + 4 = 754. The digits stay separable only while each value is
            // below 10.
            code = new Integer(owner * 100 + group * 10 + others);
        }

        if (((Flags) attributes.getHeader()).hasEndOffset()) {
            // Converts seconds to a Date in milliseconds, and the long literal keeps the
            // multiplication in long arithmetic.
            date = new Date(attributes.getEndOffset() * 1000L);
        }
    }

}
