/*
 * Abstract base for search results, holding the fields that Jackson fills from JSON for every
 * result kind. getSpanned builds styled text lazily: PostHelper extracts plain text from the raw
 * body, converts it to a Spanned, and the result is cached on the instance.
 */
package zalnovel.model.search;

import android.content.Context;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.social.PostHelper;

import java.util.Date;

public abstract class SearchItem extends SearchEntry {

	@JsonProperty("activityId")
	private int activityId;

	@JsonProperty("body")
	private String body;

	@JsonProperty("date")
	private Date date;

	@JsonProperty("id")
	private int id;

	@JsonProperty("image")
	private String image;

	@JsonProperty("privacy")
	private boolean privacy;

	/**
	 * Cache for getSpanned; Jackson ignores it, and it stays null until the first call.
	 */
	@JsonIgnore
	private Spanned spannedBody;

	@JsonProperty("title")
	private String title;

	@JsonProperty("url")
	private String url;

	public SearchItem() {
	}

	public Spanned getSpanned(final Context context) {
		// Computed only once, so later calls return the cached value even when they pass a
		// different Context.
		if (spannedBody == null) {
			final String extractedText = PostHelper.extractPlainText(context, getBody());

			spannedBody = PostHelper.toSpanned(extractedText);
		}

		return spannedBody;
	}

	public String getBody() {
		return body;
	}

	public Date getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPrivacy() {
		return privacy;
	}

	public int getActivityId() {
		return activityId;
	}

}
