/*
 * Shows an attachment with no recognized extension by handing it to an AttachmentView in the
 * no-extension layout. The download and info actions come from AttachmentFragment.
 */
package app.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;
import zalnovel.ui.view.AttachmentView;

public class DocumentAttachmentFragment extends AttachmentFragment {
    private AttachmentView attachmentView;
    
    @NonNull
    public static DocumentAttachmentFragment newInstance(@NonNull Attachment attachment) {
        Bundle arguments = new Bundle();
        DocumentAttachmentFragment fragment = new DocumentAttachmentFragment();
        arguments.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_ext_attachment, container, false);
        // Kept so that onViewCreated can bind the attachment after the base class has wired the
        // buttons.
        attachmentView = view.findViewById(R.id.preview_image_doc);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first, so dateFormat and the action buttons are set up before the attachment
        // is shown.
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        Attachment attachment = args.getParcelable("zalnovel.extras.ATTACHMENT");
        attachmentView.setAttachment(attachment);
    }
}
