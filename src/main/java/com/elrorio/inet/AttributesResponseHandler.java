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

        if (useMessageRequest) {
            return new FlaggedStringMessage(path, flags);
        } else {
            return new FlaggedString(path, flags);
        }
    }

    @Override
    protected boolean isAnswer(BaseResponse response) {
        return (response.getClass()).equals(AttrsResponse.class);
    }

    @Override
    protected void readAttrs(BaseResponse response) {
        AttrsResponse attrsResponse = (AttrsResponse) response;
        FileAttributes attributes = (FileAttributes) attrsResponse.getAttrs();
        directory = new Boolean(attributes.getProfile() == FileType.DIRECTORY);

        if (attributes.getFlags().hasSize()) {
            size = new Long(attributes.getSize());
        }

        if (attributes.getFlags().hasPermissions()) {
            int owner = attributes.getPermissions().getOwner().getValue();
            int group = attributes.getPermissions().getGroup().getValue();
            int others = attributes.getPermissions().getOthers().getValue();

            permissions = new Integer(owner * 100 + group * 10 + others);
        }

        if (attributes.getFlags().hasModificationTime()) {
            modificationDate = new Date(attributes.getModificationTime() * 1000L);
        }
    }

}
