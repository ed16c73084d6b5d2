package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A container for a collection of properties.
 */
public class PropertyBag {
   protected final Map<String, Serializable> values = CollectionTools.newLinkedMap();

   public PropertyBag() {
   }

   public PropertyBag(PropertyBag propertyBag) {
      this();
      values.putAll(propertyBag.values);
   }

   /**
    * Returns the value for the corresponding key.
    * @return the given value, or null if not found
    */
   public <T extends Serializable> T getValue(String key) {
      return (T) values.get(key);
   }

   /**
    * Sets a value for the given key.
    */
   @SuppressWarnings("unchecked")
   public <T extends Serializable> void setValue(String key, T value) {
      Assert.isValidString(key);
      Assert.notNull(value);
      values.put(key, value);
   }

   /**
    * Removes the corresponding entry from this bag.
    * No action is taken if there is no matching entry.
    */
   public void removeValue(String key) {
      values.remove(key);
   }

   /**
    * Returns a sorted set of all keys defined by this bag.
    */
   public Set<String> getKeys() {
      return new TreeSet<String>(values.keySet());
   }

   /**
    * Returns a defensive copy of the values defined by this bag, suitable for iteration.
    */
   public Map<String, Serializable> copyValues() {
      return CollectionTools.copyLinked(values);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PropertyBag that = (PropertyBag) o;

      return values.equals(that.values);
   }

   @Override
   public int hashCode() {
      return (values.hashCode());
   }

   @Override
   public String toString() {
      return prefix + values + '}';
   }

   private static final String prefix = decodeXor(toXorChars(""));


   public static boolean breakFlag = false;

   // XOR DECODE HELPERS
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 58);
      }
      return chars;
   }

   private static String decodeXor(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int encMask;
         switch(i % 5) {
            case 0: encMask = 45; break;
            case 1: encMask = 35; break;
            case 2: encMask = 123; break;
            case 3: encMask = 3; break;
            default: encMask = 58; break;
         }
         chars[i]= (char) (chars[i] ^ encMask);
      }
      return new String(chars).intern();
   }
}
