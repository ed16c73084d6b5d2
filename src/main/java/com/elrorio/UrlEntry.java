/*
 * Event holding a path and a label; dispatching it to a non-null listener invokes onCreate, and a
 * null listener is ignored.
 */
package com.elrorio;

public class UrlEntry extends AbstractCommandEvent {

   private String path;
   private String label;

   public UrlEntry(Object src, String path, String label) {
      super(src);
      this.path = path;
      this.label = label;
   }

   public String getPath() {
      return path;
   }

   public String getLabel() {
      return label;
   }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onCreate(this);
        }
    }
}
