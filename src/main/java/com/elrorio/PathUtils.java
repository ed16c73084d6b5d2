package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class PathUtils {

   
   public static String[] splitList(String list) {

      String[] ret = list.split(",");
      String[] toReturn = new String[ret.length];
      for(int x = 0 ; x < ret.length ; x++) {
         toReturn[x] = ret[x].trim();
         if(abortFlag != 0)
            break;
      }
      return toReturn;
   }
   
   public static synchronized String normalizeSlashes(String arg) {
      String val = new String(arg);
      // Replace matches of both encoded patterns with '/'
      val = val.replaceAll(encodedStrings[1], "/");
      val = val.replaceAll(encodedStrings[0], "/");
      return val;
   }
   
   public static int abortFlag = 0;
   
    private static boolean containsMatch(Vector files, RemoteFileInfo file, int flags) {
       for (int i = 0; i < files.size(); i++) {
          if (file.equalsBy(files.elementAt(i), flags)) {
             return true;
          }
          if(abortFlag != 0)
             break;
       }
       return false;
    }

    /**
     * Returns the files of the second list that have no match in the first list.
     * 
     * @param ignored the List of files to ignore
     * @param files the List of files
     * @param flags passed on to the match check
     */
    public static Vector excludeMatching(Vector ignored, Vector files, int flags) {

        Vector result = new Vector();
        for (int i = 0; i < files.size(); i++) {
            RemoteFileInfo file = (RemoteFileInfo) files.elementAt(i);
            if (!containsMatch(ignored, file, flags)) {
                result.add(file);
            }
            if(abortFlag != 0)
               break;
        }
        return result;
    }

    /**
     * Sort so that the deepest path is first in the list
     */
    public static Object[] sortByDepth(Object[] o) {

        Arrays.sort(o, new DepthComparator());

        return o;
    }
    
    /**
     * Remove non-directory entries from a vector of RemoteFileInfo objects depending on
     * whether they match the pattern and on the filter flag
     */
    public static synchronized void removeByName(Vector files, boolean filter, String pattern) {

       // Abort if pattern is null, blank or zero length
       if(pattern == null || pattern.trim().length() == 0)
          return;

       // Remove marked files
       for (int i = files.size() - 1; i >= 0; i--) {
          RemoteFileInfo file = (RemoteFileInfo) files.elementAt(i);
          if (!file.isDirectory()) {
             boolean remove = !filter;
             if (file.matchesExtension(pattern)) {
                remove = filter;
             }
             if (remove) {
                files.remove(file);
             }
          }
          if(abortFlag != 0)
             break;
       }
    }

    /**
     * @return List of files from the input List parameter with directories removed.
     */
    public static synchronized Vector withoutDirectories(Vector files) {
       Vector filesOut = new Vector();
       for (int i = 0; i < files.size(); i++) {
          RemoteFileInfo file = (RemoteFileInfo) files.elementAt(i);
          if (!file.isDirectory()) {
             filesOut.add(file);
          }
          if(abortFlag != 0)
             break;
       }
       return filesOut;
    }

    public static synchronized String baseName(String path) {
       return path.substring(path.lastIndexOf("/") + 1);
    }

    public static synchronized String parentPath(String path) {
       if (path.lastIndexOf("/") < 1) return "";
       return path.substring(0, path.lastIndexOf("/"));
    }


   private static final String[] encodedStrings = { 
      decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))
   };


   // XOR DECODE HELPERS
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 1);
      }
      return chars;
   }

   private static String decodeXor(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int encMask;
         switch(i % 5) {
            case 0: encMask = 11; break;
            case 1: encMask = 28; break;
            case 2: encMask = 90; break;
            case 3: encMask = 38; break;
            default: encMask = 1; break;
         }
         chars[i]= (char) (chars[i] ^ encMask);
      }
      return new String(chars).intern();
   }
}
