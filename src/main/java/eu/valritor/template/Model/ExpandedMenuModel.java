package eu.valritor.template.Model;

/**
 * A header of the side menu. Used as a HashMap key by identity, so equals and hashCode are not
 * overridden.
 */
public class ExpandedMenuModel {

    String iconName;
    boolean checked;

    public ExpandedMenuModel() {

    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
