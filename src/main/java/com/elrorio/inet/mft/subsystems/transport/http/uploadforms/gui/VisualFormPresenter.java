/*
 * Drives a form editing dialog. newForm or editForm loads the FormView with blank or existing
 * values, sets the mode and the caller's listener, and shows the view with this presenter as its
 * listener. The view then calls back on submit, cancel and element add, edit and delete, and
 * element work is handed to the ElementPresenter, whose completion callbacks add or replace the
 * element in the view. On a valid submit the fields are packed into a Form, the view is hidden and
 * the listener gets the new or edit callback. One of the two entry methods must run before any
 * callback, since they set the listener.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.management.client.gui.AccountTools;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.Transform;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class VisualFormPresenter implements FormPresenter, FormView.Listener, ElementPresenter.Listener {


  private final FormView view;
  private final ElementPresenter elementPresenter;
  private final EventContext context;
  private final String domainName;

  private FormPresenter.Listener listener;
  /**
   * True after editForm and false after newForm; it picks the completion callback in onSubmit and
   * turns off the duplicate-name check in validate.
   */
  private boolean edit;
  /**
   * Names that a new form must not reuse; editForm leaves the value from the previous newForm call
   * in place.
   */
  private Collection<String> existingForms;

  public VisualFormPresenter(FormView view, ElementPresenter elementPresenter, EventContext context, String domainName) {
    Assert.notNull(view);
    this.view = view;
    Assert.notNull(elementPresenter);
    this.elementPresenter = elementPresenter;
    this.context = context;
    this.domainName = domainName;
    this.existingForms = CollectionTools.newLinkedList();


  }

  public void newForm(Collection<String> ex, FormPresenter.Listener listener) {
    this.existingForms = ex;
    this.listener = listener;
    edit = false;
    view.setName("");
    // Only a new form can get a name; in edit mode the name is fixed, so validate skips the
    // duplicate check there.
    view.setNameEditable(true);
    view.setDescription("");
    view.setBatch(true);
    String[] groups = getGroups();
    view.setGroups(groups);
    view.setGroup(null);
    view.setEnabled(true);
    view.setElements(new FormElement[0]);
    view.setNew(true);
    view.show(this);
  }

  public void editForm(Form form, FormPresenter.Listener listener) {
    this.listener = listener;
    edit = true;
    view.setName(form.getName());
    view.setNameEditable(false);
    view.setDescription(form.getDescription());
    view.setBatch(form.isBatch());
    String[] groups = getGroups();
    view.setGroups(groups);
    view.setGroup(form.getGroup());
    view.setEnabled(form.isEnabled());
    view.setElements(form.getElements());
    view.setNew(false);
    view.show(this);
  }

  public void onSubmit(FormView view) {
    // On invalid input the view stays open with its error showing and no listener callback fires.
    if(!validate(view)) return;
    Form form = new Form(view.getName(), view.getDescriptiron(), view.getEnabled(),
        view.getBatch(), view.getGroup(), view.getElements());
    // The view is hidden before the listener is told, so the listener can open other views.
    this.view.hide();
    if(edit) {
      listener.onEditCompleted(this, form);
    } else {
      listener.onNewCompleted(this, form);
    }
  }

  public void onCancel(FormView view) {
    this.view.hide();
    listener.onCancelled(this);

  }

  public void onAdd(FormView view) {
    // Passes the names of the elements now in the view, gathered by existingElements, with this
    // object as the listener.
    this.elementPresenter.newElement(existingElements(), this);
  }

  public void onEdit(FormView view, FormElement e, int index) {
    // The index is not passed on; the edited element returns through onEditCompleted, where
    // view.replace receives only the element.
    elementPresenter.editElement(e, this);
  }

  public void onDelete(FormView view, FormElement e, int index) {
    try {
      // A declined confirmation throws CancellationException, so delete(index) runs only after the
      // user confirms and a decline changes nothing.
      view.confirmDeletion(e);
      view.delete(index);
    } catch(CancellationException ex) {
    }
  }

  public void onNewCompleted(ElementPresenter p, FormElement e) {
    this.view.add(e);
  }

  public void onEditCompleted(ElementPresenter p, FormElement e) {
    this.view.replace(e);
  }

  /**
   * A cancelled element dialog leaves the form view as it was.
   */
  public void onCancelled(ElementPresenter p) {
  }

  /**
   * Fetches the groups of domainName through AccountTools and maps each Group to its name, so the
   * view's group choices are plain strings.
   */
  private String[] getGroups() {
    Iterator<Group> itr = Arrays.asList(AccountTools.getGroups(domainName, context)).iterator();
    Collection<String> c = Algorithms.copy(TransformIterator.iterator(itr, new Transform<Group, String>() {
      public String transform(Group g) {
        return g.getName();
      }
    }));
    return c.toArray(new String[c.size()]);
  }

  /**
   * A name that is empty after trimming, for example "   ", fails first; the duplicate check then
   * compares the name exactly as entered against existingForms.
   */
  private boolean validate(FormView v) {
    if(v.getName().trim().length() == 0) {
      v.showBadNameError();
      return false;
    }
    if(!edit && existingForms.contains(v.getName())) {
      v.showNameExistsError(v.getName());
      return false;
    }
    return true;
  }

  /**
   * Reads the elements back from the view rather than from a Form, so added and deleted elements
   * that are not yet submitted are counted.
   */
  private Collection<String> existingElements() {
    FormElement[] elements = this.view.getElements();
    Collection<String> names = CollectionTools.newLinkedList();
    for(FormElement element : elements) {
      names.add(element.getName());
    }
    return names;
  }

    }
