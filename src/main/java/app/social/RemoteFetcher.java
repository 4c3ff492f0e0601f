/*
 * Blocking helpers for page data that run on the calling thread. Each one builds a PageApi service
 * with the shared Jackson mapper, executes one request, and uses the body only on a 2xx status.
 * The list methods copy the ItemList's items array into a new ArrayList and return an empty list
 * on failure, while fetchGroup and fetchPage return null instead. I/O errors are logged, except in
 * fetchGroup, which only prints the stack trace.
 */
package app.social;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.PageApi;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;
import zalnovel.model.PagesDefault;
import zalnovel.model.User;

public class RemoteFetcher {

	public static List<PagesDefault> fetchPages(@NonNull Context context) {
		try {
			Response response = ApiClient
				.createService(PageApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getPages()
				.execute();

			if (response.isSuccessful()) {
				// The cast expects the converter to produce an ItemList whose items array holds
				// PagesDefault elements. The copy makes the returned list resizable.
				return new ArrayList<>(Arrays.asList((PagesDefault[]) ((ItemList) response.body()).getItems()));
			}
		} catch (IOException exception) {
			Logger.logException(exception);
		}
		return new ArrayList<>(0);
	}

	public static List<GroupDefault> fetchGroups(@NonNull Context context, @NonNull int pageId) {
		try {
			Response response = ApiClient
				.createService(PageApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getPageGroups(pageId)
				.execute();

			if (response.isSuccessful()) {
				return new ArrayList<>(Arrays.asList((GroupDefault[]) ((ItemList) response.body()).getItems()));
			}
		} catch (IOException exception) {
			Logger.logException(exception);
		}
		return new ArrayList<>(0);
	}

	/**
	 * Returns the raw body rather than parsed objects so the caller can stream it, as
	 * PostRepository does through PostSync. Returns null on a non-2xx status or an I/O failure.
	 */
	public static ResponseBody fetchGroup(@NonNull Context context, @NonNull int pageId) {
		try {
			Response<ResponseBody> response = ApiClient
				.createService(PageApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getPageActivities(pageId)
				.execute();

			if (response.isSuccessful()) {
				return response.body();
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public static List<User> fetchUsers(@NonNull Context context, @NonNull int pageId) {
		try {
			Response response = ApiClient
				.createService(PageApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getPageUsers(pageId)
				.execute();

			if (response.isSuccessful()) {
				return new ArrayList<>(Arrays.asList((User[]) ((ItemList) response.body()).getItems()));
			}
		} catch (IOException exception) {
			Logger.logException(exception);
		}
		return new ArrayList<>(0);
	}

	/**
	 * Returns a single parsed PagesDefault, or null on a non-2xx status or an I/O failure.
	 */
	public static PagesDefault fetchPage(@NonNull Context context, @NonNull int pageId) {
		try {
			Response<PagesDefault> response = ApiClient
				.createService(PageApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
				.getPage(pageId)
				.execute();

			if (response.isSuccessful()) {
				return response.body();
			}
		} catch (IOException exception) {
			Logger.logException(exception);
		}
		return null;
	}
}
