/*
 * Shows one onboarding page: newInstance packs a title string, an image drawable and a content
 * string resource id into the arguments, and onCreateView reads them back to fill the layout.
 */
package app.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import zalnovel.barbosasm.R;

public class OnboardFragment extends Fragment {

    public static OnboardFragment newInstance(@StringRes int title, @DrawableRes int drawable, @StringRes int content) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView; a missing key makes getInt return
        // 0, which is not a valid resource id.
        bundle.putInt("title", title);
        bundle.putInt("image", drawable);
        bundle.putInt("content", content);

        OnboardFragment fragment = new OnboardFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_onboard, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getInt("title"));
        ((ImageView) view.findViewById(R.id.image)).setImageResource(getArguments().getInt("image"));
        ((TextView) view.findViewById(R.id.content)).setText(getArguments().getInt("content"));

        return view;
    }
}
