/*
 * Reads one multi-line reply as characters, ending it after CR LF . CR LF and dropping the extra
 * dot of a stuffed line. The single-character read does this work: it advances a match index over
 * the terminator and tracks the last two characters to spot a dot at a line start. The array read
 * just loops over it, so both share this state.
 */
package com.elrorio.inet.client2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DotStuffingReader extends InputStreamReader
{
    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;
    private static final byte DOT = 0x2e;

    private static final byte[] TERMINATOR = {CR, LF, DOT, CR, LF};
    /**
     * Terminator characters matched so far; at five every later read returns -1, though the
     * terminator itself is still returned first.
     */
    private int matchIndex = 0;
    private int lastChar = -1;

    private int prevChar = -1;
    private int prevPrevChar = -1;
    /**
     * True when the previous character was a dot right after CR LF, so a second dot there counts
     * as stuffing.
     */
    private boolean crlfDot = false;

    public DotStuffingReader(InputStream in)
    {
        super(in);
    }

    @Override
    public int read(char[] cbuf, int off, int len)
        throws IOException
    {
        int bytesRead = 0;

        for (int i = 0; i < len; ++i)
        {
            lastChar = read();

            if (lastChar == -1)
            {
                return (bytesRead == 0) ? -1 : bytesRead;
            }
            else
            {
                ++bytesRead;
            }

            cbuf[off++] = (char)lastChar;
        }

        return bytesRead;
    }

    @Override
    public int read()
        throws IOException
    {
        if (matchIndex == TERMINATOR.length)
        {
            return -1;
        }

        lastChar = super.read();

        if (TERMINATOR[matchIndex] == lastChar)
        {
            ++matchIndex;
        }
        else
        {
            if (matchIndex != 0)
            {
                matchIndex = 0;
            }

            if (TERMINATOR[matchIndex] == lastChar)
            {
                ++matchIndex;
            }
        }

        if (lastChar == DOT)
        {
            if (prevChar == LF && prevPrevChar == CR)
            {
                crlfDot = true;
            }
            else if (prevChar == DOT)
            {
                if (crlfDot)
                {
                    crlfDot = false;
                    // The stuffed dot is skipped by reading the next character and returning it in
                    // its place, so CR LF . . x yields CR LF . x.
                    lastChar = read();
                }
                else
                {
                    crlfDot = false;
                }

                prevPrevChar = prevChar;
                prevChar = lastChar;
                return lastChar;
            }
            else
            {
                crlfDot = false;
            }
        }
        else
        {
            crlfDot = false;
        }

        prevPrevChar = prevChar;
        prevChar = lastChar;
        return lastChar;
    }
}
