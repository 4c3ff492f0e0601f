/*
 * Routes taps on the download and info buttons to the owning fragment. The download button always
 * uses DOWNLOAD_ONLY, and any other view id is ignored.
 */
package app.attachment;

import android.view.View;

import zalnovel.barbosasm.R;

class DownloadClickListener implements View.OnClickListener {
    final AttachmentFragment fragment;

    DownloadClickListener(AttachmentFragment aFragment) {
        fragment = aFragment;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.attachment_action_download:
                fragment.requestDownload(AttachmentFragment.DOWNLOAD_ONLY);
                break;
            case R.id.attachment_action_info:
                fragment.showInfo();
                break;
        }
    }
}
