/*
 * Asks the update script whether a single installed town has a newer version. It sends townid,
 * version and app_version as query parameters and returns the first line of the reply, or null if
 * the body is empty.
 */
package ru.pellatec.towns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;

public final class JSONUpdatableTownsReceiver {	

	public String requestTownUpdateInformation(TownDescriptor td) throws IOException {
		return get(request(td));
	}
	
	private String request(TownDescriptor td) {
		// The parameters are appended straight after the update script string with no separator
		// added.
		StringBuilder sb = new StringBuilder(Configuration.getUpdateScript());
		sb.append("townid")
		.append("=")
		.append(td.getTownId())
		.append("&");
		sb.append("version")
		.append("=")
		.append(td.getVersion())
		.append("&");
		sb.append("app_version")
		  .append("=")
		  .append(Configuration.getApplicationVersion());
		return sb.toString();
	}
	
	private String get(String urlStr) throws IOException {
		BufferedReader reader = null;
		try {
		URLConnection conn = new URL(urlStr).openConnection();
	    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    
	    // A null result is passed back unchanged, and callers feed it to the JSON parser.
	    String result = reader.readLine();
	    if (result == null) {
	    	return null;
	    }
	    return result;
		}
		finally {
			if (reader != null)
				reader.close();
		}
	}
}
