package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * An upload form of the web client: the fields a user fills in when uploading files, whether it is
 * offered, whether one filled form covers the whole batch of files, and the group it is offered to.
 */
public class Form {

    private String name;
    private String description;
    private boolean enabled;
    private boolean batch;
    private String group;
    private FormElement[] elements;

    public Form() {
        elements = new FormElement[0];
    }

    public Form(String name, String description, boolean enabled, boolean batch, String group, FormElement[] elements) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.batch = batch;
        this.group = group;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public FormElement[] getElements() {
        return elements;
    }

    public void setElements(FormElement[] elements) {
        this.elements = elements;
    }
}
