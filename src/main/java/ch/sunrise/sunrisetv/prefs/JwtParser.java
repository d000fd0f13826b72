/*
 * Extracts the middle, URL-safe Base64 payload of a three-part token and parses it as a JSON
 * object.
 */
package ch.sunrise.sunrisetv.prefs;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class JwtParser {

	public static JsonObject parseJwtPayload(String token) {
		// Pattern.quote is needed because split takes a regex, and a bare dot would match every
		// character. Any other segment count throws IllegalStateException, and an empty decoded
		// payload returns null.
		String[] pieces = token.split(Pattern.quote("."));

		if (pieces.length != 3) {
			throw new IllegalStateException(
					"Expected JWT to have 3 segments separated by . , but it has " + pieces.length + " segments");
		}

		byte[] body = Base64.decode(pieces[1], Base64.URL_SAFE);
		String bodyEncoded = (body == null) ? null : new String(body, Charset.forName("UTF-8"));
		return !TextUtils.isEmpty(bodyEncoded) ? new JsonParser().parse(bodyEncoded).getAsJsonObject() : null;
	}
}
