/*
 * Loads java.util.logging configuration from a data source into the global LogManager, logs a
 * warning on the root logger if reading fails, and closes the stream afterwards. The warning text
 * is built once at class load by two private helpers: decodeChars flips a lone character with a
 * fixed mask, and decodeString then XORs every character with a key that cycles by index modulo
 * five.
 */
package com.elrorio.util.log;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataSource;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Support class that configures the log manager.
 */
public class LogManagerTools
{
    public static int counter;
    private static final String logMessage = decodeString( decodeChars( "" ) );

    /**
     * Inits the log manager with configuration loaded from path given
     * by {@code source}
     * @param source the configuration source
     */
    public static void initLogManager( DataSource source )
    {
        int counter = LogManagerTools.counter;
        LogManager manager = LogManager.getLogManager(  );
        InputStream in = null;

        try
        {
            in = source.getInputStream(  );
            // readConfiguration re-reads the logging properties from this stream and reinitializes
            // the logging setup from them.
            manager.readConfiguration( in );
        }
        catch( Exception e )
        {
            // Any failure, including one thrown by getInputStream, is logged to the root logger
            // instead of reaching the caller.
            Logger.getLogger( "" ).log( Level.WARNING, logMessage, e );
        }
        finally
        {
            // Runs on success and on failure; in is still null when getInputStream threw.
            IOTools.close( in );
        }

        if( counter != 0 )
        {
            AbstractEvent.counter++;
        }
    }

    private LogManagerTools(  )
    {
    }

    private static char[] decodeChars( String s )
    {
        char[] chars = s.toCharArray(  );

        if( chars.length == 1 )
        {
            chars[0] ^= 0x7b;
        }

        return chars;
    }

    /**
     * XOR-decodes the given characters with a repeating five-value key.
     */
    private static String decodeString( char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 123;
                    break;
            }

            // The key cycles by position, e.g. index 7 uses key 59 because 7 % 5 == 2.
            chars[i] = ( char ) ( chars[i] ^ key );
        }

        // intern returns the pooled canonical instance, so equal results share one object.
        return new String( chars ).intern(  );
    }
}
