/*
 * Immutable command that carries a name, an offset, a length and an on/off mode for one
 * connection; the constructor rejects a null name and any mode outside 0..1.
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class ModeCommand extends Command {
 private final String name;
 private final long offset;
 private final long length;
 private final int mode;
 private static final String rangeMessage = decode(toChars(""));
 public static final int MODE_ON = 1;
 public static final int MODE_OFF = 0;
 
 public ModeCommand(Connection connection,String name,long offset,long length,int mode) {
  super(connection);
  boolean toggle = Command.toggle;
  Assert.notNull(name);
  // Only MODE_OFF (0) and MODE_ON (1) pass this inclusive check; a mode of 2 fails it before any
  // field is set.
  Assert.inRangeInclusive(mode,MODE_OFF,MODE_ON,rangeMessage);
  this.name = name;
  this.offset = offset;
  this.length = length;
  this.mode = mode;
  if (toggle) {
  ++AbstractEvent.dispatchDepth;
  }
 }
 
 public String getName() {
  return name;
 }
 
 public long getOffset() {
  return offset;
 }
 
 public long getLength() {
  return length;
 }
 
 public int getMode() {
  return mode;
 }
 
 @Override
 public void accept(CommandVisitor visitor) {
  visitor.visit(this);
 }

 // Decodes the obfuscated string constants.
 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  // A one-char input gets an extra XOR here, before decode applies its per-position key.
  if(chars.length == 1) chars[0] ^= 0x26;
  return chars;
 }

 /**
  * XORs each char in place with a key chosen by its index modulo five and returns the interned
  * result, so equal inputs share one String instance.
  */
 private static String decode(char[] chars) {
  for(int i = 0; i < chars.length; i++) {
   int key;
   switch(i % 5) {
    case 0: key = 40; break;
    case 1: key = 110; break;
    case 2: key = 90; break;
    case 3: key = 83; break;
    default: key = 38; break;
   }
   chars[i] = (char)(chars[i] ^ key);
  }
  return new String(chars).intern();
 }

}
