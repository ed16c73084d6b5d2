package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;

public interface FormsView {

    void show(Listener listener);

    void hide();

    int moveUp(int index);

    int moveDown(int index);

    void select(int index);

    void add(Form form);

    void replace(Form form);

    void delete(int index);

    void confirmDeletion(Form form) throws CancellationException;

    Form[] getForms();

    void setForms(Form[] forms);

    public interface Listener {

        void onSubmit(FormsView view);

        void onCancel(FormsView view);

        void onAdd(FormsView view);

        void onEdit(FormsView view, Form form, int index);

        void onDelete(FormsView view, Form form, int index);
    }
}
