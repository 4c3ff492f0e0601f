/*
 * Title paired with a selection flag; the flag starts unset (null), and isChecked reports an unset
 * flag as false.
 */
package zalnovel.model;

public class SelectableItem {
    private String title;
    private Boolean checked;

    public SelectableItem(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked != null ? checked : false;
    }
    
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
