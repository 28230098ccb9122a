/*
 * Callback interface for loads that either fail or deliver data plus metadata.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnDataLoaded {
    void onFailure();
    void onSuccess(JSONArray jdata, JSONObject jmetaData);
}
