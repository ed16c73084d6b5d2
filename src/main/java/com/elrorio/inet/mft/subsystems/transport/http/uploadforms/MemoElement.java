package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A multi-line text field with its preset value.
 */
public class MemoElement extends FormElement {

    public interface Visitor {
        Object visit(MemoElement element) throws Exception;
    }

    private String value;

    public MemoElement() {
    }

    public MemoElement(String name, String value, boolean required) {
        super(name, required);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object accept(Object visitor) throws Exception {
        return ((Visitor) visitor).visit(this);
    }
}
