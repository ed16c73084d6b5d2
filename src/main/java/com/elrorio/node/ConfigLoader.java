/*
 * Reads key/value arguments, normalizes their keys, and stores them in values and settings. It
 * then reads a configuration file whose path is one of those values and parses it with Owner into
 * a Node tree. parse copies the recognized argument values into settings through typed setters and
 * then walks every node of the tree with settings as the visitor. On the command-line path,
 * problems after argument handling are printed to the settings log rather than thrown, and the log
 * is closed before returning.
 */
package com.elrorio.node;

import com.elrorio.PairTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigLoader
{
    /**
     * Alternate argument keys mapped to canonical key names; filled once by initAliases.
     */
    private Hashtable keyAliases;
    /**
     * Canonical key mapped to argument value; read by the constructor for the file path and by
     * applySettings.
     */
    private Hashtable values;
    private Settings settings;
    private byte[] data;
    /**
     * String constants addressed by index: keys, messages and usage lines.
     */
    private static final String[] strings;

    /**
     * An instance built here holds no argument values, so parse or load on it applies no argument
     * settings before visiting.
     */
    public ConfigLoader()
    {
        keyAliases = new Hashtable();
        values = new Hashtable();
        settings = new Settings();
        data = null;
        initAliases();
    }

    /**
     * Takes the pairs that PairTable builds from the arguments, normalizes each key, and stores
     * the pair before loading the file. Rejected argument keys throw InvalidArgumentException
     * before the log is touched; after that, each return closes the log.
     */
    private ConfigLoader(String[] as)
        throws com.elrorio.InvalidArgumentException
    {
        this();
        int flag9 = Node.checkFlag;
        Hashtable hashtable = (new PairTable(as)).getTable();
        Enumeration enumeration = hashtable.keys();
        while(enumeration.hasMoreElements())
        {
            String s = (String)enumeration.nextElement();
            String s1 = Settings.stripQuotes((String)hashtable.get(s));
            if(!s.startsWith(""))
                throw new com.elrorio.InvalidArgumentException(s);
            // Aliased keys become the stored canonical name and other keys lose their first char.
            // When two arguments land on the same key, the later one in Hashtable's unspecified
            // enumeration order wins.
            if(keyAliases.get(s) != null)
            {
                s = (String)keyAliases.get(s);
                if(flag9 != 0)
                    s = s.substring(1);
            } else
            {
                s = s.substring(1);
            }
            settings.set(s, s1);
            values.put(s, s1);
            if(flag9 != 0)
                break;
        }

        // The file path comes from canonical key strings[8], which alias strings[6] also reaches;
        // without it a message is logged and nothing is parsed.
        String s2 = (String)values.get(strings[8]);
        if(s2 == null)
        {
            settings.print(strings[18]);
            if(flag9 == 0)
            {
                settings.closeLog();
                return;
            }
        }
        File file = new File(s2);
        // A missing file is reported with its absolute path instead of failing inside readFile.
        if(!file.exists())
        {
            settings.print(strings[19] + file.getAbsolutePath() + strings[20]);
            if(flag9 == 0)
            {
                settings.closeLog();
                return;
            }
        }
        // Every failure ends as a logged message, including a NumberFormatException from
        // applySettings that parse rewraps.
        try
        {
            parse(readFile(new File(s2)));
        }
        catch(ParseException2 parseexception)
        {
            settings.print(parseexception.getMessage());
        }
        catch(IOException ioexception)
        {
            settings.print(ioexception.getMessage());
        }
        catch(Exception exception)
        {
            settings.print(exception.getMessage());
        }
        catch(Throwable throwable)
        {
            settings.print(throwable.getMessage());
        }
        settings.closeLog();
    }

    /**
     * Read errors are rethrown as ParseException2 with the IOException as cause.
     */
    public void load(File file)
        throws ParseException2
    {
        try
        {
            parse(readFile(file));
        }
        catch(IOException ioexception)
        {
            throw new ParseException2(ioexception.getMessage(), ioexception);
        }
    }

    /**
     * Any Exception, including a ParseException2 thrown inside, is printed and rewrapped, so
     * callers see a single exception type.
     */
    public void parse(byte abyte0[])
        throws ParseException2
    {
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            Node rootnode = new Owner(bytearrayinputstream).parse();
            // Argument values reach settings before any node of the file is visited.
            applySettings();
            visit(rootnode, settings);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new ParseException2(exception.getMessage(), exception);
        }
    }

    /**
     * Loads the whole file into memory one byte at a time.
     */
    private byte[] readFile(File file)
        throws IOException
    {
        int flag = Node.checkFlag;
        FileInputStream fileinputstream = new FileInputStream(file);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int i = -1;
        while((i = fileinputstream.read()) != -1) 
        {
            bytearrayoutputstream.write(i);
            if(flag != 0)
                break;
        }

        return bytearrayoutputstream.toByteArray();
    }

    public void printTo(PrintStream printstream)
    {
        settings.setLog(printstream);
    }

    /**
     * Pre-order walk: each node accepts the visitor with a null argument, then its children are
     * walked in index order; every child slot must hold a Node.
     */
    private void visit(Node rootnode, Visitor visitor)
        throws ParseException2
    {
        int flag = Node.checkFlag;
        rootnode.accept(visitor, null);
        Visitable2[] avisitable = rootnode.children;
        if(avisitable == null)
            return;
        for(int i = 0; i < avisitable.length; i++)
        {
            Node rootnode1 = (Node)avisitable[i];
            visit(rootnode1, visitor);
            if(flag != 0)
                break;
        }

    }

    /**
     * Boolean values count as true only for "true" in any letter case; port and timeout use
     * Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    private void applySettings()
        throws ParseException2
    {
        if(values.get(strings[16]) != null)
            settings.setMode((String)values.get(strings[16]));
        if(values.get(strings[7]) != null)
            settings.setLogFile((String)values.get(strings[7]));
        if(values.get(strings[9]) != null)
            settings.setLineEnding((String)values.get(strings[9]));
        if(values.get(strings[10]) != null)
            settings.setSecure(Boolean.valueOf((String)values.get(strings[10])).booleanValue());
        if(values.get(strings[17]) != null)
            settings.setLogEnabled(Boolean.valueOf((String)values.get(strings[17])).booleanValue());
        if(values.get(strings[4]) != null)
            settings.setCommand((String)values.get(strings[4]));
        if(values.get(strings[0]) != null)
            settings.setPort(Integer.parseInt((String)values.get(strings[0])));
        if(values.get(strings[3]) != null)
            settings.setTimeout(Integer.parseInt((String)values.get(strings[3])));
    }

    /**
     * Registers nine alternate names, each mapped to a canonical key that applySettings or the
     * constructor looks up.
     */
    private void initAliases()
    {
        keyAliases.put(strings[6], strings[8]);
        keyAliases.put(strings[13], strings[16]);
        keyAliases.put(strings[12], strings[3]);
        keyAliases.put(strings[11], strings[7]);
        keyAliases.put(strings[5], strings[9]);
        keyAliases.put(strings[2], strings[10]);
        keyAliases.put(strings[15], strings[4]);
        keyAliases.put(strings[14], strings[17]);
        keyAliases.put(strings[1], strings[0]);
    }

    /**
     * Prints usage when there are no arguments; otherwise runs the loading constructor and prints
     * the message of a rejected argument.
     */
    public static void main(String args[])
    {
        if(args.length < 1)
        {
            printUsage();
            if(Node.checkFlag == 0)
                return;
        }
        try
        {
            new ConfigLoader(args);
        }
        catch(com.elrorio.InvalidArgumentException invalidargumentexception)
        {
            System.out.println(invalidargumentexception.getMessage());
        }
    }

    private static void printUsage()
    {
        System.out.println(strings[26]);
        System.out.println("");
        System.out.println(strings[28]);
        System.out.println(strings[30]);
        System.out.println(strings[25]);
        System.out.println("");
        System.out.println(strings[34]);
        System.out.println("");
        System.out.println(strings[27]);
        System.out.println("");
        System.out.println(strings[22]);
        System.out.println("");
        System.out.println(strings[32]);
        System.out.println("");
        System.out.println(strings[29]);
        System.out.println("");
        System.out.println(strings[21]);
        System.out.println("");
        System.out.println(strings[24]);
        System.out.println("");
        System.out.println(strings[33]);
        System.out.println("");
        System.out.println(strings[31]);
        System.out.println(strings[23]);
        System.out.println("");
    }

    /**
     * Single-char strings get an extra XOR with 0x42 before xorDecode; longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x42;
        return ac;
    }

    // Decodes a string constant with a five-step rotating XOR key.
    private static String xorDecode(char ac[])
    {
        char ac1[] = ac;
        int i = ac.length;
        for(int i3 = 0; i3 < i; i3++)
        {
            char c = ac1[i3];
            int k;
            switch(i3 % 5)
            {
            case 0:
                k = 63;
                break;

            case 1:
                k = 68;
                break;

            case 2:
                k = 12;
                break;

            case 3:
                k = 66;
                break;

            default:
                k = 66;
                break;
            }
            // The array is rewritten in place and the resulting string is interned.
            ac1[i3] = (char)(c ^ k);
        }

        return (new String(ac1)).intern();
    }

    static 
    {
        strings = (new String[] {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
        });
    }
}
