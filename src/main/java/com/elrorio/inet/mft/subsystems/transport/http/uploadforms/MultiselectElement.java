package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A list from which several of the given values can be chosen.
 */
public class MultiselectElement extends FormElement {

    public interface Visitor {
        Object visit(MultiselectElement element) throws Exception;
    }

    private String[] values;

    public MultiselectElement() {
    }

    public MultiselectElement(String name, String[] values, boolean required) {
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
