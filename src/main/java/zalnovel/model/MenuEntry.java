package zalnovel.model;

/**
 * One entry of the user menu: the view id its click is switched on, its title and its icon.
 */
public class MenuEntry {
    /**
     * The click handler switches on this id, so entries need distinct ids.
     */
    private final int id;
    private final String title;
    private final int iconRes;

    public MenuEntry(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    /**
     * The stored String is returned as a CharSequence.
     */
    public CharSequence getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
