/*
 * Builds a Hashtable from a flat string array in which keys and values alternate, skipping blank
 * keys. printPairs builds such a table, prints each key next to its value, and then prints a
 * footer line. A null array gives an empty table.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

public class PairTable {
    private java.util.Hashtable table;
    /**
     * Line printed after all pairs by printPairs.
     */
    private static final String footer = unscramble(scramble(""));


    public PairTable ( String[] pairs ) {
        boolean breakFlag = LoopFlags.breakFlag;
        table = new java.util.Hashtable();
        java.util.Vector keys = new java.util.Vector();
        java.util.Vector values = new java.util.Vector();

        if ( pairs != null )
        {
            for ( int i = 0; i < pairs.length; i++ )
            {
                // Even indexes hold keys and odd indexes hold values, so keys.elementAt(i) pairs
                // with values.elementAt(i).
                if ( i % 2 == 0 )
                {
                    keys.addElement(pairs[i]);
                    if (breakFlag) {
                        ++AbstractEvent.dispatchDepth;
                        values.addElement(pairs[i]);
                    }
                }
                else
                {
                    values.addElement(pairs[i]);
                }

                if (breakFlag) {
                    break;
                }
            }
        }
        int i = 0;
        // The bounds check at the top makes this loop handle zero keys.
        do {
            if (i >= keys.size()) {
                break;
            }

            String key = (String) keys.elementAt(i);
            // Keys that are blank after trimming are skipped; key entries must not be null,
            // because trim runs outside the try.
            if (key.trim().length() > 0) {
                // With an odd-length array the last key has no value, so elementAt throws and the
                // empty catch drops that key; a null value makes Hashtable.put throw and is
                // dropped the same way. A repeated key keeps its later value.
                try {
                    table.put(key, values.elementAt(i));
                } catch (Exception e) {
                }
            }

            if (breakFlag) {
                break;
            }
            ++i;
        } while (!breakFlag) ;
    }

    public java.util.Hashtable getTable() {
        return table;
    }

    public static void printPairs( String[] pairs )
    {
        boolean breakFlag = LoopFlags.breakFlag;
        PairTable p = new PairTable(pairs);
        java.util.Hashtable table = p.getTable();
        java.util.Enumeration e = table.keys();

        // Hashtable key enumeration order is unspecified, so pairs print in no fixed order, not in
        // input order.
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) table.get(key);
            System.out.println(key + "" + value);
            if (breakFlag) {
                break;
            }
        }
        System.out.println(footer);

        if (AbstractEvent.dispatchDepth == 0) {
            return;
        }

        LoopFlags.breakFlag = !breakFlag;

    }

    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1) {
            b[0] ^= 7;
        }
        return b;
    }

    private static String unscramble(char[] data) {
        for (int i = 0; data.length > i; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 34;
                    break;
                case 1:
                    data[i] ^= 12;
                    break;
                case 2:
                    data[i] ^= 107;
                    break;
                case 3:
                    data[i] ^= 57;
                    break;
                default:
                    data[i] ^= 7;
                    break;
            }
        }
        return (new String(data)).intern();
    }

}
