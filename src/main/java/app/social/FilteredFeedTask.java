/*
 * Fetches polls from getUserPolls, using a boolean flag and a page number, through a blocking call
 * with the shared Jackson mapper. A 2xx result passes the polls to the repository's deliverList. A
 * non-2xx status, or an I/O failure (which is also logged), goes to notifyEmpty.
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

class FilteredFeedTask implements Runnable {

	final CommentRepository loader;
	final Context context;
	/**
	 * Sent unchanged as the first argument of getUserPolls.
	 */
	final boolean flag;
	final int page;
	final CommentRepository.ListCallback callback;

	FilteredFeedTask(CommentRepository loader, Context context, boolean state, int number,
			CommentRepository.ListCallback callback) {
		this.loader = loader;
		this.context = context;
		this.flag = state;
		this.page = number;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			Response response = ApiClient
				.createService(PollApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getUserPolls(flag, page)
				.execute();

			if (response.isSuccessful()) {
				// The ItemList's Poll array is copied into a resizable list before being handed to
				// deliverList along with the page number.
				ArrayList<Poll> polls = new ArrayList<>(Arrays.asList((Poll[]) ((ItemList) response.body()).getItems()));
				loader.deliverList(polls, page, callback);
			} else {
				loader.notifyEmpty(callback);
			}
		} catch (IOException exception) {
			Logger.logException(exception);
			loader.notifyEmpty(callback);
		}
	}

}
