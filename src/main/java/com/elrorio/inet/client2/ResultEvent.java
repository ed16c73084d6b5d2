package com.elrorio.inet.client2;

import com.elrorio.inet.MimeMessage;

import java.util.EventObject;

public class ResultEvent extends EventObject
{
    private MimeMessage message = null;

    /**
     * Creates a new ResultEvent object.
     *
     * @param source the event source
     * @param mimeMessage MimeMessage
     */
    public ResultEvent(Object source, MimeMessage mimeMessage)
    {
        super(source);
        this.message = mimeMessage;
    }

    /**
     * Returns the MimeMessage.
     *
     * @return MimeMessage
     */
    public MimeMessage getMessage()
    {
        return message;
    }
}
