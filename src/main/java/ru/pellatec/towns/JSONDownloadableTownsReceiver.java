/*
 * Builds the download-list request URL from the download script plus townlist and app_version
 * parameters, fetches it, and returns only the first line of the reply. The town list is a
 * JSON-style array of the installed town ids.
 */
package ru.pellatec.towns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;

final class JSONDownloadableTownsReceiver {

	public String requestDownloadableTownsExceptFor(
            Collection<TownDescriptor> installedTowns) throws IOException {
		String towns = assembleInstalledTownsIntoJsonString(installedTowns);
		return get(assembleRequest(towns));
	}
	
	private String assembleRequest(String towns) {
		// The parameters are appended directly after the script string with no separator added.
		StringBuilder sb = new StringBuilder(Configuration.getDownloadScript());
		sb.append("townlist")
          .append("=")
          .append(towns)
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
	    // Only the first line is returned, and it is null if the body is empty.
	    return reader.readLine();
		}
		finally {
			if (reader != null)
				reader.close();
		}
	}
	
	private String assembleInstalledTownsIntoJsonString(
            Collection<TownDescriptor> installedTowns) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (TownDescriptor td:installedTowns) {
			if (td != null) {
				sb.append(td.getTownId());
				sb.append(",");
			}
		}
		// For ids 5 and 7 the builder holds "[5,7," and the trailing comma is removed, giving
		// "[5,7]". An empty collection gives "[]".
		if (installedTowns.size() > 0) {
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("]");
		return sb.toString();
	}	
}
