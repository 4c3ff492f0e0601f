/*
 * Opens the URL of a clicked link preview through the owner's context.
 */
package zalnovel.ui.view;

import android.view.View;

import app.util.AndroidUtils;

class LinkClickListener implements View.OnClickListener {
	private final  PostShareView owner;

	LinkClickListener(PostShareView ref) {
		owner = ref;
	}

	@Override
	public void onClick(View view) {
		// PostShareView registers this listener only on LinkView children, so the cast holds.
		String url = ((LinkView) view).getLink().getUrl();
		AndroidUtils.openUrl(url, owner.getContext());
	}
}
