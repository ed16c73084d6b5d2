/*
 * Base for command objects, each bound to a non-null Connection at construction and handed to a
 * CommandVisitor through accept.
 */
package com.elrorio.inet.command;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

public abstract class Command {
 private Connection connection;
 public static boolean toggle;
 
 protected Command(Connection connection) {
  super();
  Assert.notNull(connection);
  this.connection = connection;
 }
 
 public Connection getConnection() {
  return connection;
 }
 
 public abstract void accept(CommandVisitor visitor);

}
