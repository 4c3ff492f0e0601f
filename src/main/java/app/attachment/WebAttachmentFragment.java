/*
 * Shows attachments that have no native viewer by loading them in a WebView through an embedded
 * online document viewer, sending the headers from AttachmentFragmentFactory. Like the image
 * viewer, it tracks connectivity. Going offline shows an indefinite snackbar, and coming back
 * online dismisses it and reloads. A custom WebViewClient blanks the page when the main document
 * fails to load.
 */
package app.attachment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import app.util.AndroidUtils;

import zalnovel.barbosasm.R;
import zalnovel.callback.CallbackManager;
import zalnovel.model.Attachment;

public class WebAttachmentFragment extends AttachmentFragment implements CallbackManager.Listener {
    private WebView webView;
    private Snackbar snackbar;
    private CallbackManager connectivityMonitor;

    @NonNull
    public static WebAttachmentFragment newInstance(@NonNull Attachment attachment) {
        Bundle args = new Bundle();
        args.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        WebAttachmentFragment fragment = new WebAttachmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadDocument() {
        Attachment attachment =
                getArguments().getParcelable("zalnovel.extras.ATTACHMENT");
        StringBuilder urlSb = new StringBuilder();
        urlSb.append("https://docs.google.com/gview?embedded=true&url=");
        // Uri.encode percent-encodes the attachment URL so that its own slashes and query stay
        // inside the viewer's url parameter; for example, "?" becomes %3F.
        urlSb.append(Uri.encode(attachment.getUrl()));
        webView.loadUrl(urlSb.toString(), AttachmentFragmentFactory.buildRequestHeaders(getContext()));
    }

    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
        }

        if (!hasConnection) {
            // Only one offline snackbar exists at a time. A new one is made when none is showing
            // or queued.
            if ((snackbar == null) || (!snackbar.isShownOrQueued())) {
                snackbar = AndroidUtils.makeSnackbarFromRes(getView(), R.string.noConnection);
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } else {
            if ((snackbar != null) && (snackbar.isShownOrQueued())) {
                snackbar.dismiss();
            }

            // Each reconnect reloads the document from the start.
            loadDocument();
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_attachment, container, false);
        webView = view.findViewById(R.id.pdf_web_view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Registered once in onViewCreated and released only when the fragment itself is
        // destroyed.
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(getContext());
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client is set before the first loadUrl so that a failure on that first page also
        // reaches onReceivedError.
        webView.setWebViewClient(new ErrorWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        loadDocument();

        // The null check stops a second registration when the view is created again.
        if (connectivityMonitor == null) {
            connectivityMonitor = CallbackManager.register(this, getContext());
        }
    }

    class ErrorWebViewClient extends WebViewClient {
        /**
         * Replaces the failed page with an empty one.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // onReceivedError also fires for failed subresources; only a failed main document
            // blanks the whole view.
            if (!request.isForMainFrame()) {
                return;
            }
            // about:blank replaces the failed page, and the empty HTML document then leaves a
            // blank view. invalidate requests a redraw.
            view.loadUrl("about:blank");
            view.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "UTF-8", null);
            view.invalidate();
        }
    }
}
