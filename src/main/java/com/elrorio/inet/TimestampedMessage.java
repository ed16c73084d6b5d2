package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The file time command of {@link TimestampedSerializer}: a path and, when the time is to be set, the new
 * modification time; without a time the command asks for the file's modification time.
 */
public final class TimestampedMessage extends BaseRequest {

    private final String text;
    private final Date date;

    public TimestampedMessage(ServiceContext context, String text, Date date) {
        super(context);
        this.text = text;
        this.date = date;
    }

    public String getText() {
        return text;
    }

    /** The time to set, or null when the command asks for the time. */
    public Date getDate() {
        return date;
    }

    /** The time to set in the command's format, or null when there is none. */
    public String getDateString() {
        if (date == null) {
            return null;
        }
        String format = date.getTime() % 1000L == 0L ? TimestampedEvent.SECONDS_FORMAT : TimestampedEvent.MILLIS_FORMAT;
        return new SimpleDateFormat(format).format(date);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return date == null ? String.valueOf(text) : getDateString() + ' ' + text;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TimestampedMessageHandler) handler).handle(this);
    }
}
