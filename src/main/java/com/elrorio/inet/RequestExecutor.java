package com.elrorio.inet;

import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.message.BaseResponse;
import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.MessageException;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Requests the attributes of a path and keeps the results.
 * The date is built from a value in seconds.
 */
public class RequestExecutor implements Validator2 {
    private static final String strings = decode(toChars(""));
    protected String name;
    protected boolean flag;
    protected Long sizeValue;
    protected Integer code;
    protected Date date;
    protected Boolean flagged;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Long getSizeValue() {
        return sizeValue;
    }

    public Integer getCode() {
        return code;
    }

    public Date getDate() {
        return date;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public boolean isValid() {
        return name != null;
    }

    public void validate(ProtocolSession session) throws InetException {
        Assert.isValidState(isValid(), strings);
        reset();

        BaseResponse request = newRequest();
        BaseResponse response = session.execute(request);

        if (!isAnswer(response))
            throw toError(request, response);

        readAttrs(response);
    }

    protected void reset() {
        sizeValue = null;
        code = null;
        date = null;
        flagged = null;
    }

    protected BaseResponse newRequest() {
        return flag ? new PathMessage2(name) : new PlainRequest(name);
    }

    protected boolean isAnswer(BaseResponse response) {
        return response.getClass().equals(Answer.class);
    }

    protected InetException toError(BaseResponse request, BaseResponse response) {
        if (response.getClass().equals(CodeMessage.class)) {
            return ErrorFactory.toResponseException((CodeMessage) response, name);
        }
        return new MessageException(request, response);
    }

    protected void readAttrs(BaseResponse a_attrs) {
        ArchiveFile attrs = ((Answer) a_attrs).getAttrs();

        if (attrs.getHeader().getOne()) {
            sizeValue = new Long(attrs.getTimestamp());
        }

        if (attrs.getHeader().getFour()) {
            int u = attrs.getExtra().getUserPermissions().getValue();
            int g = attrs.getExtra().getGroupPermissions().getValue();
            int o = attrs.getExtra().getOtherPermissions().getValue();
            code = new Integer(u * 100 + g * 10 + o);
            flagged = new Boolean(attrs.getExtra().getFileType() == FileType.DIRECTORY);
        }

        if (attrs.getHeader().getEight()) {
            date = new Date(attrs.getEndOffset() * 1000L);
        }
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 36;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 42; break;
                case 1: mask = 118; break;
                case 2: mask = 81; break;
                case 3: mask = 62; break;
                default: mask = 36; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
