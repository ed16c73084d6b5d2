/*
 * Reports the state of an upload as JavaScript function calls, reading it from an
 * UploadProgressToken in the request context. prepareWriter picks a branch by token state: missing
 * token, pending with unknown size, uploading, copying or complete. Each branch writes a call
 * whose arguments are a percentage plus localized progress and time texts, which the helpers build
 * from byte counts, speed and times. On completion, the token is removed from the context after
 * the final calls are written. Message keys, function names and the time pattern come from a
 * static table of decoded strings.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.SizeFormat;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadProgressView extends JavaScriptView {

    private final SizeFormat sizeFormat = new SizeFormat();

    /**
     * Reading progressStrings here is legal even though the array is declared below: static fields
     * are set when the class loads, before any instance field, so timeFormat always sees the
     * filled array.
     */
    private final MessageFormat timeFormat = new MessageFormat(progressStrings[3]);

    /**
     * Speeds are multiplied by this before formatting, so a token speed of 1000 is shown as
     * 1024.0.
     */
    private static final double SPEED_FACTOR = 1.024;

    /**
     * Use by index: 0 copy-progress function, 1 copy message key, 2 speed key, 3 time pattern, 4
     * and 5 upload keys without and with a known total, 6 pending function, 7 and 8 time keys
     * without and with remaining time, 9 complete function, 10 error function, 11 error message
     * key, 12 upload-progress function.
     */
    private static final String[] progressStrings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        int flag = AbstractView.flowFlag;
        RequestContext context = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(context);

        // A missing token is reported to the client through onError rather than by an exception.
        if (token == null) {
            onError(writer, context);
            return;
        }

        // Pending is reported only when the size is also indeterminate; a pending token with a
        // known size goes on to the later checks.
        if (token.isPending() && token.isIndeterminate()) {
            onUploadPending(writer);
            if (flag == 0) {
                return;
            }
        }

        if (token.isUploading()) {
            onUploadProgress(writer, context, token);
            if (flag == 0) {
                return;
            }
        }

        if (token.isCopying()) {
            onCopyProgress(writer, context, token);
            if (flag == 0) {
                return;
            }
        }

        // Completion first writes the last copy progress and then the completion call, so the
        // client gets the final figures before the end signal.
        if (token.isComplete()) {
            onCopyProgress(writer, context, token);
            onComplete(writer, context);
            if (flag == 0) {
                return;
            }
        }
        // With flowFlag zero, this is reached only by a token that matched none of the tested
        // states.
        throw new IllegalStateException();
    }

    private void onUploadPending(JavaScriptWriter writer) {
        writer.writeFunction(progressStrings[6]);
    }

    private void onComplete(JavaScriptWriter writer, RequestContext context) {
        writer.writeFunction(progressStrings[9]);
        // The token leaves the request context only after the completion call has been written.
        UploadProgressToken.removeToken(context);
    }

    private void onError(JavaScriptWriter writer, RequestContext context) {
        writer.writeFunction(progressStrings[10], context.getMessage(progressStrings[11]));
    }

    private void onUploadProgress(JavaScriptWriter writer, RequestContext context, UploadProgressToken token) {
        writer.writeFunction(progressStrings[12],
                Integer.valueOf(token.getProgressPercent()),
                getUploadProgressMessage(token, context),
                getTimeMessage(token, context));
    }

    private void onCopyProgress(JavaScriptWriter writer, RequestContext context, UploadProgressToken token) {
        writer.writeFunction(progressStrings[0],
                Integer.valueOf(token.getProgressPercent()),
                getCopyProgressMessage(token, context),
                getTimeMessage(token, context));
    }

    private String getUploadProgressMessage(UploadProgressToken token, RequestContext context) {
        long bytesRead = token.getBytesRead();
        long bytesTotal = token.getBytesTotal();

        // -1 marks an unknown total size; the message then carries only bytes read and speed,
        // without total or percentage.
        if (bytesTotal == -1) {
            return context.getMessage(progressStrings[4],
                    formatSize(bytesRead),
                    getSpeedMessage(token, context));
        }
        return context.getMessage(progressStrings[5],
                formatSize(bytesRead),
                formatSize(bytesTotal),
                Double.valueOf(token.getProgress()),
                getSpeedMessage(token, context));
    }

    private String getCopyProgressMessage(UploadProgressToken token, RequestContext context) {
        // Unlike the upload message, this one always includes the file name and the total size.
        return context.getMessage(progressStrings[1],
                token.getFilename(),
                formatSize(token.getBytesRead()),
                formatSize(token.getBytesTotal()),
                Double.valueOf(token.getProgress()),
                getSpeedMessage(token, context));
    }

    private String getSpeedMessage(UploadProgressToken token, RequestContext context) {
        return context.getMessage(progressStrings[2],
                Double.valueOf(token.getSpeed() * SPEED_FACTOR));
    }

    private String getTimeMessage(UploadProgressToken token, RequestContext context) {
        long elapsedTime = token.getElapsedTime();
        long remainingTime = token.getRemainingTime();

        // -1 marks an unknown remaining time, so only the elapsed time is shown.
        if (remainingTime == -1) {
            return context.getMessage(progressStrings[7], formatTime(elapsedTime));
        } else {
            return context.getMessage(progressStrings[8],
                    formatTime(elapsedTime),
                    formatTime(remainingTime));
        }
    }

    private String formatSize(long value) {
        // The long is boxed because SizeFormat.format takes an object.
        return sizeFormat.format(Long.valueOf(value));
    }

    private String formatTime(long value) {
        // Splits milliseconds into hours, minutes and seconds: 3,723,000 ms gives 1, 2, 3. Hours
        // wrap at 24, so 90,000,000 ms (25 h) gives 1 hour.
        int hours = (int)(value / ( 60 * 60 * 1000 ) % 24);
        int minutes = (int)(value / 60 / 1000 % 60);
        int seconds = (int)(value / 1000 % 60);
        return timeFormat.format(new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) });
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character input is XORed, with 0x59; other input reaches decodeString
            // unchanged.
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char c = result[i];
            int k;
            // Index 8 gives 8 % 5 = 3, so that char is XORed with 27.
            switch (i % 5)
            {
                case 0:
                    k = 39;
                    break;

                case 1:
                    k = 87;
                    break;

                case 2:
                    k = 77;
                    break;

                case 3:
                    k = 27;
                    break;

                default:
                    k = 89;
                    break;
            }
            result[i] = (char)(c ^ k);
        }
        return new String(result).intern();
    }

}
