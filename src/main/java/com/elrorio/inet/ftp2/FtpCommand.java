package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

/**
 * FtpCommand
 */
public abstract class FtpCommand
{
    private static final String invalidStateMessage = xorToString(xorChars(""));

    /**
     * Returns <code>true</code> if the conditions that must be met in order to
     * process the command are satisfied, <code>false</code>
     * otherwise.
     */
    public abstract boolean isValid();

    /**
     * Processes the FTP command.
     *
     * @param listener Link to the main window.
     * @throws FtpException if there is a problem with the response.
     */
    public abstract void process(CommandChannel listener) throws FtpException;

    /**
     * Checks the response, throwing an exception if it starts with one of
     * the rejected prefixes.
     *
     * @param response FTP response.
     * @throws FtpException if the response is rejected.
     */
    protected void checkResponse(String response) throws FtpException
    {
        if ( response.startsWith("") ||
                        response.startsWith("") )
        {
            throw new FtpException(response);
        }
    }

    /**
     * Throws an <code>IllegalStateException</code> if the state of the
     * command is not valid - returns immediately otherwise.
     */
    protected void checkState()
    {
        Assert.isValidState(isValid(), invalidStateMessage);
    }

    private static char[] xorChars(String src)
    {
        char[] dst = src.toCharArray();
        if ( dst.length == 1 )
        {
            dst[0] ^= 0x00000077;
        }
        return dst;
    }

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
                    xorKey = 0x00000058;
                    break;
                case 1:
                    xorKey = 0x00000019;
                    break;
                case 2:
                    xorKey = 0x0000005D;
                    break;
                case 3:
                    xorKey = 0x00000001;
                    break;
                default:
                    xorKey = 0x00000077;
                    break;
            }
            dst[indexS] ^= xorKey;
        }
        return new String(dst).intern();
    }

}
