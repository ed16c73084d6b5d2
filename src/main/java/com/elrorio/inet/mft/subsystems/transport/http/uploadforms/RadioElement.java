package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A group of radio buttons, one for each given value.
 */
public class RadioElement extends FormElement {

    public interface Visitor {
        Object visit(RadioElement element) throws Exception;
    }

    private String[] values;

    public RadioElement() {
    }

    public RadioElement(String name, String[] values, boolean required) {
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
