/*
 * Shared helpers for request handlers, which read per-session state from an EventContext attribute
 * map under fixed keys: account, file system root, group, locale, admin flag, event sink and
 * pending task. The require methods throw NotLoggedInException when their attribute is missing.
 * The message helpers look up localized text by numeric id and send it as an ErrorNotification.
 * Access checks throw SecurityException for secured files.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.command.EventSink;
import com.elrorio.inet.command.ErrorNotification;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class RequestHandlerBase {
   //--------------------------------------------------------------------------

   protected static final String FILESYSTEM_KEY;
   protected static final String ACCOUNT_KEY;
   protected static final String GROUP_KEY;
   protected static final String LOCALE_KEY;
   protected static final String DISPATCHER_KEY;

   protected static final String MESSAGES_BUNDLE;

   static {
      // Static blocks and field initializers run in textual order, so these keys are set before
      // PENDING_TASK_KEY and the keys after it.
      FILESYSTEM_KEY = decode(toChars(""));
      ACCOUNT_KEY = decode(toChars(""));
      GROUP_KEY = decode(toChars(""));
      LOCALE_KEY = decode(toChars(""));
      DISPATCHER_KEY = decode(toChars(""));
      MESSAGES_BUNDLE = decode(toChars(""));
   }

   protected static final String PENDING_TASK_KEY = decode(toChars(""));
   protected static final String TASK_KEY = decode(toChars(""));
   protected static final String IS_ADMIN_KEY = decode(toChars(""));   
   
   protected static final String ERROR_MESSAGE_KEY = decode(toChars(""));
   
   //--------------------------------------------------------------------------

   protected void dispatchEvents(EventContext events, MessageCodec[] messages) {
      // The DISPATCHER_KEY attribute must hold an EventSink; codecs are added in array order.
      EventSink sink = (EventSink)events.getAttribute(DISPATCHER_KEY);
      for (int i = 0; i < messages.length; i++)
         sink.addCodec(messages[i]);
   }

   protected String getMessage(EventContext events, String key) {
      Locale locale = (Locale)events.getAttribute(LOCALE_KEY);
      // ResourceBundle.getBundle throws NullPointerException if no locale is stored, and getString
      // throws MissingResourceException for an unknown key.
      ResourceBundle bundle = ResourceBundle.getBundle(MESSAGES_BUNDLE, locale);
      return bundle.getString(key);
   }

   protected String getMessageById(EventContext events, int id) {
      // Message ids map to bundle keys as their decimal text, e.g. 42 becomes "42".
      String key = Integer.toString(id);
      return getMessage(events, key);
   }

   protected void sendMessageById(EventContext events, int id) {
      String message = getMessageById(events, id);
      sendNotification(events, id, message);
   }

   protected void sendNotification(EventContext events, int id, String message) {
      // The cast requires events to be a ServiceContext, otherwise ClassCastException is thrown.
      ErrorNotification protocolEvent = new ErrorNotification((ServiceContext)events, id, message);
      protocolEvent.send();
   }

   protected Account requireAccount(EventContext events) throws NotLoggedInException {
      Account account = (Account)events.getAttribute(ACCOUNT_KEY);
      if (account == null)
         throw new NotLoggedInException();
      return account;
   }

   protected Group getGroup(EventContext events) {
      return (Group)events.getAttribute(GROUP_KEY);
   }

   protected UserRoot requireFileSystem(EventContext events) throws NotLoggedInException {
      UserRoot root = (UserRoot)events.getAttribute(FILESYSTEM_KEY);
      if (root == null)
         throw new NotLoggedInException();
      return root;
   }

   protected boolean isAdmin(EventContext events) {
      Boolean val = (Boolean)events.getAttribute(IS_ADMIN_KEY);
      // A missing attribute counts as not admin.
      return val != null && val.booleanValue();
   }

   protected TaskHandle startTask(ServiceContext events) throws HandleException {
      HandlerEvent event = new HandlerEvent(events, true);
      return event.dispatch().getPayload();
   }


   protected void closeSession(ConnectionContext events) {
      HandledEvent3 event = new HandledEvent3(events);
      event.fire();
   }


   protected void checkAccess(ServiceContext ctx, VfsFile file) {
      // Secured files need the admin flag; unsecured files always pass.
      if (file.isSecured() && !isAdmin(ctx))
         throw new SecurityException();
   }


   protected void checkNotSocket(ServiceContext ctx, VfsFile file) {
      // Secured files are refused over a SocketConnection even for admins.
      if (file.isSecured() && (ctx.getConnection() instanceof SocketConnection))
         throw new SecurityException();
   }


   protected void waitForTask(EventContext events) {
      // Blocks until the pending task is done; returns at once if none is stored.
      TaskHandle task = (TaskHandle)events.getAttribute(PENDING_TASK_KEY);
      if (task != null)
         task.waitUntilDone();
   }

   //--------------------------------------------------------------------------

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= 'S';
      return temp;
   }

   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? 'N' : (i % 5) == 1 ? 'D' : (i % 5) == 2 ? '\"' : (i % 5) == 3 ? 'C' : 'S');
      }

      return (new String(temp)).intern();
   }   
   
}
