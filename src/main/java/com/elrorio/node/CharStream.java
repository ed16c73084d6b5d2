/*
 * Reads characters from a Reader into a circular buffer and records a line and column for each
 * buffered char, so a tokenizer can mark a token with beginToken, pull chars with readChar, push
 * them back with backup, and fetch the text with getImage and positions with getStart* and
 * getEnd*. When pos reaches filled, fillBuffer makes room before reading. It either wraps to the
 * front of the buffer or grows it by 2048 through expandBuffer, and in both cases the chars from
 * tokenStart to pos stay readable.
 */
package com.elrorio.node;

import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CharStream
{

    public static final boolean traceEnabled = false;
    /**
     * Current capacity of buffer, bufLines and bufColumns; starts at the constructor's size and
     * grows by 2048 in expandBuffer.
     */
    int bufferSize;
    /**
     * Index up to which fillBuffer may read; after a wrap it is set to tokenStart so new input
     * cannot overwrite the current token.
     */
    int readLimit;
    /**
     * Buffer index of the current token's first char; it is -1 inside beginToken so that
     * fillBuffer may wrap freely.
     */
    int tokenStart;
    /**
     * Index of the last char read; it starts at -1 so the first readChar lands on slot 0.
     */
    public int pos;
    protected int bufLines[];
    protected int bufColumns[];
    protected int column = 0;
    protected int line = 1;
    /**
     * Set after a carriage return; a line feed that follows counts as the same line break, so \r\n
     * advances line only once.
     */
    protected boolean afterCarriageReturn = false;
    protected boolean atNewline = false;
    protected Reader reader;
    protected char buffer[];
    protected int filled;
    /**
     * Number of chars pushed back by backup that readChar still has to replay.
     */
    protected int backup;

    /**
     * Grows all three arrays by 2048 and moves the token to index 0. With flag true the token
     * wraps past the end, so the tail from tokenStart is copied first and then slots from 0. For
     * example, with bufferSize 4096, tokenStart 4000 and pos 50, pos and filled become 146. With
     * flag false only the tail is copied and pos shifts down by tokenStart. Copy failures are
     * rethrown as Error.
     */
    protected void expandBuffer(boolean flag)
    {
        int flag1 = Node.checkFlag;
        char ac[] = new char[bufferSize + 2048];
        int ai[] = new int[bufferSize + 2048];
        int ai1[] = new int[bufferSize + 2048];
        copy:
        try
        {
            if(flag)
            {
                System.arraycopy(buffer, tokenStart, ac, 0, bufferSize - tokenStart);
                System.arraycopy(buffer, 0, ac, bufferSize - tokenStart, pos);
                buffer = ac;
                System.arraycopy(bufLines, tokenStart, ai, 0, bufferSize - tokenStart);
                System.arraycopy(bufLines, 0, ai, bufferSize - tokenStart, pos);
                bufLines = ai;
                System.arraycopy(bufColumns, tokenStart, ai1, 0, bufferSize - tokenStart);
                System.arraycopy(bufColumns, 0, ai1, bufferSize - tokenStart, pos);
                bufColumns = ai1;
                filled = pos += bufferSize - tokenStart;
                if(flag1 == 0)
                    break copy;
                AbstractEvent.dispatchDepth++;
            }
            System.arraycopy(buffer, tokenStart, ac, 0, bufferSize - tokenStart);
            buffer = ac;
            System.arraycopy(bufLines, tokenStart, ai, 0, bufferSize - tokenStart);
            bufLines = ai;
            System.arraycopy(bufColumns, tokenStart, ai1, 0, bufferSize - tokenStart);
            bufColumns = ai1;
            filled = pos -= tokenStart;
        }
        catch(Throwable throwable)
        {
            throw new Error(throwable.getMessage());
        }
        // After growing, the whole new buffer is readable again and the token starts at 0.
        bufferSize += 2048;
        readLimit = bufferSize;
        tokenStart = 0;
    }

    /**
     * Called by readChar once pos reaches filled. At the buffer end it wraps to 0 if the token
     * started after slot 2048 or no token is open, and otherwise grows. Once wrapped, it reads to
     * the end again if the token lies behind readLimit. It grows if fewer than 2048 slots remain
     * before tokenStart, and else reads up to tokenStart.
     */
    protected void fillBuffer()
        throws IOException
    {
        int flag = Node.checkFlag;
        fill:
        if(filled == readLimit)
        {
            if(readLimit == bufferSize)
            {
                if(tokenStart > 2048)
                {
                    // The slots before tokenStart are no longer needed, so the next fill may use
                    // them up to the token's first char.
                    filled = pos = 0;
                    readLimit = tokenStart;
                    if(flag == 0)
                        break fill;
                }
                if(tokenStart < 0)
                {
                    filled = pos = 0;
                    if(flag == 0)
                        break fill;
                }
                expandBuffer(false);
                if(flag == 0)
                    break fill;
            }
            if(readLimit > tokenStart)
            {
                readLimit = bufferSize;
                if(flag == 0)
                    break fill;
            }
            if(tokenStart - readLimit < 2048)
            {
                expandBuffer(true);
                if(flag != 0)
                    readLimit = tokenStart;
            } else
            {
                readLimit = tokenStart;
            }
        }
        try
        {
            int i;
            // End of input closes the reader and surfaces to the tokenizer as an IOException from
            // readChar.
            if((i = reader.read(buffer, filled, readLimit - filled)) == -1)
            {
                reader.close();
                throw new IOException();
            }
            filled += i;
        }
        catch(IOException ioexception)
        {
            // Undoes readChar's increment so pos points at the last char actually read; backup(0)
            // turns a pos of -1 into the last buffer slot.
            pos--;
            backup(0);
            // Inside beginToken, the token start becomes that last char so getImage and getStart*
            // still get a valid index.
            if(tokenStart == -1)
                tokenStart = pos;
            throw ioexception;
        }
    }

    /**
     * tokenStart stays -1 during the read so fillBuffer may reuse the whole buffer; the char just
     * read then becomes the token's first.
     */
    public char beginToken()
        throws IOException
    {
        tokenStart = -1;
        char c = readChar();
        tokenStart = pos;
        return c;
    }

    /**
     * Increments column before recording it and applies any line break pending from the previous
     * char. A tab moves to the next multiple of 8: at line start column goes from 0 to 1, back to
     * 0, then up by 8 to 8, so the next char is at 9.
     */
    protected void updateLineColumn(char c)
    {
        int flag = Node.checkFlag;
        column++;
        lineUpdate:
        {
            if(atNewline)
            {
                atNewline = false;
                column = 1;
                line++;
                if(flag == 0)
                    break lineUpdate;
            }
            if(afterCarriageReturn)
            {
                afterCarriageReturn = false;
                // A line feed right after a carriage return adds no second line; it only sets
                // atNewline for the next char.
                if(c == '\n')
                {
                    atNewline = true;
                    if(flag == 0)
                        break lineUpdate;
                }
                column = 1;
                line++;
            }
        }
        switch(c)
        {
        case 10: // '\n'
            atNewline = true;
            if(flag != 0)
            {
                column--;
                column += 8 - (column & 7);
            }
            break;

        case 13: // '\r'
            afterCarriageReturn = true;
            if(flag != 0)
            {
                atNewline = true;
                column--;
                column += 8 - (column & 7);
            }
            break;

        case 9: // '\t'
            column--;
            column += 8 - (column & 7);
            break;
        }
        bufLines[pos] = line;
        bufColumns[pos] = column;
    }

    public char readChar()
        throws IOException
    {
        // Pushed-back chars are replayed from the buffer with wrap at the end; their line and
        // column were stored on the first read and are not recomputed.
        if(backup > 0)
        {
            backup--;
            if(++pos == bufferSize)
                pos = 0;
            return buffer[pos];
        }
        // pos is not wrapped here, because fillBuffer resets it to 0 when it wraps the buffer.
        if(++pos >= filled)
            fillBuffer();
        char c = buffer[pos];
        updateLineColumn(c);
        return c;
    }

    /**
     * getEnd* and getCurrent* both report the position of the last char returned by readChar.
     */
    public int getEndColumn()
    {
        return bufColumns[pos];
    }

    public int getEndLine()
    {
        return bufLines[pos];
    }

    public int getCurrentColumn()
    {
        return bufColumns[pos];
    }

    public int getCurrentLine()
    {
        return bufLines[pos];
    }

    public int getStartColumn()
    {
        return bufColumns[tokenStart];
    }

    public int getStartLine()
    {
        return bufLines[tokenStart];
    }

    /**
     * Moves pos back i slots, wrapping below 0 to the end; the replayed chars are read straight
     * from the buffer, so they must still be held there.
     */
    public void backup(int i)
    {
        backup += i;
        if((pos -= i) < 0)
            pos += bufferSize;
    }

    /**
     * Arguments are the reader, the line and column of the first char, and the buffer size; column
     * is stored one lower because updateLineColumn increments before recording.
     */
    public CharStream(Reader reader1, int i, int j, int k)
    {
        pos = -1;
        filled = 0;
        backup = 0;
        reader = reader1;
        line = i;
        column = j - 1;
        bufferSize = k;
        readLimit = k;
        buffer = new char[k];
        bufLines = new int[k];
        bufColumns = new int[k];
    }

    public CharStream(Reader reader1, int i, int j)
    {
        this(reader1, i, j, 4096);
    }

    public CharStream(Reader reader1)
    {
        this(reader1, 1, 1, 4096);
    }

    /**
     * Resets all reading state for a new reader; the arrays are reallocated only when they are
     * null or k differs from the current buffer length.
     */
    public void reInit(Reader reader1, int i, int j, int k)
    {
        reader = reader1;
        line = i;
        column = j - 1;
        if(buffer == null || k != buffer.length)
        {
            bufferSize = k;
            readLimit = k;
            buffer = new char[k];
            bufLines = new int[k];
            bufColumns = new int[k];
        }
        afterCarriageReturn = false;
        atNewline = false;
        filled = 0;
        backup = 0;
        tokenStart = 0;
        pos = -1;
    }

    public void reInit(Reader reader1, int i, int j)
    {
        reInit(reader1, i, j, 4096);
    }

    public void reInit(Reader reader1)
    {
        reInit(reader1, 1, 1, 4096);
    }

    /**
     * Wraps the stream in an InputStreamReader with the platform default charset; the size
     * argument k is not passed on and 4096 is used.
     */
    public CharStream(InputStream inputstream, int i, int j, int k)
    {
        this(((Reader) (new InputStreamReader(inputstream))), i, j, 4096);
    }

    public CharStream(InputStream inputstream, int i, int j)
    {
        this(inputstream, i, j, 4096);
    }

    public CharStream(InputStream inputstream)
    {
        this(inputstream, 1, 1, 4096);
    }

    public void reInit(InputStream inputstream, int i, int j, int k)
    {
        reInit(((Reader) (new InputStreamReader(inputstream))), i, j, 4096);
    }

    public void reInit(InputStream inputstream)
    {
        reInit(inputstream, 1, 1, 4096);
    }

    public void reInit(InputStream inputstream, int i, int j)
    {
        reInit(inputstream, i, j, 4096);
    }

    /**
     * Returns the token text from tokenStart to pos inclusive. For a wrapped token, such as
     * bufferSize 4096, tokenStart 4094 and pos 1, slots 4094 and 4095 are joined with slots 0 and
     * 1 into four chars.
     */
    public String getImage()
    {
        if(pos >= tokenStart)
            return new String(buffer, tokenStart, pos - tokenStart + 1);
        else
            return new String(buffer, tokenStart, bufferSize - tokenStart) + new String(buffer, 0, pos + 1);
    }

    /**
     * Returns the last i chars up to pos. If they wrap, for example pos 1 and i 4, two come from
     * the last two buffer slots and two from slots 0 and 1.
     */
    public char[] getSuffix(int i)
    {
        int flag = Node.checkFlag;
        char ac[] = new char[i];
        if(pos + 1 >= i)
        {
            System.arraycopy(buffer, pos - i + 1, ac, 0, i);
            if(flag == 0)
                return ac;
        }
        System.arraycopy(buffer, bufferSize - (i - pos - 1), ac, 0, i - pos - 1);
        System.arraycopy(buffer, 0, ac, i - pos - 1, pos + 1);
        return ac;
    }

    /**
     * After this call the stream cannot read or report positions until reInit allocates new
     * arrays.
     */
    public void releaseBuffers()
    {
        buffer = null;
        bufLines = null;
        bufColumns = null;
    }

    /**
     * Renumbers the current token, including pushed-back chars, so it starts at line i, column j.
     * Chars on its first line get line i and column j plus their original offset from the first
     * char. Each later line change raises the line by one, and the columns of those later lines
     * are kept. line and column end with the values of the last slot visited.
     */
    public void adjustBeginLineColumn(int i, int j)
    {
        int flag = Node.checkFlag;
        int k = tokenStart;
        // l is the token length plus backup, measured across the buffer end when the token wraps.
        int l = pos < tokenStart ? bufferSize - tokenStart + pos + 1 + backup : (flag != 0 ? bufferSize - tokenStart + pos + 1 + backup : pos - tokenStart + backup + 1);
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        do
        {
            if(i1 >= l || bufLines[j1 = k % bufferSize] != bufLines[k1 = ++k % bufferSize])
                break;
            bufLines[j1] = i;
            int j2 = (l1 + bufColumns[k1]) - bufColumns[j1];
            bufColumns[j1] = j + l1;
            l1 = j2;
            i1++;
            if(flag != 0)
                break;
        } while(true);
        if(i1 < l)
        {
            bufLines[j1] = i++;
            bufColumns[j1] = j + l1;
            while(i1++ < l)
            {
                if(bufLines[j1 = k % bufferSize] != bufLines[++k % bufferSize])
                {
                    bufLines[j1] = i++;
                    if(flag == 0)
                        continue;
                }
                bufLines[j1] = i;
                if(flag != 0)
                    break;
            }

        }
        line = bufLines[j1];
        column = bufColumns[j1];
    }

}
