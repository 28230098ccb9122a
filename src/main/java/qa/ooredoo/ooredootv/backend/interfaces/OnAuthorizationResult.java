/*
 * Callback interface receiving an AuthorizationManager authorization verdict together with
 * accompanying JSON data.
 */
package qa.ooredoo.ooredootv.backend.interfaces;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;

public interface OnAuthorizationResult {
    void onResult(AuthorizationManager.AuthorizationType result, JSONObject data);
}
