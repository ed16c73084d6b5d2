/*
 * Gathers optional id and size bounds through setters and turns them into TransferLimits with
 * build(); any bound left unset is passed on as null. accept hands the request to the handler's
 * processRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class RangeRequest implements Request<ExchangeRequestHandler> {

   private Integer fromId;
   private Integer toId;
   private Long fromSize;
   private Long toSize;

   public boolean accept(ExchangeRequestHandler handler, EventContext context) throws RequestException {
      handler.processRequest(this, context);
      // Always returns false after the handler has run, whatever the handler did.
      return false;
   }

   public void onNotHandled() throws RequestException {
   }

   public void setFromId(Integer fromId) {
      this.fromId = fromId;
   }

   public void setToId(Integer toId) {
      this.toId = toId;
   }

   public void setFromSize(Long fromSize) {
      this.fromSize = fromSize;
   }

   public void setToSize(Long toSize) {
      this.toSize = toSize;
   }

   public TransferLimits build() {
      return new TransferLimits(fromId, toId, fromSize, toSize);
   }
}
