/*
 * Checks each installed town for an update, with one request per town through
 * JSONUpdatableTownsReceiver. It collects TownUpdateData for the towns whose reply has haveupdate
 * equal to "true". An I/O error or a malformed reply for any town aborts the whole batch with
 * HttpException, dropping results gathered so far. Entries produced here never carry a region
 * center.
 */
package ru.pellatec.towns;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.impl.TownDescriptor;

public final class UpdatableTownsReceiver {

    private final JSONUpdatableTownsReceiver jsonReceiver =
            new JSONUpdatableTownsReceiver();

    public Collection<TownUpdateData> getUpdateDataFor(Collection<TownDescriptor> collection)
            throws HttpException {
        
        // The capacity is sized for the case where every town has an update.
        List<TownUpdateData> response = new ArrayList<TownUpdateData>(collection.size());
        for (TownDescriptor td:collection) {
            // A null entry ends the loop, so towns after it are not queried.
            if (td == null) {
                break;
            }
            JSONObject data = null;
            try {
                data = new JSONObject(jsonReceiver.requestTownUpdateInformation(td));
            } catch (IOException e) {
                throw new HttpException("Could not receive data!", e);
            } catch (JSONException e) {
                Log.e("4geo", "Response from server has wrong structure for unknown reason!");
                throw new HttpException("Response has wrong structure!", e);
            }
            try {
                if (data != null && !data.equals(null)
                        && data.getString("haveupdate").equals("true")) {
                    response.add(new TownUpdateData(td,
                            data.getString("version"), data.getInt("downloadsize"),
                            data.getInt("size"), TownUpdateData.REGION_CENTER_NOT_SET));
                }
            } catch (JSONException e) {
                // A reply missing version, downloadsize or size when an update is reported is
                // treated as a structural error.
                Log.e("4geo", "Response from server has wrong structure for unknown reason!");
                throw new HttpException("Response has wrong structure!", e);
            }
        }
        return response;
    }
}
