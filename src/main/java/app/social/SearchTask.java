/*
 * Requests one page of comment events for an activity id, page number and text prefix through a
 * blocking call that uses the shared Jackson mapper. A 2xx body goes to
 * CommentManager.reportFailure along with the page and query. A non-2xx status, or any exception
 * (which is logged), goes to reportDone.
 */
package app.social;

import android.content.Context;

import zalnovel.api.dto.CommentEvent;
import zalnovel.api.dto.PagedResponse;

import app.api.ActivityAudienceApi;
import app.api.ApiClient;
import app.util.JsonMapper;
import app.util.Logger;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

class SearchTask implements Runnable {

	final Context context;
	final int groupId;
	final int page;
	final CharSequence query;
	final CommentManager.ReplyCallback callback;

	/**
	 * The constructor maps container to groupId, type to page, and prefix to query.
	 */
	SearchTask(Context context, int container, int type, CharSequence prefix,
			   CommentManager.ReplyCallback callback) {
		this.context = context;
		this.groupId = container;
		this.page = type;
		this.query = prefix;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			Response<PagedResponse<CommentEvent>> response = ApiClient
				.createService(ActivityAudienceApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getActivityComments(groupId, page, query)
				.execute();

			if (response.isSuccessful()) {
				PagedResponse<CommentEvent> events = response.body();
				CommentManager.reportFailure(events, page, query, callback);
			} else {
				CommentManager.reportDone(callback);
			}
		} catch (Exception exception) {
			Logger.logException(exception);
			CommentManager.reportDone(callback);
		}
	}

}
