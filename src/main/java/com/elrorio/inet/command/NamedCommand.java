/*
 * Command that holds a name, which must pass Assert.isValidString, and an unchecked integer index;
 * both are set once in the constructor and read through getters.
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

public final class NamedCommand extends Command {
 private String name;
 private int index;
 
 public NamedCommand(Connection connection,String name,int index) {
  super(connection);
  Assert.isValidString(name);
  this.name = name;
  this.index = index;
 }
 
 public String getName() {
  return name;
 }
 
 public int getIndex() {
  return index;
 }
 
 @Override
 public void accept(CommandVisitor visitor) {
  visitor.visit(this);
 }

}
