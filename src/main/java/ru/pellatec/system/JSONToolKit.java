/*
 * Reads a raw resource and parses its whole content as one JSON object.
 */
package ru.pellatec.system;

import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONToolKit {
	private JSONToolKit(){}
	
	
	/**
	 * Читает JSON-объект из raw-ресурса
	 * @param resources
	 * @param fileId
	 * @return
	 */
	public static JSONObject getJSONObjectFromResource(Resources resources, int fileId) {
		// Bytes are read one at a time and decoded with the default charset. Read and parse errors
		// are rethrown as IllegalArgumentException with the cause attached. The stream is closed
		// in finally, and a failure on close is only logged.
		InputStream inputStream = resources.openRawResource(fileId);

		try {

			ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
			int i = inputStream.read();

			while (i != -1) {
				contentStream.write(i);
				i = inputStream.read();
			}

			return new JSONObject(contentStream.toString());

		} catch (IOException e) {
			throw new IllegalArgumentException("Exception during file reading occured", e);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Exception during JSON parsing occured", e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e("4geo", "an exception occured during closing of JSON resource", e);
			}
		}
	}
}
