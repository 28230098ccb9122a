/*
 * Callback interface that receives one JSON array result.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

import org.json.JSONArray;

public interface OnArrayResult {
    void onResult(JSONArray jArray);
}
