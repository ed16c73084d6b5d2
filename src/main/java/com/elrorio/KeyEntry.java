/*
 * Event carrying a single string value; dispatching it calls the listener's onStatus callback, and
 * its text form is a fixed decoded prefix followed by the value.
 */
package com.elrorio;

public class KeyEntry extends AbstractCommandEvent {

   private String value;

   public KeyEntry(Object src, String value) {
      super(src);
      this.value = value;
   }

   public String getValue() {
      return value;
   }

    @Override
    public void dispatch(RemoteEventListener listener) {
        // A null listener is ignored, so dispatch never fails for want of a receiver.
        if (listener != null) {
            listener.onStatus(this);
        }
    }

    @Override
    public String toString() {
        return prefix + value;
    }

   private static final String prefix = decodeXor(toXorChars(""));

   // XOR DECODE HELPERS
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      // A single character gets an extra XOR here before decodeXor cycles its five masks by
      // position.
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 79);
      }
      return chars;
   }

   private static String decodeXor(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int encMask;
         switch(i % 5) {
            case 0: encMask = 120; break;
            case 1: encMask = 111; break;
            case 2: encMask = 11; break;
            case 3: encMask = 89; break;
            default: encMask = 79; break;
         }
         chars[i]= (char) (chars[i] ^ encMask);
      }
      return new String(chars).intern();
   }
}
