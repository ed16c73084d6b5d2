package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

public interface ElementView {

    void show(Listener listener);

    void hide();

    void setNew(boolean flag);

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);

    void setTypes(String[] types);

    String getValue();

    void setValue(String value);

    boolean getRequired();

    void setRequired(boolean required);

    void showBadNameError();

    void showNameExistsError(String name);

    void showUnsupportedTypeError(String type);

    public interface Listener {

        void onSubmit(ElementView view);

        void onCancel(ElementView view);
    }
}
