/*
 * Fetches one page of group polls with a blocking call that uses the shared Jackson mapper. The
 * parsed polls go to the repository's deliverList with the requested limit. A non-2xx response, or
 * an I/O failure (which is also logged), ends in notifyEmpty instead.
 */
package app.social;

import android.content.Context;

import app.api.ApiClient;
import app.api.PollApi;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ItemList;
import zalnovel.model.Poll;

class FeedLoadTask implements Runnable {

	final CommentRepository loader;
	final Context context;
	final int page;
	final int limit;
	final CommentRepository.ListCallback callback;

	FeedLoadTask(
		CommentRepository loader,
		Context context,
		int page,
		int limit,
		CommentRepository.ListCallback callback) {
		this.loader = loader;
		this.context = context;
		this.page = page;
		this.limit = limit;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			Response response = ApiClient
				.createService(PollApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getGroupPolls(page, limit)
				.execute();

			if (response.isSuccessful()) {
				// The body is read as an ItemList whose items are a Poll array. The array is
				// copied into a resizable ArrayList before delivery.
				ArrayList<Poll> polls = new ArrayList<>(Arrays.asList((Poll[]) ((ItemList) response.body()).getItems()));
				loader.deliverList(polls, limit, callback);
			} else {
				loader.notifyEmpty(callback);
			}
		} catch (IOException exception) {
			Logger.logException(exception);
			loader.notifyEmpty(callback);
		}
	}

}
