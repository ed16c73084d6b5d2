/*
 * Serves upload forms on the web. handle(ConnectionEvent2) registers this object as the handler
 * for both message types on a connection. A form request renders the named form, and a form-data
 * request stores one file's fields in the HTTP session. Forms come from a list kept as a
 * connection attribute and are matched by name. Two session attributes link the requests: a
 * FormData object that collects the uploaded file data and, for non-batch forms, a queue of
 * filenames still to upload, set when the form is requested and shortened as each file's data
 * arrives.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.util.LinkedList;
import java.util.List;

public class UploadFormMessageHandler implements UpdateHandler,
                                                 FormDataMessage.Handler,
                                                 GetUploadFormMessage.Handler {

  /**
   * Session key of the LinkedList of filenames that still await upload for a non-batch form.
   */
  public static final String REMAINING_FILES_SESSION_ATTRIBUTE;

  private static final String[] strings;

  /**
   * Each message class is stored under its own connection attribute and bound to this object, so
   * both message types reach the handle methods below.
   */
  public void handle(ConnectionEvent2 event) {
    ConnectionContext context = event.getConnection();
    context.setAttribute(strings[6], GetUploadFormMessage.class);
    context.bind(GetUploadFormMessage.class, this);
    context.setAttribute(strings[7], FormDataMessage.class);
    context.bind(FormDataMessage.class, this);
  }

  public void handle(GetUploadFormMessage message) {
    RequestContext requestContext = message.getRequestContext();
    Form form = getForm(message.getForm(), message.getConnectionContext());
    // An unknown or missing form name renders the view in strings[1] and marks the message
    // handled.
    if(form == null) {
      View v = new JstlView(strings[1]);
      v.render(message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }
    if(!form.isBatch()) {
      // An included or forwarded request keeps the queue already in the session; only a direct
      // request replaces it with the filenames it names.
      if (!isInternalResourceRequest(requestContext)){
        setRemainigFiles(message.getFilenames(), requestContext);
      }
    }
    LinkedList<String> remainingFiles = getRemainingFiles(requestContext);
    // The head of the queue is the next file to ask for, or null when nothing is queued.
    String nextFile = !remainingFiles.isEmpty() ? remainingFiles.getFirst() : null;

    View v = new JstlView(strings[3]);
    v.addObject(form);
    v.addObject(strings[2], nextFile);
    v.render(message.getRequest(), message.getResponse());
    message.setHandled();
  }

  public void handle(FormDataMessage message) {
    RequestContext requestContext = message.getRequestContext();
    Form form = getForm(message.getForm(), message.getConnectionContext());
    if(form == null) {
      View v = new JstlView(strings[1]);
      v.render(message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }

    // The file's fields are stored under its filename in the session's FormData.
    FormData formData = getFormData(form, requestContext);
    FileUploadData data = newFileUploadData(message);
    formData.setFileData(message.getFilename(), data);

    List<String> remainingFiles = getRemainingFiles(requestContext);
    // Takes the uploaded file out of the queue; when no queue is in the session the list is a
    // fresh one, so the removal has no effect on later requests.
    remainingFiles.remove(message.getFilename());

    View view;
    // Example: a non-batch form with queue [a, b] gets the internal resource view after a is
    // uploaded, since [b] remains, and the view in strings[4] after b, since the queue is empty.
    if(form.isBatch() || remainingFiles.isEmpty()) {
      view = new JstlView(strings[4]);
    } else {
      view = new InternalResourceView(strings[5]);
    }
    view.render(message.getRequest(), message.getResponse());
    message.setHandled();
  }

  /**
   * Copies every parameter value array from the message into a FileUploadData for the form.
   */
  private FileUploadData newFileUploadData(FormDataMessage request) {
    FileUploadData data = new FileUploadData(request.getForm());
    for(String name : request.getParameterNames()) {
      data.setValue(name, request.getParameterValues(name));
    }
    return data;
  }

  /**
   * Creates the FormData on first use and keeps it in the session; an existing object is returned
   * as it is, whatever form it was made for.
   */
  private FormData getFormData(Form form, RequestContext requestContext) {
    FormData data = (FormData) requestContext.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
    if(data == null) {
      data = new FormData(form.getName(), form.isBatch());
      requestContext.setHttpSessionAttribute(FormData.SESSION_ATTRIBUTE, data);
    }
    return data;
  }

  /**
   * Linear search by exact name; a null requested name matches nothing and yields null.
   */
  private Form getForm(String requestedForm, ConnectionContext context) {
    List<Form> forms = getUploadForms(context);
    Form selectedForm = null;
    for(Form form : forms) {
      if(form.getName().equals(requestedForm)) {
        selectedForm = form;
        break;
      }
    }
    return selectedForm;
  }

  /**
   * An absent attribute gives a new empty list that is not stored in the session.
   */
  private LinkedList<String> getRemainingFiles(RequestContext requestContext) {
    LinkedList<String> alreadyQueued = (LinkedList<String>) requestContext.getHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE);
    return alreadyQueued != null ? alreadyQueued : new LinkedList<String>();
  }

  private void setRemainigFiles(List<String> files, RequestContext requestContext) {
    // Copying into a new LinkedList keeps later removals from touching the list passed in.
    requestContext.setHttpSessionAttribute(REMAINING_FILES_SESSION_ATTRIBUTE, new LinkedList<String>(files));
  }

  private List<Form> getUploadForms(ConnectionContext context) {
    // The connection attribute is cast to a list of forms without a check.
    return (List<Form>) context.getAttribute(strings[0]);
  }

  private boolean isInternalResourceRequest(RequestContext requestContext) {
    // True for a request reached by include or forward from another resource rather than sent
    // directly by the client.
    return WebTools.isIncludeRequest(requestContext.getRequest()) || WebTools.isForwardRequest(requestContext.getRequest());
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'f');
    }
    return chars;
  }

  /**
   * Same XOR scheme as in the message classes, but with this class's own key characters.
   */
  private static String decodeString(char[] chars) {
    char[] result = chars;
    for(int i = 0, length = chars.length; i < length; i++) {
      result[i] = (char) (result[i] ^ ((i % 5) == 0 ? '9' : ((i % 5) == 1 ? '\u0016' : ((i % 5) == 2 ? 'S' : ((i % 5) == 3 ? '\\' : 'f'))))); 
    }
    return new String(result).intern();
  }

  static {
    // Eight entries: strings[0] is the forms attribute, strings[1] to strings[5] are view names
    // and a model key, and strings[6] and strings[7] are the attribute names used at registration.
    String[] values = new String[8];
    REMAINING_FILES_SESSION_ATTRIBUTE = decodeString(toXorChars(""));
    values[0] = decodeString(toXorChars(""));
    values[1] = decodeString(toXorChars(""));
    values[2] = decodeString(toXorChars(""));
    values[3] = decodeString(toXorChars(""));
    values[4] = decodeString(toXorChars(""));
    values[5] = decodeString(toXorChars(""));
    values[6] = decodeString(toXorChars(""));
    values[7] = decodeString(toXorChars(""));
    strings = values;
  }
}
