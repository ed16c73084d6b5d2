package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A drop-down list offering the given values.
 */
public class DropdownElement extends FormElement {

    public interface Visitor {
        Object visit(DropdownElement element) throws Exception;
    }

    private String[] values;

    public DropdownElement() {
    }

    public DropdownElement(String name, String[] values, boolean required) {
        super(name, required);
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public Object accept(Object visitor) throws Exception {
        return ((Visitor) visitor).visit(this);
    }
}
