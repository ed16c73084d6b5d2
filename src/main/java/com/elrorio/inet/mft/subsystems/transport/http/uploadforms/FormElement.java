package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A field of an upload form: its name, whether the user must fill it, and its kind (the subclass).
 */
public abstract class FormElement {

    private String name;
    private boolean required;

    protected FormElement() {
    }

    protected FormElement(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Calls the visit method of the visitor that takes this kind of element.
     *
     * @param visitor a visitor of this kind of element
     * @return what the visitor returns
     * @throws Exception the visitor does not take this kind of element, or fails
     */
    public abstract Object accept(Object visitor) throws Exception;
}
