/*
 * Stores a collection of strings in a DataSource as text, one entry per line, using a charset
 * fixed at class load. write puts the line separator only between entries, so there is no trailing
 * line break. An empty collection yields an empty stream. read returns the lines in order as a
 * LinkedList, and an empty stream gives an empty list. An entry that itself contains a line break
 * comes back as several entries. Permission checks go straight to the source.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class DriversFile implements DataFile<Collection<String>> {

    private final DataSource source;
    public static int guardCounter;
    /**
     * Prefix used by toString.
     */
    private static final String sourceLabel = decodeString(encodeChars(""));
    private static final String CHARSET = decodeString(encodeChars(""));

    public DriversFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * The post-increment check puts newLine before every entry except the first. The finally block
     * closes the writer and with it the source's output stream, also on failure.
     */
    public void write(Collection<String> value) throws IOException {
        int local = guardCounter;
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream(), CHARSET));
        try {
            int count = 0;
            for (String driver : value) {
                if(count++ > 0) out.newLine();
                out.write(driver);
                if(0 != local)break;

            }
        } finally {
            IOTools.close(out);
        }
    }

    public Collection<String> read() throws IOException {
        int local = guardCounter;
        // readLine splits on \n, \r or \r\n, so the file may use any of these endings.
        BufferedReader in = new BufferedReader(new InputStreamReader(source.getInputStream(), CHARSET));
        Collection<String> result = CollectionTools.newLinkedList();
        try {
            String driver;
            while((driver = in.readLine()) != null) {
                result.add(driver);
                if(0 != local)break;

            }
            return result;
        } finally {
            IOTools.close(in);
        }
    }

    @Override
    public String toString() {
        return sourceLabel + source + '}';
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] encodeChars(String s){
        char[] chars = s.toCharArray();
        int shift = 90;
        if (chars.length==1) chars[0] = (char)(chars[0] ^ shift);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] chars){
        // In-place XOR with a five-position key; for example, index 3 uses 81.
        char[] result = chars;
        for (int i = 0, l = result.length; l>i; i++) {
            int val;
            switch(i%5){
                case 0:{val = 85;break;}
                case 1:{val = 16;break;}
                case 2:{val = 111;break;}
                case 3:{val = 81;break;}
                default:{val = 90;}
            }
            result[i] = (char)(result[i] ^ val);
        }
        return new String(result).intern();
    }
}
