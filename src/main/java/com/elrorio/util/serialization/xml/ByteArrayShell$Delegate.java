/*
 * Persistence delegate that lets java.beans.XMLEncoder write a ByteArrayShell as one expression.
 * The expression asks the shell's class to run a method, whose name is built once at class load,
 * with the shell's Base64 text as its only argument. XMLDataWriter registers an instance for
 * ByteArrayShell.
 */
package com.elrorio.util.serialization.xml;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;

public class ByteArrayShell$Delegate extends DefaultPersistenceDelegate {
         private static final String methodName;

         static {
             // The name comes from the two XOR helpers below, with prepareKey applied before
             // decodeString.
             methodName = decodeString(prepareKey(""));
         }

         @Override
         protected Expression instantiate(Object oldInstance, Encoder out) {
             // The value is oldInstance and the target is its class, so the written XML describes
             // the object only through that string rather than through bean properties.
             return new Expression(oldInstance, oldInstance.getClass(), methodName,
                     new Object[] {oldInstance.toString()});
         }

         private static char[] prepareKey(String key) {
             char[] chars = key.toCharArray();

             // Only a one-character key is changed, by XOR with the same constant that
             // decodeString uses for positions 4 mod 5.
             if(chars.length == 1) {
                 char base = (char) 0x5C;
                 chars[0] = (char) (chars[0] ^ base);
             }

             return chars;
         }

         private static String decodeString(char[] data) {
             for (int i = 0, data_length = data.length; i < data_length; i++) {
                 // Each character is XORed with one of five constants chosen by its index mod 5,
                 // so index 7 uses the third constant and index 5 reuses the first.
                 final int magic = i % 5;

                 char base;
                 switch (magic) {
                     case 0:
                         base = (char) 0x0E;
                         break;
                     case 1:
                         base = (char) 0x5E;
                         break;
                     case 2:
                         base = (char) 0x52;
                         break;
                     case 3:
                         base = (char) 0x3D;
                         break;
                     default:
                         base = (char) 0x5C;
                 }

                 data[i] = (char) (data[i] ^ base);
             }

             // Interning returns the canonical String instance for this text.
             return new String(data).intern();
         }
     }
