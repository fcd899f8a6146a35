package com.cydalor.viggle.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * The answer to an identify (fingerprint) request: the matches, if any, what to do next when there
 * is none ("auto" to try again, "manual" to search, "invalid" to stop), and the histories to send
 * back with the next fingerprint. The histories are kept as the JSON text the server sent, so they
 * go back unchanged and the response can travel in an Intent.
 */
public class IdentifyResponse extends AModel {

	private static final long serialVersionUID = -6946130471580425117L;

	@SerializedName("match_data")
	private List<MatchData> matchData;

	@SerializedName("next_action")
	private String nextAction;

	@SerializedName("histories")
	@JsonAdapter(RawJsonAdapter.class)
	private String histories;

	public List<MatchData> getMatchData() {
		return matchData;
	}

	public String getNextAction() {
		return nextAction;
	}

	/**
	 * The histories as a JSON tree, or null when the response has none.
	 */
	public JsonElement getHistories() {
		return histories == null ? null : new JsonParser().parse(histories);
	}

	/**
	 * The histories as JSON text, or null when the response has none.
	 */
	public String generateHistoriesJson() {
		return histories;
	}

	/**
	 * Reads any JSON value as its text and writes the text back as JSON.
	 */
	public static class RawJsonAdapter extends TypeAdapter<String> {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.jsonValue(value);
			}
		}

		@Override
		public String read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			return new JsonParser().parse(in).toString();
		}
	}
}
