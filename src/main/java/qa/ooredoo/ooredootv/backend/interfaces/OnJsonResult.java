/*
 * Callback interface that receives one JSON object result.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

import org.json.JSONObject;

public interface OnJsonResult {
    void onResult(JSONObject jobj);
}
