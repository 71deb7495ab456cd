/*
 * Reads a Retrofit response body into a single string.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.client.Response;

public class ResponseReader {
	/**
	 * Lines are joined with their line breaks dropped, so "a\nb" comes back as "ab". On an
	 * IOException the error is logged, and the text read so far, possibly empty, is returned.
	 */
	public static String readBody(Response response){
		BufferedReader reader;
		StringBuilder out = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					out.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toString();
	}
}
