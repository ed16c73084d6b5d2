/*
 * Pairs one downloaded MimeMessage with the id string under which CheckEmailAction stores it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MimeMessage;

class CheckEmailAction$EmailEntry {
   public final String id;
   public final MimeMessage message;

   public CheckEmailAction$EmailEntry(String id, MimeMessage message) {
      this.id = id;
      this.message = message;
   }
}
