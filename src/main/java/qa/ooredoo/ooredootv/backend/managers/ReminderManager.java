/*
 * Keeps an in-memory map of reminders keyed by content ID and sends reminder changes to the
 * backend. parseReminders rebuilds the map from a server list. addReminderById and
 * deleteReminderById change only the local map. addReminder and deleteReminder send an ADD or
 * DELETE to /ReminderManagement through the shared setReminder. addLocalNotifications asks the
 * content details manager for details of every mapped reminder and keeps those whose ID is still
 * mapped when the answer arrives.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Date;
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

public class ReminderManager {
    private JSONArray remindersList;
    private HashMap<String, JSONObject> remindersMap;
    private JSONArray mRemindersDetails;

    public void parseReminders(JSONArray remindersList) {
        this.remindersList = remindersList;
        // The map is replaced on every call, so reminders added locally before are dropped. A null
        // list leaves an empty map, and entries without contentID are skipped. A later entry with
        // the same contentID overwrites an earlier one. If getJSONObject throws part way, the
        // entries read so far stay in the map.
        this.remindersMap = new HashMap<String, JSONObject>();
        try {
            if (this.remindersList != null) {
                for (int i = 0, l = this.remindersList.length(); i < l; i++) {
                    JSONObject reminder = this.remindersList.getJSONObject(i);
                    if (reminder.has("contentID")) {
                        String contentID = reminder.getString("contentID");
                        this.remindersMap.put(contentID, reminder);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live field, so changes a caller makes show up in this manager. It stays null
     * until parseReminders or addReminderById has run.
     */
    public HashMap getRemindersMap() {
        return this.remindersMap;
    }

    public boolean hasReminders() {
        return this.remindersMap != null && this.remindersMap.size() > 0;
    }

    public JSONObject getReminderById(String contentID) {
        if(this.remindersMap == null || this.remindersMap.size() == 0) {
            return null;
        }
        if (this.remindersMap.containsKey(contentID)) {
            Logger.d("--> has Reminder", contentID);
            return this.remindersMap.get(contentID);
        }
        Logger.d("--> no Reminder", contentID);
        return null;
    }

    public boolean hasReminder(String contentID) {
        return this.remindersMap != null && this.remindersMap.containsKey(contentID);
    }

    public void addReminderById(JSONObject programDetails, String reminderTime) {
        if (programDetails == null || !programDetails.has("id")) {
            return;
        }
        try {
            // Create Reminder JSON Object
            JSONObject programDetailsReminder = new JSONObject();
            // The has("id") check above means optString returns the stored id, and the local entry
            // is keyed by it.
            String contentID = programDetails.optString("id");
            programDetailsReminder.put("contentID", contentID);
            programDetailsReminder.put("type", "2");
            programDetailsReminder.put("contentType", "PROGRAM");
            programDetailsReminder.put("reminderTime", reminderTime);
            programDetailsReminder.put("follows", new JSONArray());

            Logger.d("DEBUG", "TEMP reminder object--" + programDetailsReminder);

            if (this.remindersMap == null) {
                this.remindersMap = new HashMap<String, JSONObject>();
            }

            // Only the local map changes here; the server is updated only through addReminder.
            this.remindersMap.put(contentID, programDetailsReminder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteReminderById(String contentID) {
        if (this.remindersMap != null && this.remindersMap.containsKey(contentID)) {
            Logger.d("--> hasRemindertodelete", contentID);
            this.remindersMap.remove(contentID);
        }
        Logger.d("--> noRemindertodelete", contentID);
    }

    public URLLoader addReminder(String contentID, String type, String contentType, String reminderTime, OnJsonResult callback) {
        return this.setReminder("ADD", contentID, type, contentType, reminderTime, callback);
    }

    public URLLoader deleteReminder(String contentID, String type, String contentType, String reminderTime, OnJsonResult callback) {
        return this.setReminder("DELETE", contentID, type, contentType, reminderTime, callback);
    }

    private URLLoader setReminder(String action, String contentID, String type, String contentType, String reminderTime, OnJsonResult callback) {
        // Missing fields give the callback null at once, before any request, and no loader is
        // returned. contentType is not checked; JSONObject.put with a null value leaves that key
        // out of the item.
        if (action == null || contentID == null || type == null || reminderTime == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return null;
        }
        try {
            JSONArray reminderContents = new JSONArray();
            JSONObject reminderContentsItem = new JSONObject();
            reminderContentsItem.put("contentID", contentID);
            reminderContentsItem.put("type", type);
            reminderContentsItem.put("contentType", contentType);
            reminderContentsItem.put("reminderTime", reminderTime);
            reminderContents.put(reminderContentsItem);

            JSONObject parameters = new JSONObject();
            parameters.put("action", action);
            // The body has the form {action, reminderContents: [{contentID, type, contentType,
            // reminderTime}]}, with one item per call.
            parameters.put("reminderContents", reminderContents);
            // The returned loader lets the caller abort the request. If a JSONException occurs
            // while the body is built, null is returned and the callback is never called.
            return LoaderCenter.performRequest(BackendProxy.getInstance().backendWithPath("/ReminderManagement"), parameters, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {
                    // A null result reaches the callback as null, so the caller always gets a
                    // reply.
                    JSONObject response = result != null ? JSONHelper.parse(result) : null;
                    if (callback != null) {
                        callback.onResult(response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public URLLoader addLocalNotifications() {
        if (this.remindersMap == null || this.remindersMap.size() == 0) {
            return null;
        }

        JSONArray details = new JSONArray();
        Date now = new Date();
        // Each reminder becomes one {id, type} request item, with type taken from its contentType.
        // details thus holds one entry per map entry.
        for (String key : remindersMap.keySet()) {
            JSONObject temp = new JSONObject();
            JSONObject reminderObject = remindersMap.get(key);

            JSONHelper.put(temp, "id", reminderObject.optString("contentID"));
            JSONHelper.put(temp, "type", reminderObject.optString("contentType"));

            JSONHelper.put(details, temp);
        }

        return BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(details, new OnArrayResult() {
            @Override
            public void onResult(JSONArray result) {
                // A null answer leaves mRemindersDetails as it was.
                if (result == null) {
                    return;
                }
                int i, l = result.length();
                // mRemindersDetails is rebuilt on each answer. Null items and items whose id is no
                // longer a key in remindersMap are left out, for example a reminder deleted while
                // the request was running.
                mRemindersDetails = new JSONArray();
                for (i = 0; i < l; i++) {
                    JSONObject temp = result.optJSONObject(i);
                    if(temp == null) {
                        continue;
                    }
                    String id = temp.optString("id");

                    JSONObject reminder = remindersMap.get(id);
                    if(reminder != null) {
                        JSONHelper.put(mRemindersDetails, temp);
                    }
                }
            }
        });
    }
}
