/*
 * Holds a side-menu child entry: its name, fixed at construction and matched by menu lookups, and
 * a checked flag callers may change.
 */
package eu.valritor.template.Model;

/**
 * A child entry of a side menu header.
 */
public class SubMenuItem {

    String name;
    boolean checked;

    public SubMenuItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
