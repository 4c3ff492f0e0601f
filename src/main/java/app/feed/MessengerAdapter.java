/*
 * Shows a row of messenger icons for a user and, on a tap, opens that messenger's link. Each
 * holder binds an icon image from its item. Its onClick asks ContactSuggestions for template text,
 * strips spaces and parentheses from it and hands the result to openUrl, which logs an analytics
 * event naming the messenger and then fires a view intent.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.social.ContactSuggestions;
import app.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.model.UserMessenger;

public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.MessengerViewHolder> {

    private final List<UserMessenger> items;

    class MessengerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView iconView;

        @Override
        public void onClick(View view) {
            // getLayoutPosition picks the item as currently laid out; a null template means there
            // is no link, and the tap is ignored.
            String templateText = ContactSuggestions.getTemplateText(items.get(getLayoutPosition()));
            if (templateText != null) {
                // Removing spaces and brackets turns text such as "a (b) c" into "abc" before it
                // is parsed as a URI.
                openUrl(view.getContext(), templateText.replace(" ", "").replace("(", "").replace(")", ""));
            }
        }

        MessengerViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.image_messenger_icon);
            view.setOnClickListener(this);
        }

        void bind(@NonNull UserMessenger userMessenger) {
            ImageLoader.getInstance().displayImage(userMessenger.getUserMessengerValue().getIcon().getUrl(), iconView);
        }

        private void openUrl(@NonNull Context context, @NonNull String str) {
            UserMessenger userMessenger = items.get(getLayoutPosition());

            // Capacity 1, because the event carries only the name of the messenger tapped.
            Map<String, Object> hashMap = new HashMap<>(1);
            hashMap.put("destino", userMessenger.getUserMessengerValue().getName());

            AnalyticsTracker.trackActionWithProperties(context, "Clicou em uma ferramenta do fast profile.", hashMap);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            // When no app can handle the URI, the intent is dropped silently instead of
            // startActivity throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    public MessengerAdapter(@NonNull List<UserMessenger> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(MessengerViewHolder messengerViewHolder, int i) {
        messengerViewHolder.bind(this.items.get(i));
    }

    @Override
    public MessengerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MessengerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_user_messenger, viewGroup, false));
    }
}
