package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A one-line text field with its preset value.
 */
public class TextElement extends FormElement {

    public interface Visitor {
        Object visit(TextElement element) throws Exception;
    }

    private String value;

    public TextElement() {
    }

    public TextElement(String name, String value, boolean required) {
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
