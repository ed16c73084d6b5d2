/*
 * Shared base for read and write commands. It holds a validated name plus an offset and a length
 * that are stored without checks, so negative values are not rejected here.
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class RangeCommand extends Command {
 private String name;
 private long offset;
 private long length;
 
 protected RangeCommand(Connection connection,String name,long offset,long length) {
  super(connection);
  boolean toggle = Command.toggle;
  Assert.isValidString(name);
  this.name = name;
  this.offset = offset;
  this.length = length;
  if (AbstractEvent.dispatchDepth != 0) {
  Command.toggle = !toggle;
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

}
