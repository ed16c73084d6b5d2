/*
 * Event holding a path, a label, start and end times and a hidden flag; dispatching it to a
 * non-null listener calls onError. Its text form interleaves decoded fixed strings with path,
 * start, end and label in that order.
 */
package com.elrorio;

public class TimedEntry extends AbstractCommandEvent {

   private String path;
   private String label;
   private long startTime;
   private long endTime;
   /**
    * Defaults to false; only the six-argument constructor sets it.
    */
   private boolean hidden = false;

   public TimedEntry(Object src, String path, String label, long start, long end) {
      super(src);
      this.path = path;
      this.label = label;
      this.startTime = start;
      this.endTime = end;
   }

   public TimedEntry(Object src, String path, String label, long start, long end, boolean hidden) {
      super(src);
      this.path = path;
      this.label = label;
      this.startTime = start;
      this.endTime = end;
      this.hidden = hidden;
   }

   public String getPath() {
      return path;
   }

   public boolean isHidden() {
      return hidden;
   }

   public String getLabel() {
      return label;
   }

   public long getStartTime() {
      return startTime;
   }

   public long getEndTime() {
      return endTime;
   }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onError(this);
        }
    }

    @Override
    public String toString() {
        // The strings array is used out of index order: entries 0, 2, 3 and 1 precede path, start
        // time, end time and label respectively.
        return strings[0] + path + strings[2] + startTime + strings[3] + endTime + strings[1] + label;
    }

   private static final String[] strings = {
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars(""))
   };


   // XOR DECODE HELPERS
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         // A one-character input gets an extra XOR here; decodeXor then applies a mask chosen by
         // position modulo five.
         chars[0] = (char) (chars[0] ^ 17);
      }
      return chars;
   }

   private static String decodeXor(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int encMask;
         switch(i % 5) {
            case 0: encMask = 34; break;
            case 1: encMask = 72; break;
            case 2: encMask = 91; break;
            case 3: encMask = 29; break;
            default: encMask = 17; break;
         }
         chars[i]= (char) (chars[i] ^ encMask);
      }
      return new String(chars).intern();
   }
}
