/*
 * Base for backend services that load JSON content lists into dataArray and report progress to a
 * ServiceDelegate. Subclasses implement loadContent; the base supplies a staleness check
 * (shouldUpdate), cancellation through the shared urlLoader, and filter hooks that report no
 * support by default. Helper routines post-process JSON arrays: attaching live programs to
 * channels, dropping contents of channels the current profile disables, kids rating filtering,
 * collapsing season sections to the highest season, and shuffling. Several helpers read the
 * BackendProxy singleton for the current profile and its managers, so that singleton must be ready
 * before they run.
 */
package qa.ooredoo.ooredootv.backend.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.model.ProfileModel;
import qa.ooredoo.ooredootv.network.URLLoader;

public abstract class AbstractService {

    /**
     * Snapshot of D.CONNECTED_TO_BOX taken in init; shouldUpdate compares the live flag against it
     * to detect a change of connection.
     */
    protected boolean mIsBox;

    //setting some flags
    protected boolean mIsLoading;

    public ServiceDelegate delegate;

    public JSONArray dataArray;

    public boolean mIsSVOD;

    /**
     * While this is null, only a change of box connection can make shouldUpdate return true.
     */
    protected Date mLastReloadDate;

    public String mNoDataMessage;

    public String mSectionId;    // the section id when we need to load content section details
    public String mContentId;    // used if we need to load details about single content
    public String mChannelId;   // the channel id when we need to load channel details

    public JSONArray selectedChannel;

    /**
     * Filter selections held for subclasses; setFiltersAndReload is an empty hook in this class.
     */
    public JSONArray currentCategoryFilter;
    public JSONArray currentLanguageFilter;
    public JSONArray currentDateFilter;

    public String currentStartDateFilter;
    public String currentEndDateFilter;

    //for data information
    protected Boolean bHasData;

    protected JSONArray mLanguagesArray;

    /**
     * Handle of the request in flight; abort cancels it and sets it to null.
     */
    protected URLLoader urlLoader;

    public JSONArray mAllDataArray;

    public RefreshServiceDelegate mNoDataDelegate;

    /**
     * init is called from this constructor, before any subclass field initializers run, so a
     * subclass that sets fields in init must not also give them initializers.
     */
    public AbstractService() {
        init();
    }

    /**
     * Subclasses that override init call super.init first so these two flags are set.
     */
    protected void init() {
        mIsLoading = false;
        mIsBox = D.CONNECTED_TO_BOX;
    }

    /**
     * resetAndReload calls this after clearing dataArray.
     */
    public abstract void loadContent();

    /**
     * Returns true in two cases, and resets the channels manager's random channel map in both. In
     * the first, the box flag differs from the snapshot, and the snapshot is updated so the next
     * call no longer sees that change. In the second, at least D.REQUIRED_TIME_TO_REFRESH
     * milliseconds have passed since mLastReloadDate. For example, with a last reload 10,000 ms
     * ago and a threshold of 5,000 ms, it returns true.
     */
    public boolean shouldUpdate() {
        if (mIsBox != D.CONNECTED_TO_BOX) {
            mIsBox = D.CONNECTED_TO_BOX;
            BackendProxy.getInstance().mChannelsManager.resetRandomChannelsMap();
            return true;
        }

        if (mLastReloadDate != null) {
            Date incomingDate = new Date();
            long timediff = incomingDate.getTime() - mLastReloadDate.getTime();
            if (timediff >= D.REQUIRED_TIME_TO_REFRESH) {
                BackendProxy.getInstance().mChannelsManager.resetRandomChannelsMap();
                return true;
            }
        }

        return false;
    }

    public void abort() {
        if (urlLoader != null) {
            urlLoader.abort();
            urlLoader = null;
        }
    }

    /**
     * reset all the fields related to the service
     */
    public void reset() {
        // The pending request is cancelled before the data and the delegate are dropped.
        abort();
        dataArray = null;
        delegate = null;
    }

    /**
     * Always true in the base class.
     */
    public boolean hasData() {
        return true;
    }

    //collect genres and all moods
    public JSONArray getAllCategoriesFilters() {
        return BackendProxy.getInstance().mCategoriesManager.genreAndMoodsFilter;
    }

    //collect all languages
     public JSONArray getAllLanguageFilters() {
        return BackendProxy.getInstance().mVodManager.getVODLanguages();
    }

    /**
     * These capability hooks return false or null here; a subclass overrides them to enable the
     * matching filters.
     */
    public boolean supportLanguageFilters() {
        return false;
    }

    public Boolean supportFilters() {
        return false;
    }

    public Boolean supportDateFilters() {
        return false;
    }

    public JSONArray getAllDatesFilters() {
        return null;
    }

    public void setFiltersAndReload(Object filter, JSONArray context) {

    }

    /**
     * Fills in currentProgram for the channels in dataArray that lack one. Those channels are
     * mapped by id, but only VIDEO_CHANNEL types are requested. The callback writes onto the same
     * channel objects held in dataArray, because channelsMap stores references to them.
     * serviceDidFinishLoading is sent on success, on failure and when there is nothing to request.
     */
    public void getLiveProgramsOnChannels() {
        BackendProxy backendProxy = BackendProxy.getInstance();
        int channelsCount = 0;
        if (dataArray != null) {
            channelsCount = dataArray.length();
        }

        JSONArray ids = new JSONArray();
        final JSONObject channelsMap = new JSONObject();

        for (int i = 0; i < channelsCount; i++) {
            try {
                JSONObject currentChannel = dataArray.getJSONObject(i);
                if (currentChannel.has("currentProgram") && currentChannel.get("currentProgram") != null) {
                    continue;
                }
                channelsMap.put(currentChannel.getString("id"), currentChannel);
                if (currentChannel.getString("type").equalsIgnoreCase("VIDEO_CHANNEL")) {
                    ids.put(currentChannel.getString("id"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Scanning stops at the first channel that throws, so later channels are neither
                // mapped nor requested.
                break;
            }
        }

        if (ids.length() > 0) {
            backendProxy.mProgramGuideManager.getLivePrograms(ids, new OnDataLoaded() {
                @Override
                public void onSuccess(JSONArray data, JSONObject source) {
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            JSONArray currentChannelPrograms = data.getJSONArray(i);

                            if (currentChannelPrograms != null && currentChannelPrograms.length() > 0) {
                                // The first program of each per-channel list is taken as current,
                                // and its channelid selects the channel to update.
                                JSONObject currentProgram = currentChannelPrograms.getJSONObject(0);
                                JSONObject currentChannel = channelsMap.getJSONObject(currentProgram.getString("channelid"));

                                if (currentChannel != null) {
                                    currentChannel.put("currentProgram", currentProgram);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (delegate != null) {
                        delegate.serviceDidFinishLoading();
                    }
                }

                @Override
                public void onFailure() {
                    if (delegate != null) {
                        delegate.serviceDidFinishLoading();
                    }
                }
            }, null, false);

        } else if (delegate != null) {
            delegate.serviceDidFinishLoading();
        }

    }

    /**
     * dataArray is cleared before loadContent runs.
     */
    public void resetAndReload() {
        dataArray = null;
        loadContent();
    }

    public void resetDataArray() {
        dataArray = null;
    }

    public Boolean hasChannelsPicker() {
        return false;
    }

    // This method adds a special tag before each text
    protected String localize(String text) {
        // For example, "Movies" becomes "@Movies".
        return "@" + text;
    }

    /**
     * Returns null for null or empty input and an empty array when there is no current profile.
     * Otherwise each item is kept in order unless it has a non-empty channel id that the profile
     * disables. Items without a channel id are always kept.
     */
    public JSONArray filterData(JSONArray contentsList) {
        if (contentsList == null || contentsList.length() == 0) {
            return null;
        }
        JSONArray filteredContents = new JSONArray();

        ProfileModel profile = BackendProxy.getInstance().currentProfile;
        int size = contentsList.length();
        // The data of the model returned by getSharedModel is replaced for each item and is left
        // holding the last one.
        ContentModel model = ContentModel.getSharedModel();
        if(profile != null)
        {
            for(int i=0;i<size;i++)
            {
                JSONObject currentObject = contentsList.optJSONObject(i);
                model.data = currentObject;
                if(model.getChannelId() != null && ! model.getChannelId().isEmpty())
                {
                    if(!profile.isChannelDisabled(model.getChannelId()))
                    {
                        JSONHelper.put(filteredContents, currentObject);
                    }
                }
                else
                {
                    JSONHelper.put(filteredContents, currentObject);
                }
            }
        }

        return filteredContents;

    }

    public void kidsFiltering() {
        // currentProfile is dereferenced directly, so it must be non-null when this is called.
        if (BackendProxy.getInstance().currentProfile.isKidProfile()) {
            if (dataArray == null || dataArray.length() <= 0) {
                return;//do nothing
            }

            int size = dataArray.length();
            JSONArray array = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject object = dataArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                // Only objects whose ratingid is present and has an optInt value of 0 or below
                // survive. For example, ratingid 0 is kept, ratingid 3 is dropped, and a missing
                // ratingid is dropped.
                if (!object.has("ratingid") || object.optInt("ratingid") > 0) {
                    continue;
                }
                array.put(object);
            }

            dataArray = array;

        }
    }

    /**
     * this method will allow us to group our sections based on their names
     * to be specific this method will first check if the section is a season name
     * in case it is a season then will exclude the season name and check if the section name
     * already in the JSONArray, this array will contain only one section based on the name
     * but this section is replaced in place every time the season number is greater than the
     * recorded one
     */

    public JSONArray groupByName(JSONArray sections) {
        // Null or empty input is returned unchanged.
        if (sections == null || sections.length() <= 0) {
            return sections;
        }
        int size = sections.length();

        ContentModel model = new ContentModel();
        // A second model reads the recorded season without disturbing the model that holds the
        // current section.
        ContentModel internalModel = new ContentModel();
        JSONArray otherSections = new JSONArray();
        //helper to track position based exclude season names
        HashMap<String, JSONObject> seasonsRecord = new HashMap<>();
        // Each kept section records its index in otherSections as customPosition, so a later and
        // higher season can overwrite that same slot.
        int customPosition = 0;
        for (int i = 0; i < size; i++) {
            JSONObject section = sections.optJSONObject(i);

            model.data = section;
            // Non-season sections are appended in their input order.
            if (!model.isSeason()) {
                JSONHelper.put(section, "customPosition", customPosition);
                otherSections.put(section);
                customPosition++;
                continue;
            }

            String sectionName = model.getSeasonName();
            // Seasons sharing this base name collapse into one entry of the result.
            String seasonName = model.excludeNameFromSeason(sectionName);
            String seasonNum = model.extractSeasonNum(sectionName);
            //check if the map already contains that season
            if (seasonsRecord.containsKey(seasonName)) {
                JSONObject existedSeason = seasonsRecord.get(seasonName);
                //get season number
                internalModel.data = existedSeason;
                String sn = internalModel.extractSeasonNum(internalModel.getSeasonName());
                // If either season number is not an integer, the incoming section is dropped and
                // the recorded one stays.
                if (!JSONHelper.isInteger(seasonNum) || !JSONHelper.isInteger(sn)) {
                    continue;//skip it to the next episode
                }

                int incomingSeasonNum = Integer.valueOf(seasonNum);
                int existedSeasonNum = Integer.valueOf(sn);
                int customPos = existedSeason.optInt("customPosition");
                // For example, with season 1 recorded at customPosition 2, an incoming season 3
                // overwrites slot 2 and becomes the record. A later season 2 is then dropped
                // because 3 is not less than 2. Equal or lower numbers never replace the record.
                if (existedSeasonNum < incomingSeasonNum) {
                    try {
                        // put with an index replaces that element, so the result does not grow.
                        otherSections.put(customPos, section);
                        JSONHelper.put(section, "customPosition", customPos);
                        seasonsRecord.put(seasonName, section);
                    } catch (JSONException exp) { exp.printStackTrace(); }
                }
                continue;
            }
            JSONHelper.put(section, "customPosition", customPosition);
            seasonsRecord.put(seasonName, section);
            otherSections.put(section);
            customPosition++;
        }

        return otherSections;
    }

    /**
     * I am shuffling TVOD contents
     *
     * @param tvodArray - the actual array which contains the TVOD Array
     * @param lastIndex - the maximum number of items to keep
     */
    protected JSONArray shuffle(JSONArray tvodArray, int lastIndex) {
        // Null or empty input gives a new empty array, not null.
        if (tvodArray == null || tvodArray.length() <= 0) {
            return new JSONArray();
        }

        JSONArray shuffleList = new JSONArray();
        //copy all contents
        int size = tvodArray.length();
        // Entries that are not objects are skipped, so they do not count toward lastIndex.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject object = tvodArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            list.add(object);
        }

        //shuffle it

        Collections.shuffle(list);
        //now retreat back from the list and parse to the json array
        size = list.size();
        if (size <= 0) {
            return shuffleList;
        }

        //get only safe size
        int takeCount = size > lastIndex ? lastIndex : size;
        // takeCount is the smaller of size and lastIndex. For example, 8 objects with lastIndex 5
        // keep 5, and 3 objects keep 3. A lastIndex of zero or below yields an empty array.
        for (int j = 0; j < takeCount; j++) {
            shuffleList.put(list.get(j));
        }
        return shuffleList;
    }

    /**
     * Merges the objects of every given array into one shuffled array with no size limit, skipping
     * null or empty arrays and entries that are not objects. It returns null only when no arrays
     * are passed; arrays that are all empty give an empty array.
     */
    protected JSONArray concatArrayAndShuffle(JSONArray... arrays) {
        if (arrays == null || arrays.length == 0) {
            return null;
        }

        JSONArray concatedArray = new JSONArray();
        int size;
        List<JSONObject> list = new ArrayList<>();
        for (JSONArray array : arrays) {
            if (array == null || array.length() == 0) {
                continue;
            }
            size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                list.add(object);
            }
        }

        // Collections.shuffle draws from a default random source, so the order differs between
        // calls.
        Collections.shuffle(list);
        //now retreat back
        size = list.size();
        for (int i = 0; i < size; i++) {
            concatedArray.put(list.get(i));
        }
        return concatedArray;
    }

    /**
     * Type of mNoDataDelegate; the method receives the service that has no data.
     */
    public interface RefreshServiceDelegate {
        void serviceHasNoData(AbstractService service);
    }
}
