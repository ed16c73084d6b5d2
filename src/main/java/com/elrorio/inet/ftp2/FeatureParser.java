/*
 * Sends one fixed command over a CommandChannel, checks the reply with the inherited
 * checkResponse, and keeps the reply lines between its first line and the first line starting with
 * the end marker as the server's features. process must run before getFeatures, because features
 * stays null until a process call gets through the read loop. isValid always returns true, so
 * checkState in process never rejects the call. The command and end-marker strings are built once
 * at class load by xorChars and xorToString.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * FeatureParser
 */
public final class FeatureParser extends FtpCommand
{
    private static final String command = xorToString(xorChars(""));
    private static final String endMarker = xorToString(xorChars(""));


    /**
     * Set only when process finishes its read loop; before that it is null, so getFeatures throws
     * NullPointerException on clone.
     */
    private String[] features;


    /**
     * Returns the features reported by the FTP server.
     */
    public String[] getFeatures()
    {
        // The array is cloned so callers cannot replace elements of the stored list.
        return (String[]) features.clone();
    }

    /**
     * FeatureParser is always valid.
     */
    @Override
    public boolean isValid()
    {
        return true;
    }

    /**
     * Sends the command using the link to the main window provided and
     * collects the lines of the response.
     *
     * @param listener Link to the main window.
     * @throws FtpException if there is a problem performing the command.
     */
    @Override
    public void process(CommandChannel listener) throws FtpException
    {
        Assert.notNull(listener);
        checkState();

        // The reply received here is the one whose lines become features; a reply rejected by
        // checkResponse throws before any parsing and leaves features unchanged.
        listener.send(command);
        String response = listener.receive();
        checkResponse(response);

        BufferedReader r = new BufferedReader(new StringReader(response));
        String line;
        List l = new ArrayList();

        try
        {
            r.readLine();   // skip header line

            // Stops at the end of the reply or at the first line whose lower-cased form starts
            // with endMarker; that line is not kept, and kept lines retain their original case and
            // leading spaces.
            while ( ((line = r.readLine()) != null) &&
                            (!line.toLowerCase().startsWith(endMarker)) )
            {
                l.add(line);
            }
            features = (String[]) l.toArray(new String[l.size()]);
        }
        catch ( Exception ex )
        {
            // Any failure while reading is rethrown as FtpException with the cause attached, and
            // features keeps its earlier value.
            throw new FtpException(ex.getMessage(), ex);
        }
    }


    /**
     * Returns the chars of src; a one-character input is first XORed with the same key xorToString
     * uses for index 4.
     */
    private static char[] xorChars(String src)
    {
        char[] dst = src.toCharArray();
        if ( dst.length == 1 )
        {
            dst[0] ^= 0x0000007D;
        }
        return dst;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, so indexes 0, 5, 10 and
     * so on share the first key, then interns the result.
     */
    private static String xorToString(char[] src)
    {
        char[] src2 = src;
        char[] dst = src2;

        char xorKey = 0;
        for ( int indexS = 0, end = src2.length; end > indexS; indexS++ )
        {
            switch ( indexS % 5 )
            {
                case 0:
                    xorKey = 0x00000030;
                    break;
                case 1:
                    xorKey = 0x00000077;
                    break;
                case 2:
                    xorKey = 0x00000046;
                    break;
                case 3:
                    xorKey = 0x00000063;
                    break;
                default:
                    xorKey = 0x0000007D;
                    break;
            }
            dst[indexS] ^= xorKey;
        }
        return new String(dst).intern();
    }

}
