/*
 * Background job started by LinkViewSummary.resolveLink. It posts {"url": link} as JSON to a
 * crawler endpoint and maps the response's "payload" object into a LinkPreview stored on the
 * summary. A titled preview is drawn on the UI thread by ResolvedLinkUpdater. A non-200 status, a
 * null response or any exception posts ResolveFailedRunnable, but only while the view has a
 * handler. A missing payload or title only clears resolving, without calling the listener.
 */
package zalnovel.ui.view.link;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.api.ApiClient;
import app.util.JsonMapper;

import org.json.JSONObject;

import zalnovel.model.LinkPreview;

class LinkResolveTask implements Runnable {
    final LinkViewSummary summary;
    final String link;
    final Context context;
    final LinkViewSummary.OnResolveListener listener;

    LinkResolveTask(LinkViewSummary summary, String link, Context context, LinkViewSummary.OnResolveListener listener) {
        this.summary = summary;
        this.link = link;
        this.context = context;
        this.listener = listener;
    }

    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", link);

            Request.Builder builder = new Request.Builder();
            builder.url("https://p-wsnotification.example/webcrawler");
            builder.post(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
            Request request = builder.build();

            // execute() blocks, so run() must stay on a worker thread, as resolveLink arranges.
            Response response = ApiClient.createHttpClient(context, true).newCall(request).execute();

            // A null response or a non-200 status is reported as a failed resolve.
            if (response != null && response.code() == 200) {
                JSONObject dataObject = new JSONObject(response.body().string());

                if (dataObject.has("payload")) {
                    // resolvedLink is written here on the worker thread and read later on the UI
                    // thread by ResolvedLinkUpdater.
                    this.summary.resolvedLink = JsonMapper.getInstance().readValue(dataObject.getJSONObject("payload").toString(), LinkPreview.class);
                    // Copies the preview's link value into its url property.
                    summary.resolvedLink.setUrl(summary.resolvedLink.getLink());

                    // A preview without a title counts as invalid (see hasValidLink), and nothing
                    // is posted, so the resolve listener gets no callback.
                    if (summary.resolvedLink.hasTitle()) {
                        summary.getHandler().post(new ResolvedLinkUpdater(this));
                    } else {
                        summary.resolving = false;
                    }
                } else {
                    summary.resolving = false;
                }
            } else if (summary.getHandler() != null) {
                // post runs the runnable on the UI thread; when the view is detached and has no
                // handler, the failure is dropped and resolving stays true.
                summary.post(new ResolveFailedRunnable(this));
            }
        } catch (Exception e) {
            // Any exception, including JSON parse or mapping errors, takes the same failure route
            // as a bad status.
            if (summary.getHandler() != null) {
                summary.post(new ResolveFailedRunnable(this));
            }
        }
    }
}
