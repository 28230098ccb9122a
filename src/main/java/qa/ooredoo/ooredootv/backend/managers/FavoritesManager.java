/*
 * Keeps an in-memory copy of the user's favorites and sends add and delete requests to the
 * backend. getAllFavorites fetches the raw list, and parseFavoriteList stores it. It then asks the
 * ContentDetailsManager held by BackendProxy for details and replaces favoriteArray (ordered) and
 * favoriteDic (by ID) when they arrive. addFavorite and deleteFavorite change both collections at
 * once, before the server answers, and set mShouldUpdate. Lookups read these collections, so
 * before the first load finishes they behave as empty.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.Logger;

/**
 * Manages favorites of user and api requests to favorites
 */
public class FavoritesManager {

    /**
     * Kept so that reloadFavorites can fetch details again without refetching the list.
     */
    private JSONArray mFavoritesList; //raw favorite items from backend
    /**
     * Set to true by addFavorite and deleteFavorite. Nothing in this class clears it.
     */
    public boolean mShouldUpdate;

    /**
     * Holds the same items as favoriteDic, but ordered, with new local additions at the front.
     */
    public ArrayList<JSONObject> favoriteArray; // array containing all favorites
    public HashMap<String, JSONObject> favoriteDic; // dic mapping favorite ids to items
    public JSONObject originalFavoriteDic;
    public JSONArray originalFavoriteArray;

    /**
     * Keeps items whose "type" equals the argument exactly. Items without a "type" are skipped.
     */
    public JSONArray getFavoritesByType(String type){
        JSONArray finalFavoriteArray = new JSONArray();
        if (favoriteArray != null){
            for (int i = 0;i < favoriteArray.size();i ++){
                try{
                    JSONObject favorite = favoriteArray.get(i);
                    if (favorite.has("type"))
                        if (favorite.getString("type").equals(type)){
                            finalFavoriteArray.put(favorite);
                        }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return finalFavoriteArray;
    }

    /**
     * Copies the item references into a new JSONArray. The result is empty when nothing has been
     * loaded yet.
     */
    public JSONArray getFavoriteList(){
        JSONArray arrayList = new JSONArray();
        if (favoriteArray == null)
            return arrayList;
        for (int i=0;i<favoriteArray.size();i++)
        {
            arrayList.put(favoriteArray.get(i));
        }
        return arrayList;
    }

    public void getAllFavorites(){
        BackendProxy backend = BackendProxy.getInstance();
        String request = backend.backendWithPath("/GetFavorite");
        JSONObject params = new JSONObject();
        LoaderCenter.performRequest(request, params, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String string) {
                Logger.d("DEBUG","FavoritesManager:getAllFavorites:"+string);
                if (string != null){
                    JSONObject result = JSONHelper.parse(string);
                    // A reply that carries a retcode is ignored, so the current collections stay
                    // as they are.
                    if (result != null && !result.has("retcode"))  {
                        JSONArray favoriteList = JSONHelper.getJSONArray(result, "favoritelist");
                        parseFavoriteList(favoriteList);
                    }
                }
            }
        });

    }

    public void parseFavoriteList(final JSONArray inputFavoriteList){
        // Null input changes nothing, not even the stored raw list.
        if (inputFavoriteList == null){
            return ;
        }
        mFavoritesList = inputFavoriteList;

        BackendProxy backend = BackendProxy.getInstance();
        // A non-empty list replaces the collections only when details arrive, and a null detail
        // result keeps the old ones. An empty list clears them at once.
        if (inputFavoriteList.length() > 0){
            backend.mContentDetailsManager.loadContentDetails(inputFavoriteList, new OnArrayResult() {
                @Override
                public void onResult(JSONArray jsonArray) {
                    if (jsonArray != null){
                        try {
                            int count = jsonArray.length();
                            // Fresh collections replace the old ones, so a favorite added locally
                            // but absent from this result is dropped. Duplicate IDs keep only
                            // their first occurrence.
                            favoriteArray = new ArrayList<>();
                            favoriteDic = new HashMap<>();
                            for ( int i = 0; i < count; i ++){
                                // getJSONObject or getString throws on a bad entry or a missing
                                // id. That stops the loop and leaves the new collections only
                                // partly filled.
                                final JSONObject content = jsonArray.getJSONObject(i);
                                if (!favoriteDic.containsKey(content.getString("id"))) {
                                    favoriteDic.put(content.getString("id"), content);
                                    favoriteArray.add(content);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        else{
            favoriteArray = new ArrayList<>();
            favoriteDic = new HashMap<>();
        }
    }
    /**
     * Does nothing until a list has been stored at least once.
     */
    public void reloadFavorites(){
        parseFavoriteList(mFavoritesList);
    }

    /**
     * Whether a content is favorite
     */
    public boolean isFavorite(String contentID){
        if (favoriteDic != null)
            return favoriteDic.containsKey(contentID);
        else return false;
    }

    /**
     * Add to Favorites
     */
    public URLLoader addFavorite(JSONObject content, String contentType, final OnJsonResult completionHandler){
        BackendProxy backend = BackendProxy.getInstance();
        String url = backend.backendWithPath("/FavoriteManagement");


        try {
            JSONArray itemListArray = new JSONArray();
            // Only content with an id that is not already a favorite is added and sent. Otherwise
            // the method returns null with no request.
            if (content != null && content.has("id") && !isFavorite(content.getString("id"))){
                String contentID = content.getString("id");
                if (favoriteDic == null)
                    favoriteDic = new HashMap<>();
                if (favoriteArray == null)
                    favoriteArray = new ArrayList<JSONObject>();

                favoriteDic.put(contentID, content);
                // Inserting at index 0 puts the newest favorite first in favoriteArray.
                favoriteArray.add(0, content);

                //Send POST Add to Favorites Request
                JSONObject params = new JSONObject();
                params.put("action", "ADD");
                params.put("contentid", contentID);
                params.put("contenttype", contentType);
                mShouldUpdate = true;
                return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
                    @Override
                    public void onResult(String string) {
                        if (string != null){
                            JSONObject responseObject = JSONHelper.parse(string);
                            if (completionHandler!= null){
                                completionHandler.onResult(responseObject);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Delete from Favorites
     */
    public URLLoader deleteFavorite(JSONObject content, String contentType, final OnJsonResult completionHandler){
        BackendProxy backend = BackendProxy.getInstance();
        String url = backend.backendWithPath("/FavoriteManagement");

        if (content == null)
            return null;

        //Remove from memory
        try {
            // Content with no "id" makes getString throw, so the method returns null from the
            // catch.
            String contentID = content.getString("id");
            if (content != null && isFavorite(contentID)){

                // The same object is stored in both collections, so the object looked up here is
                // the one removed from the list. A non-favorite returns null with no request.
                JSONObject removedContent = favoriteDic.get(contentID);
                favoriteDic.remove(contentID);
                favoriteArray.remove(removedContent);

                //Send POST Delete from Favorites Request
                JSONObject params = new JSONObject();
                params.put("action", "DELETE");
                params.put("contentid", contentID);
                params.put("contenttype", contentType);
                mShouldUpdate = true;
                return LoaderCenter.performRequest(url, params, new URLLoader.OnStringResult() {
                    @Override
                    public void onResult(String string) {
                        if (string != null){
                            JSONObject responseObject = JSONHelper.parse(string);
                            if (completionHandler != null){
                                completionHandler.onResult(responseObject);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false before any load has created favoriteArray.
     */
    public boolean hasFavorites(){
        if ( favoriteArray != null)
            return (favoriteArray.size() > 0);
        else
            return false;
    }
}
