package com.quarero.custom_widget;

/**
 * One spinner choice: the value sent to the server, the label shown and, for dealerships, the
 * dealer's e-mail.
 */
public class SpinnerData {

    private String value;
    private String label;
    private String email;

    public SpinnerData(String value, String label, String email) {
        this.value = value;
        this.label = label;
        this.email = email;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getEmail() {
        return email;
    }

    /**
     * ArrayAdapter shows toString(), so this is the label.
     */
    @Override
    public String toString() {
        return label;
    }
}
