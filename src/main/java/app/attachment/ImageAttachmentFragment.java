/*
 * Displays an image attachment in a zoomable view, loaded from the attachment's real URL. A
 * connectivity listener shows an indefinite snackbar when the connection is lost. When the
 * connection returns, it hides the snackbar and loads the image again. Single taps are forwarded
 * to onImageTapped through SingleTapListener.
 */
package app.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import app.util.ImageUtils;
import app.util.AndroidUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.model.Attachment;

public class ImageAttachmentFragment extends AttachmentFragment implements CallbackManager.Listener {
    private ImageViewTouch imageView;
    private CallbackManager connectivityMonitor;
    private Snackbar snackbar;
    
    @NonNull
    public static ImageAttachmentFragment newInstance(@NonNull Attachment attachment) {
        Bundle args = new Bundle();
        args.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        ImageAttachmentFragment fragment = new ImageAttachmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses getRealUrl, whereas the video and web viewers use getUrl.
     */
    private void loadImage() {
        Attachment attachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        ImageUtils.loadImage(attachment.getRealUrl(), imageView);
    }
    
    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        // Callbacks can arrive after the view or the activity is gone, and the snackbar needs
        // getView, so those cases are skipped.
        if ((getActivity() == null) || (getActivity().isFinishing()) || (getView() == null)) {
            return;
        }
        
        if (!hasConnection) {
            // A new snackbar is made only when none is showing or queued, so repeated offline
            // events do not stack messages.
            if ((snackbar == null) || (!snackbar.isShownOrQueued())) {
                snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } else {
            if ((snackbar != null) && (snackbar.isShownOrQueued())) {
                snackbar.dismiss();
            }
            
            // Reloads on every connected event, even when no snackbar was shown.
            loadImage();
        }
    }
    
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_attachment, container, false);
        imageView = view.findViewById(R.id.attachment_image);
        return view;
    }

    @Override
    public void onDestroy() {
        // The monitor is registered in onViewCreated and released only here, so it survives view
        // recreation. The null check covers a fragment whose view was never created.
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(getContext());
        }
        
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
        imageView.setSingleTapListener(new SingleTapListener(this));
        
        // Registering only once stops a recreated view from adding a second listener.
        if (connectivityMonitor == null) {
            connectivityMonitor = CallbackManager.register(this, getContext());
        }
    }
}
