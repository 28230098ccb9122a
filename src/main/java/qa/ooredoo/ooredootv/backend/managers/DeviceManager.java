/*
 * Sends two device requests to the backend and hands the parsed replies to callbacks: listing a
 * user's devices and renaming a device.
 */
package qa.ooredoo.ooredootv.backend.managers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class DeviceManager {

    /**
     * Sends the user ID with a fixed deviceType value of "4". If building the params throws, the
     * stack trace is printed and null is returned without a request.
     */
    public URLLoader queryDevice(String userID, final OnArrayResult completionHandler){
        JSONObject requestToSend = new JSONObject();
        String request = BackendProxy.serverUrlWithPath("/GetDeviceList");
        try {
            requestToSend.put("userid", userID);
            requestToSend.put("deviceType", "4");
            return LoaderCenter.performRequest(request, requestToSend, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String string) {
                    if (string != null){
                        JSONObject object = JSONHelper.parse(string);
                        // The handler gets the deviceList array only when the reply parses and
                        // contains that key. The early return stops the second call below, which
                        // passes null for a null reply, an unparsable reply or a missing key.
                        if (object != null && object.has("deviceList")){
                            JSONArray returnedArray = JSONHelper.getJSONArray(object, "deviceList");
                            if (completionHandler != null){
                                completionHandler.onResult(returnedArray);
                            }
                            return;
                        }
                    }
                    if (completionHandler != null){
                        completionHandler.onResult(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rename a device
     */
    public URLLoader renameDevice(String deviceID, String newName, final OnJsonResult completionHandler){
        JSONObject params = new JSONObject();
        JSONHelper.put(params, "deviceid", deviceID);
        JSONHelper.put(params, "deviceName", newName);

        BackendProxy backendProxy = BackendProxy.getInstance();
        String url = backendProxy.backendWithPath("/ModifyDeviceName");
        return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                // For a non-null reply the handler gets the parse result, which may itself be
                // null. A null reply also gives null, so the handler is called once in every case.
                if (string != null){
                    JSONObject returnedObject = JSONHelper.parse(string);
                    if (completionHandler != null){
                        completionHandler.onResult(returnedObject);
                    }
                }else{
                    if (completionHandler != null){
                        completionHandler.onResult(null);
                    }
                }
            }
        });
    }
}
