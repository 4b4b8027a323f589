/*
 * Signals that a required form field has no value, carrying the field's label.
 */
package com.solbedor.Scenes.Form.ViewTypeFactory;

public class RequiredNotSetException extends Exception {
    private final String label;

    public RequiredNotSetException(String id, String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
