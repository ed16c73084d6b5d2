/*
 * Wraps a user-creation request as a message object. Typed getters read named parameters from the
 * inherited requestContext: flags become booleans by presence, quota sizes go from megabytes to
 * bytes, and reset periods go from days to milliseconds. The parameter-name constants are built
 * once at class load by passing each literal through prepare and then decode. accept hands the
 * message to a Handler by double dispatch, and EditUserMsg reuses every getter here by extending
 * this class.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {

    /**
     * Public parameter names, each computed at class load by prepare and then decode; EditUserMsg
     * inherits them along with the getters that read them.
     */
    public static final String PARAM_PASSWORD_CONFIRM = decode(prepare(""));
    public static final String PARAM_ASSIGN_TO_GROUP = decode(prepare(""));
    public static final String PARAM_GROUP = decode(prepare(""));
    public static final String PARAM_EXPIRES_ON_DATE = decode(prepare(""));
    public static final String PARAM_EXPIRATION_DATE = decode(prepare(""));
    public static final String PARAM_ENABLED = decode(prepare(""));

    public static final String PARAM_SECURED = decode(prepare(""));
    public static final String PARAM_ALLOW_PASSWORD_CHANGE = decode(prepare(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = decode(prepare(""));
    public static final String PARAM_USE_PHONE_AUTH = decode(prepare(""));

    public static final String PARAM_PATH = decode(prepare(""));

    public static final String PARAM_UPLOADS_QUOTA = decode(prepare(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = decode(prepare(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = decode(prepare(""));

    public static final String PARAM_DOWNLOADS_QUOTA = decode(prepare(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = decode(prepare(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = decode(prepare(""));

    public static final String PARAM_TRANSFERS_QUOTA = decode(prepare(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = decode(prepare(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = decode(prepare(""));

    /**
     * Multiplier from the megabyte unit of the quota parameters to bytes: 1024 * 1024 = 1048576.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    private static final String NAME = decode(prepare(""));

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public boolean isAssignToGroup() {
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName() {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate() {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    /**
     * Parses the raw text with the caller's DateFormat, so the accepted layout and time zone come
     * from that object; text that cannot be parsed from its start raises ParseException rather
     * than giving a default.
     */
    public Date getExpirationDate(DateFormat dateFormat) throws ParseException {
        return dateFormat.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
    }

    public boolean isEnabled() {
        return getBooleanParameter(PARAM_ENABLED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isAllowedPasswordChange() {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

    public boolean isEnabledEmailFileTransfer() {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public boolean isUsePhoneAuthentication() {
        return getBooleanParameter(PARAM_USE_PHONE_AUTH);
    }

    public String getRootPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isUploadsQuotaEnabled() {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes() {
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod() {
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }

    public boolean isDownloadsQuotaEnabled() {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes() {
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod() {
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    public boolean isTransfersQuotaEnabled() {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes() {
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod() {
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }

    /**
     * Converts a megabyte count to bytes, so 5 becomes 5 * 1048576 = 5242880, while a missing or
     * non-numeric value becomes -1 * 1048576 = -1048576. Counts above Long.MAX_VALUE / 1048576
     * wrap around, since long multiplication is not checked.
     */
    private long getBytesParameter(String parameterName) {
        return getLongParameter(parameterName) * BYTES_PER_MB;
    }

    // days to milliseconds
    private long getPeriodParameter(String parameterName) {
        // Multiplies by 24 * 60 * 60 * 1000 = 86400000, so 7 becomes 604800000 and the -1 fallback
        // becomes -86400000.
        return getLongParameter(parameterName) * 86400000L;
    }

    /**
     * A flag counts as set whenever the parameter is present, whatever its value, so even an empty
     * or "false" value returns true; only absence returns false.
     */
    private boolean getBooleanParameter(String parameterName) {
        return requestContext.getParameter(parameterName) != null;
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so a
     * missing parameter and a malformed one both yield -1.
     */
    private long getLongParameter(String parameterName) {
        try {
            return Long.parseLong(requestContext.getParameter(parameterName));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Double dispatch: the handler must implement AddUserMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] prepare(String value) {
        // A one-character literal gets an extra XOR before decode runs, while longer or empty
        // literals pass through unchanged; toCharArray gives a fresh array, which decode then
        // overwrites in place.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, so the key sequence
     * repeats every five characters, then returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callback type that accept casts to; whatever receives this message implements it.
     */
    public static interface Handler extends EventHandler {
        public void handle(AddUserMsg msg);
    }
}
