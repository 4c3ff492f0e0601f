/*
 * Renders menu entries as rows, each with a theme-tinted icon and a title, and draws the exit
 * entry in red.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;
import zalnovel.model.MenuEntry;

public class MenuAdapter extends ArrayAdapter<MenuEntry> {
    private Context context;
    private List<MenuEntry> items;

    public MenuAdapter(Context context, List<MenuEntry> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the list given to the constructor, which ArrayAdapter also holds.
        MenuEntry menuEntry = items.get(position);

        // Reuses a recycled row when one is given and inflates only for new rows; inflating with
        // no parent leaves the root's layout params unapplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_new_menu_item, null);
        }

        ImageView icon = convertView.findViewById(R.id.itens_icon);
        TextView name = convertView.findViewById(R.id.new_menu_item_name);

        icon.setImageResource(menuEntry.getIconRes());
        Theme.applyTint(icon, "primario");

        name.setText(menuEntry.getTitle());
        // The title color is reset on every call, so a recycled row that last showed the red exit
        // entry returns to the normal color.
        name.setTextColor(context.getResources().getColor(R.color.background_color));

        // Only the entry whose id is R.id.exit gets a red label and a red filter over its icon,
        // applied after the theme tint.
        if (menuEntry.getId() == R.id.exit){
            name.setTextColor(Color.RED);
            icon.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            icon.setImageDrawable(icon.getDrawable());
        }

        return convertView;
    }
}
