/*
 * Shows a list that mixes section headers and applications, each wrapped in an Outcome. A
 * TextOutcome renders as an upper-cased, theme-colored header, and any other item is cast to
 * ValueOutcome<Application> and rendered as an app cell. Tapping an app's image opens a bottom
 * sheet with three choices: toggle its favorite state through GroupLoader, open its URL in
 * whatever activity can view it, or cancel. The sheet is closed after any choice. The adapter
 * keeps the list it was given, so callers that change that list must notify the adapter
 * themselves.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.composer.ChooserBottomSheet;
import app.composer.ChooserBottomSheet.ChoiceItem;
import app.social.GroupLoader;
import app.util.Logger;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Application;
import zalnovel.model.Theme;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements are expected to be TextOutcome headers or ValueOutcome<Application> apps;
     * getItemViewType treats anything that is not a TextOutcome as an app.
     */
    private List<Outcome> items;
    private Context context;
    private FragmentManager fragmentManager;

    public AppsAdapter(Context context, FragmentManager fragmentManager,  List<Outcome> items) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    private Outcome getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 0 means a section header and 1 an app cell. onCreateViewHolder inflates by these
     * numbers and onBindViewHolder picks the bind by holder class, so the three must stay in step.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof TextOutcome) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder)
                    .bind((TextOutcome) getItem(position));
        } else {
            ((AppViewHolder) holder)
                    .bind((ValueOutcome<Application>) getItem(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SectionViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_apps_section, parent, false));
        }

        return new AppViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.app_cell_layout, parent, false));
    }

    /**
     * Static because it needs nothing from the adapter; the theme's "primario" color is resolved
     * once when the holder is created and reused on every bind.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final int color;

        SectionViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.section_name);

            final Context context = view.getContext();
            final Theme theme = SessionManager.getTheme(context);
            color = Theme.resolveColor(theme, "primario");
        }

        void bind(@NonNull TextOutcome textOutcome) {
            title.setText(textOutcome.getText().toString().toUpperCase());

            Theme.applyTextColorValue(title, color);
        }
    }

    /**
     * Inner, not static, because the click handling uses the adapter's context and fragment
     * manager.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageButton image;
        private ImageView favorite;

        AppViewHolder(View view) {
            super(view);

            // The title view is looked up with an id from the androidx.media R class, so the cell
            // layout must define a view with that id.
            title = view.findViewById(androidx.media.R.id.title);
            image = view.findViewById(R.id.img);
            favorite = view.findViewById(R.id.favorite);
        }

        void bind(@NonNull ValueOutcome<Application> applicationOutcome) {
            final Application app = applicationOutcome.getValue();

            title.setText(app.getName());
            // GONE rather than INVISIBLE, so a non-favorite cell does not reserve space for the
            // marker.
            favorite.setVisibility(app.isFavorite() ? View.VISIBLE : View.GONE);

            // Display options are rebuilt on every bind; the first setter receives a FadeInBitmapDisplayer built
            // with 0.
            final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.displayer(new FadeInBitmapDisplayer(0));
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            final DisplayImageOptions options = optionsBuilder.build();

            // Images are cached in memory and on disk, so rebinding the same URL while scrolling
            // does not download it again.
            ImageLoader.getInstance().displayImage(app.getImage(), image, options);

            // The listener is replaced on every bind and captures this bind's app, so a recycled
            // holder acts on the app it currently shows.
            image.setOnClickListener(
                    v -> {
                        final ArrayList<ChoiceItem> items = new ArrayList<>();
                        items.add(
                                new ChoiceItem(
                                        R.id.apps_favorite,
                                        v.getResources().getText(
                                                app.isFavorite()
                                                        ? R.string.apps_unfavorite
                                                        : R.string.apps_favorite
                                        )
                                )
                        );

                        items.add(
                                new ChoiceItem(R.id.apps_open,
                                        v.getResources().getText(R.string.apps_open_app)
                                )
                        );

                        items.add(
                                new ChoiceItem(R.id.apps_cancel,
                                        v.getResources().getText(R.string.cancel)
                                )
                        );

                        // The callback switches only on the favorite and open ids; the cancel id
                        // matches no case and goes straight to the dismiss.
                        ChooserBottomSheet.newInstance(items, null, (itemId, position, bottomSheet) -> {
                            switch (itemId) {
                                case R.id.apps_favorite:
                                    // The callback given to toggleGroup updates the marker from
                                    // the application it receives, and the line after it also sets
                                    // the marker from app right away.
                                    GroupLoader.toggleGroup(context, app,
                                            application -> favorite.setVisibility(
                                                    application.isFavorite() ? View.VISIBLE : View.GONE
                                            ));
                                    favorite.setVisibility(app.isFavorite() ? View.VISIBLE : View.GONE);
                                    break;

                                case R.id.apps_open:
                                    final Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(app.getUrl())
                                    );

                                    // resolveActivity returns null when no installed activity
                                    // handles the URL, and starting the intent would then throw
                                    // ActivityNotFoundException, so that case is only logged.
                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                        context.startActivity(intent);
                                    } else {
                                        Logger.logDebug("****************** Message that not installed messenger client ****************** ");
                                    }
                                    break;
                            }

                            // Runs for every choice, including cancel, so the sheet does not stay
                            // open after a tap.
                            bottomSheet.dismiss();
                        })
                        .show(fragmentManager, ChooserBottomSheet.class.getName());
                    }
            );
        }
    }
}
