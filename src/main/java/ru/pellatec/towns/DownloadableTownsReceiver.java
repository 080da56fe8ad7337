/*
 * Asks the server, through JSONDownloadableTownsReceiver, for towns that are not already installed
 * and turns the JSON reply into a list of TownUpdateData. The reply is an object keyed by town id.
 * Each value supplies url, townName, version, description, downloadsize, size and an optional
 * regionCenter pair. Both I/O failures and malformed JSON are rethrown as HttpException.
 */
package ru.pellatec.towns;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;

public class DownloadableTownsReceiver {

	final JSONDownloadableTownsReceiver jsonReceiver;
	
	public DownloadableTownsReceiver() {
		this.jsonReceiver = new JSONDownloadableTownsReceiver();
	}
	
	public Collection<TownUpdateData> getDownloadableTownsWithout(
			Collection<TownDescriptor> installedTowns)
			throws HttpException {
        Collection<TownUpdateData> result;
		File townsFolder = Configuration.getTownsFolder();
		
		String datastring;
		try {
			datastring = jsonReceiver.requestDownloadableTownsExceptFor(installedTowns);
			// A null reply (an empty response body) and the literal text "null" both mean no
			// towns, and yield an immutable empty list.
			if (datastring == null || datastring.equals("null")) {
				result = Collections.emptyList();
			}
			else {
                List<TownUpdateData> retrieval = new ArrayList<TownUpdateData>();
				JSONObject data = new JSONObject(datastring);			    
		        Iterator<String> iter = data.keys();
		        while (iter.hasNext()) {
		        	String key = iter.next();
		        	JSONObject json = data.getJSONObject(key);
		        	
		        	// The key set is gathered only to test whether the optional regionCenter field
		        	// is present.
		        	HashSet<String> keys = new HashSet<String>();
		        	Iterator<String> keyIt = json.keys();
		        	while (keyIt.hasNext()) {
		        		keys.add(keyIt.next());
		        	}
		        	

		        	// The folder name comes from the download url, not from the town name.
		        	File townDirectory = getTownDirectory(json, townsFolder);
		        	String townName = json.getString("townName");
		        	String version = json.getString("version");
		        	String description = json.getString("description");
		        	int downloadSize = json.getInt("downloadsize");
		        	int townSize = json.getInt("size");
                    // REGION_CENTER_NOT_SET itself is kept when the field is absent, so the
                    // identity check in TownUpdateData treats this entry as not set; a present
                    // field gets a fresh array.
                    double[] regionCenter = TownUpdateData.REGION_CENTER_NOT_SET;
                    if (keys.contains("regionCenter")) {
                        JSONArray rcArr = json.getJSONArray("regionCenter");
                        regionCenter = new double[] {
                                rcArr.getDouble(0),
                                rcArr.getDouble(1)
                        };
                    }

					// The object key is parsed as the town id, and the offered version serves both
					// as the descriptor's version and as the update version.
					TownDescriptor town = new TownDescriptor(
                            Long.valueOf(key).longValue(),
							townDirectory, townName, version, "", description
                    );
		        	retrieval.add(new TownUpdateData(town, version, downloadSize, townSize, regionCenter));
		        }
                result = retrieval;
			}
		} catch (IOException e) {
			// Network failures are wrapped so callers handle a single exception type.
			throw new HttpException("Could not receive data!", e);
		} catch (JSONException e) {
			Log.e("4geo", "Response from server has wrong structure for unknown reason!");
			throw new HttpException("Response has wrong structure!", e);
		}
		
		return result;
	}
	
	private File getTownDirectory(JSONObject json, File townsFolder) throws JSONException {
		String url = json.getString("url");
    	// The part after the last slash loses its final nine characters, the length of
    	// ".tar.lzma". For example, ".../moscow.tar.lzma" gives "moscow.tar.lzma" and then
    	// "moscow". The suffix itself is not checked.
    	String urlpart = url.substring(url.lastIndexOf("/")+1 );
    	String foldername = urlpart.substring(0, urlpart.length()-".tar.lzma".length());
    	// Empty, "." and ".." names and names containing a separator are rejected, so the
    	// resulting File stays a direct child of townsFolder.
    	if (foldername.length() == 0
    			|| foldername.equals(".")
    			|| foldername.equals("..")
    			|| foldername.indexOf(File.separatorChar) >= 0
    			|| foldername.indexOf('/') >= 0) {
    		throw new JSONException("Invalid town folder name in url: " + url);
    	}
    	return new File(townsFolder, foldername);
    }
}
