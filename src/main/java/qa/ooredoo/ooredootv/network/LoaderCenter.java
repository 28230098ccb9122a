/*
 * Entry point that creates a URLLoader for each request, serializes JSON parameters to a string
 * body, and short-circuits a null URI by answering the callback with null at once.
 */
package qa.ooredoo.ooredootv.network;

import org.json.JSONObject;

public class LoaderCenter {

    public static URLLoader performRequest(String uri, JSONObject params, URLLoader.OnStringResult callBack){
        // A null params object becomes a null body, which makes URLLoader send a GET instead of a
        // POST.
        return performRequestString(uri, params != null ? params.toString() : null, callBack);
    }

    public static URLLoader performRequestString(String uri, String params, URLLoader.OnStringResult callBack){
        return performRequestString(uri, params, callBack, URLLoader.RequestType.REGULAR);
    }

    public static URLLoader performRequestString(String uri, String params, URLLoader.OnStringResult callBack, URLLoader.RequestType requestType){
        // With no URI, the callback runs synchronously on the caller's thread with null, and the
        // method returns null instead of a loader, so callers must handle a null return.
        if(uri == null){
            if(callBack != null){
                callBack.onResult(null);
            }
            return null;
        }
        URLLoader loader = new URLLoader();
        loader.load(uri, params, callBack, requestType);
        return loader;
    }

}
