/*
 * Drives an ElementView for creating or editing a single FormElement. newElement and editElement
 * fill the view and show it with this presenter as its listener, and the view reports back through
 * onSubmit and onCancel. When editing, element.accept(this) dispatches to the matching visit
 * method, which sets the type and value text. On submit the input is validated, createElement maps
 * the chosen type string back to a concrete element class, the view is hidden, and the Listener is
 * told of a new or edited element according to the edit flag.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.Collection;

public class VisualElementPresenter implements ElementPresenter, ElementView.Listener, TextElement.Visitor,
        MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {

    /**
     * The order in which the view offers the types. Each entry is the same constant that visit
     * writes and createElement compares against.
     */
    private final String[] TYPES = new String[] {
            presenterStrings[3], presenterStrings[2], presenterStrings[1], presenterStrings[4],
            presenterStrings[0] };

    private final ElementView view;
    private Listener listener;
    /**
     * Chooses between onEditCompleted and onNewCompleted, and turns off the duplicate-name check
     * while editing.
     */
    private boolean edit;
    /**
     * Names already in use, checked only when creating. editElement leaves whatever collection the
     * last newElement call stored.
     */
    private Collection<String> existingElements;

    public VisualElementPresenter(ElementView view) {
        super();

        Assert.notNull(view);

        this.view = view;
        existingElements = CollectionTools.newLinkedList();
    }

    /**
     * A new element starts with an empty name and value and is marked required.
     */
    public void newElement(Collection<String> existingElements, Listener listener) {
        this.existingElements = existingElements;
        this.listener = listener;
        edit = false;

        view.setName("");
        view.setTypes(TYPES);
        view.setValue("");
        view.setRequired(true);
        view.setNew(true);
        view.show(this);
    }

    /**
     * If filling the view throws anything, including inside element.accept, the view is not shown
     * and an unsupported-type error naming the element's class is displayed instead.
     */
    public void editElement(FormElement element, Listener listener) {
        this.listener = listener;
        edit = true;

        try {
            view.setName(element.getName());
            view.setTypes(TYPES);
            view.setRequired(element.isRequired());
            view.setNew(false);
            element.accept(this);
            view.show(this);
        }
        catch (Exception cause) {
            view.showUnsupportedTypeError(element.getClass().getSimpleName());
        }
    }

    /**
     * If validation fails, the view stays open for correction. createElement runs before hide, so
     * an unknown type also leaves the view open and shows the error on the parameter view, while
     * the field view is the one hidden.
     */
    public void onSubmit(ElementView view) {
        if (validate(view)) {
            try {
                FormElement element = createElement(view);
                this.view.hide();

                if (edit) {
                    listener.onEditCompleted(this, element);
                }
                else {
                    listener.onNewCompleted(this, element);
                }
            }
            catch (Exception cause) {
                view.showUnsupportedTypeError(view.getType());
            }
        }
    }

    /**
     * The view is hidden before the listener is notified.
     */
    public void onCancel(ElementView view) {
        this.view.hide();
        listener.onCancelled(this);
    }

    public ElementView visit(TextElement element) {
        view.setType(presenterStrings[3]);
        view.setValue(element.getValue());

        return view;
    }

    public ElementView visit(MemoElement element) {
        view.setType(presenterStrings[2]);
        view.setValue(element.getValue());

        return view;
    }

    /**
     * The list of values is joined into one text by StringTools.combine for editing; createElement
     * splits that text back into values.
     */
    public ElementView visit(DropdownElement element) {
        view.setType(presenterStrings[1]);
        view.setValue(StringTools.combine("", element.getValues()));

        return view;
    }

    public ElementView visit(MultiselectElement element) {
        view.setType(presenterStrings[4]);
        view.setValue(StringTools.combine("", element.getValues()));

        return view;
    }

    public ElementView visit(RadioElement element) {
        view.setType(presenterStrings[0]);
        view.setValue(StringTools.combine("", element.getValues()));

        return view;
    }

    /**
     * A name made only of whitespace is rejected, for example "  " trims to length 0. The
     * duplicate check uses the untrimmed name, matches it exactly, and applies only when creating.
     */
    private boolean validate(ElementView view) {
        if (view.getName().trim().length() == 0) {
            view.showBadNameError();
            return false;
        }
        else if (!edit && existingElements.contains(view.getName())) {
            view.showNameExistsError(view.getName());
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * The view's type string is compared to each presenterStrings constant in turn. A type that
     * matches none throws, which onSubmit turns into an unsupported-type error.
     */
    private FormElement createElement(ElementView view) throws Exception {
        if (presenterStrings[3].equals(view.getType())) {
            return new TextElement(view.getName(), view.getValue(), view.getRequired());
        }
        else if (presenterStrings[2].equals(view.getType())) {
            return new MemoElement(view.getName(), view.getValue(), view.getRequired());
        }
        else if (presenterStrings[1].equals(view.getType())) {
            return new DropdownElement(view.getName(), view.getValue().split(""), view.getRequired());
        }
        else if (presenterStrings[4].equals(view.getType())) {
            return new MultiselectElement(view.getName(), view.getValue().split(""), view.getRequired());
        }
        else if (presenterStrings[0].equals(view.getType())) {
            return new RadioElement(view.getName(), view.getValue().split(""), view.getRequired());
        }
        else {
            throw new Exception(presenterStrings[5]);
        }
    }


    /**
     * Only a one-character input is XORed with the constant; other inputs are returned as a plain
     * copy.
     */
    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 14;
        return chars;
    }
    // Decodes a string constant in place with a repeating XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= componentsDecodeKeys[i % componentsDecodeKeys.length];
        }
        return new String(chars).intern();
    }
    /**
     * Declared before presenterStrings so the key exists when that array's initializers decode
     * their entries; TYPES reads those entries per instance.
     */
    private static final char[] componentsDecodeKeys = new char[] {
        78, 85, 29, 33, 14
    };
    private static final String[] presenterStrings = {
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),

    };
}
