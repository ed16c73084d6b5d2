package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Edits a domain's list of upload forms in a FormsView; each form is added or edited through a FormPresenter.
 */
public class VisualFormsPresenter implements FormsPresenter, FormsView.Listener, FormPresenter.Listener {

  private final FormsView view;
  private final FormPresenter formPresenter;

  private FormsPresenter.Listener listener;

  public VisualFormsPresenter(FormsView view, FormPresenter formPresenter) {
    Assert.notNull(view);
    this.view = view;
    Assert.notNull(formPresenter);
    this.formPresenter = formPresenter;
  }

  public void showForms(Form[] forms, FormsPresenter.Listener listener) {
    Assert.notNull(forms);
    Assert.notNull(listener);
    this.listener = listener;
    view.setForms(forms);
    view.show(this);
  }

  public void onSubmit(FormsView view) {
    this.view.hide();
    listener.onCompleted(this, view.getForms());
  }

  public void onCancel(FormsView view) {
    this.view.hide();
    listener.onCancelled(this);
  }

  public void onAdd(FormsView view) {
    formPresenter.newForm(existingForms(), this);
  }

  public void onEdit(FormsView view, Form form, int index) {
    formPresenter.editForm(form, this);
  }

  public void onDelete(FormsView view, Form form, int index) {
    try {
      view.confirmDeletion(form);
      view.delete(index);
    } catch(CancellationException ex) {
    }
  }

  public void onNewCompleted(FormPresenter presenter, Form form) {
    view.add(form);
  }

  public void onEditCompleted(FormPresenter presenter, Form form) {
    view.replace(form);
  }

  public void onCancelled(FormPresenter presenter) {
  }

  private Collection<String> existingForms() {
    Form[] forms = view.getForms();
    Collection<String> names = new ArrayList<String>();
    for (int i = 0; i < forms.length; i++) {
      names.add(forms[i].getName());
    }
    return names;
  }
}
