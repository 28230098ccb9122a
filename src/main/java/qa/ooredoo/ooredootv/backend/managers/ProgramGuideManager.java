/*
 * Fetches programme guide listings from the backend and keeps a cache of them per channel and per
 * day. Interval requests are queued as ProgramGuideProcess objects. A 200 ms timer started by
 * checkService pops them, newest first, in nextProcess. For each one, getProgramsInDateIntervalNow
 * checks the cache, sends one ExecuteBatch of PlayBillList requests for the channels that need
 * data, and merges the replies into the cache; reportPrograms then answers the callback from the
 * cache. Only one batch runs at a time: currentTask blocks the queue, and the pending fields and
 * requestedInterval carry that batch's arguments to its reply handler. Catch-up and current/next
 * requests skip the queue and the cache and return their loader directly.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

/**
 * Shared state is also read by the timer thread, so the methods that change the queue or the
 * current process are synchronized on this instance.
 */
public class ProgramGuideManager
{
    /**
     * Instance used for the date arithmetic in getLivePrograms and createFakeProgram.
     */
    DateHelper dateHelper;

    /**
     * Processes waiting to run; nextProcess takes from the end, so the most recently added request
     * runs first.
     */
    List<ProgramGuideProcess> queue;

    /**
     * Process most recently taken from the queue; the reply handler compares its captured process
     * with this to know whether it is still the active one.
     */
    ProgramGuideProcess currentProcess;
    /**
     * Loader of the batch in flight; while it is non-null, timer ticks only count down instead of
     * starting another process.
     */
    URLLoader currentTask;
    /**
     * Timer ticks left before the in-flight loader is aborted.
     */
    int waitCounter;

    /**
     * Fixed-rate timer driving nextProcess; it exists only while there is queued or in-flight
     * work.
     */
    Timer timer;

    SimpleDateFormat simpleDateFormat;

    /**
     * Cache keyed by channel id; each entry holds a channel object with the id, plus one slot per
     * day key in yMMdd form.
     */
    JSONObject channels;

    public ProgramGuideManager()
    {
        init();
    }

    private void init()
    {
        queue = new ArrayList<ProgramGuideProcess>();
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        resetCache();
    }

    /**
     * Drops every cached channel and day, so later interval requests go back to the server.
     */
    public void resetCache()
    {
        channels = new JSONObject();
    }

    /**
     * Starts the timer when work is queued and stops it when the queue is empty and no loader is
     * in flight.
     */
    private synchronized void checkService()
    {
        if (queue.size() == 0)
        {
            // The timer is kept while a loader is in flight even if the queue is empty, so
            // nextProcess keeps counting down that loader's timeout.
            if (timer != null && currentTask == null)
            {
                timer.cancel();
                timer = null;
            }
        }
        else
        {
            if (timer == null)
            {
                timer = new Timer();
                // First tick at once (delay 0), then one every 200 ms.
                timer.scheduleAtFixedRate(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Exceptions are caught because an uncaught one in a TimerTask ends the
                        // Timer thread and stops every later tick.
                        try
                        {
                            nextProcess();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },0,200);
            }
        }
    }

    /**
     * Each tick either counts down the in-flight request's timeout or starts the newest queued
     * process; with nothing queued it lets checkService stop the timer.
     */
    private synchronized void nextProcess()
    {
        if (currentTask != null)
        {
            // waitCounter is set to 300 when a process starts, so at one tick per 200 ms it falls
            // below zero after 301 ticks, about 60 seconds.
            waitCounter--;
            if (waitCounter < 0)
            {
                // No callback is made here; clearing currentTask lets the next tick start another
                // process.
                currentTask.abort();
                currentTask = null;
            }

            return;
        }
        // Reset on every idle tick, so each new process starts with the full countdown.
        waitCounter = 300;
        if (queue.size() > 0)
        {
            // currentProcess must be set before the call below, which captures it to recognise its
            // own reply later.
            currentProcess = queue.get(queue.size() - 1);
            queue.remove(currentProcess);

            if (currentProcess != null)
                getProgramsInDateIntervalNow(currentProcess.channelIdList, currentProcess.startDate, currentProcess.endDate, currentProcess.type, currentProcess.count, currentProcess.isfillprogram, currentProcess.filterList, currentProcess.callback, currentProcess.userData);
        }
        else
            checkService();
    }

    /**
     * Queues a request with type 0, count 1, isfillprogram 1 and no filter; without todayOnly both
     * ends of the interval are the current instant.
     */
    public void getLivePrograms(JSONArray channelIdList, final OnDataLoaded callback, final JSONObject userData, boolean todayOnly)
    {
        Date startDate = new Date();

        Date endDate = startDate;
        if (todayOnly)
        {
            startDate = dateHelper.editDate(startDate, 0, 0, 0);

            endDate = dateHelper.editDate(startDate, 23, 59, 0);
        }

        // Checked after the dates are built; an empty list queues nothing and no callback ever
        // fires.
        if (channelIdList.length() == 0)
        {
            return;
        }
        // with todayOnly the interval covers the whole current day
        getProgramsInDateInterval(channelIdList, startDate, endDate, 0, 1, 1, null, callback, userData);
    }

    /**
     * Sends one PlayBillList request for a single channel, outside the queue and without touching
     * the cache. Returns the loader so the caller can abort it, or null when building the
     * parameters throws.
     */
    public URLLoader getCatchupPrograms(final String channelId, final String beginTime, final String endTime, final int type, final int count, final int fillProgram, final String filterList, final OnDataLoaded callback, final JSONObject userData)
    {
        JSONObject param = new JSONObject();
        try
        {
            param.put("type", type);
            param.put("count", count);
            param.put("offset", 0);
            // A fillProgram of -1 leaves isfillprogram out; the batch path uses the same
            // convention.
            if (fillProgram != -1)
                param.put("isfillprogram", fillProgram);

            JSONObject request = new JSONObject();
            request.put("name", "PlayBillList");
            request.put("param", param);

            // Null or empty strings leave their key out of the request instead of sending an empty
            // value.
            if (channelId != null && !channelId.isEmpty())
                param.put("channelid", channelId);

            if (beginTime != null && !beginTime.isEmpty())
                param.put("begintime", beginTime);

            if (endTime != null && !endTime.isEmpty())
                param.put("endtime", endTime);

            if (filterList != null && !filterList.isEmpty())
                param.put("filterlist", filterList);

            URLLoader loader = LoaderCenter.performRequest(BackendProxy.serverUrlWithPath("/PlayBillList"), param, new URLLoader.OnStringResult()
            {
                @Override
                public void onResult(String value)
                {
                    if (value != null)
                    {
                        try
                        {
                            JSONObject object = new JSONObject(value);
                            if (callback != null)
                            {
                                // A reply without playbilllist still counts as success, with a
                                // null array; only a null reply or unparsable JSON calls
                                // onFailure.
                                if (object.has("playbilllist"))
                                    callback.onSuccess(object.getJSONArray("playbilllist"), userData);
                                else
                                    callback.onSuccess(null, userData);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onFailure();
                        }
                    }
                    else if (callback != null)
                        callback.onFailure();
                }
            });

            return loader;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * State of the single in-flight batch, written when a process starts and read by its reply
     * handler and by reportPrograms; each new process overwrites it, which is why only one batch
     * may run at a time.
     */
    JSONArray pendingChannelIdList;
    /**
     * Holds the Date objects themselves under start and end, which later code casts back to Date,
     * along with type, count and any filterlist.
     */
    JSONObject requestedInterval;
    OnDataLoaded pendingCallback;
    JSONObject pendingUserData;

    /**
     * Only records the arguments and queues them; the work happens later on the timer thread, and
     * the callback comes from there or from the loader. The returned process is the handle for
     * abort or removeProcess.
     */
    public synchronized ProgramGuideProcess getProgramsInDateInterval(JSONArray channelIdList, Date startDate, Date endDate, int type, int count, int isfillprogram, String filterList, OnDataLoaded callback, JSONObject userData)
    {
        ProgramGuideProcess process = new ProgramGuideProcess();
        process.channelIdList = channelIdList;
        process.startDate = startDate;
        process.endDate = endDate;
        process.type = type;
        process.count = count;
        process.isfillprogram = isfillprogram;
        process.filterList = filterList;
        process.callback = callback;
        process.userData = userData;

        queue.add(process);
        this.checkService();

        return process;
    }

    /**
     * Decides for each channel whether the cache covers the interval, requests only the channels
     * that need it in one batch, and otherwise answers straight from the cache. It is reached from
     * nextProcess while that method holds the lock.
     */
    private void getProgramsInDateIntervalNow(JSONArray channelIdList, Date startDate, Date endDate, int type, int count, int isfillprogram, String filterList, OnDataLoaded callback, JSONObject userData)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yMMdd");

            // Captured so the reply handler can tell, after an abort or removeProcess, whether it
            // still belongs to the current process.
            final ProgramGuideProcess process = currentProcess;
            if (currentTask != null)
                return;

            // With a null or empty channel list nothing is sent and no callback fires; currentTask
            // stays null, so the next tick moves on.
            if (channelIdList != null && channelIdList.length() != 0)
            {
                pendingChannelIdList = channelIdList;

                requestedInterval = new JSONObject();
                if (startDate != null)
                    requestedInterval.put("start", startDate);

                if (endDate != null)
                    requestedInterval.put("end", endDate);

                requestedInterval.put("type", type);
                requestedInterval.put("count", count);
                if (filterList != null && !filterList.isEmpty())
                    requestedInterval.put("filterlist", filterList);

                pendingUserData = userData;
                pendingCallback = callback;

                String channelID = channelIdList.getString(0);
                // The day key is the start date in yMMdd form; with no start date there is no day
                // key, and every channel is requested.
                String day = startDate != null ? format.format(startDate) : "";

                int channelCount = channelIdList.length();
                JSONArray programs = new JSONArray();
                final List<String> requestChannels = new ArrayList<String>();

                Date currentUTCDate = new Date();
                for (int a = 0; a < channelCount; a++)
                {
                    String currentID = channelIdList.getString(a);
                    // The first time a channel is seen, an entry is created holding a channel
                    // object with its id.
                    if (!channels.has(currentID))
                    {
                        JSONObject json = new JSONObject();
                        channels.put(currentID, json);

                        JSONObject channel = new JSONObject();
                        channel.put("id", currentID);
                        json.put("channel", channel);
                    }
                    JSONObject channel = channels.getJSONObject(currentID);
                    if (day != null && !day.isEmpty())
                    {
                        // Each day slot holds the programs list, a programsDic keyed by the server
                        // starttime string for de-duplication, and, only after count -1 fetches,
                        // an expiryDate in seconds.
                        if (!channel.has(day))
                        {
                            JSONObject obj = new JSONObject();
                            channel.put(day, obj);

                            obj.put("programs", new JSONArray());
                            obj.put("programsDic", new JSONObject());
                        }

                        programs = channel.getJSONObject(day).getJSONArray("programs");
                    }

                    // An empty cache or an open-ended interval always goes to the server.
                    if (programs == null || programs.length() <= 0 || startDate == null || endDate == null)
                    {
                        requestChannels.add(currentID);
                    }
                    else
                    {
                        // first program starts after startDate OR last program ends before endDate:
                        // the cache doesn't cover the interval, reload it once the cache has expired
                        boolean loadChannelBecauseEndDate = true;

                        JSONObject firstProgram = programs.getJSONObject(0);
                        JSONObject lastProgram = programs.getJSONObject(programs.length() - 1);

                        Long firstProgramStartDate = firstProgram.getLong("startDate");
                        Long firstProgramEndDate = firstProgram.getLong("endDate");
                        Long lastProgramStartDate = lastProgram.getLong("startDate");
                        Long lastProgramEndDate = lastProgram.getLong("endDate");

                        // Example: for an interval from 1000 to 2000, a cache running from 900 to
                        // 2100 covers it; a cache from 1200 to 2100 does not, unless the next test
                        // holds.
                        if (firstProgramStartDate <= startDate.getTime() && lastProgramEndDate >= endDate.getTime())
                            loadChannelBecauseEndDate = false;

                        // The cache also counts as covering when its first program ends at or
                        // after the start and it already holds exactly count programs.
                        if (firstProgramEndDate >= startDate.getTime() && programs.length() == count)
                            loadChannelBecauseEndDate = false;

                        // An uncovered day is requested only if isChannelExpired empties it. Days
                        // from other fetches have no expiryDate, so they are cleared and requested
                        // at once. A day from a count -1 fetch is served from cache until its hour
                        // runs out.
                        if (loadChannelBecauseEndDate && isChannelExpired(channel, day, currentUTCDate))
                            requestChannels.add(currentID);
                    }
                }

                if (requestChannels.size() > 0)
                {
                    // Same date pattern with the time of day added; these strings become begintime
                    // and endtime.
                    SimpleDateFormat programStartEndFormat = new SimpleDateFormat("yMMddHHmmss");
                    String startString = "";
                    String endString = "";

                    if (startDate != null)
                        startString = programStartEndFormat.format(startDate);

                    if (endDate != null)
                        endString = programStartEndFormat.format(endDate);

                    JSONArray requestList = new JSONArray();
                    int requestCount = requestChannels.size();
                    for (int a = 0; a < requestCount; a++)
                    {
                        String currentID = requestChannels.get(a);
                        JSONObject param = new JSONObject();
                        param.put("type", type);
                        param.put("count", count);
                        param.put("offset", 0);
                        if (isfillprogram != -1)
                            param.put("isfillprogram", isfillprogram);

                        JSONObject request = new JSONObject();
                        request.put("name", "PlayBillList");
                        request.put("param", param);

                        if (!currentID.isEmpty())
                            param.put("channelid", currentID);

                        if (!startString.isEmpty())
                            param.put("begintime", startString);

                        if (!endString.isEmpty())
                            param.put("endtime", endString);

                        // The filter is read back from requestedInterval, which only holds it when
                        // it is non-empty.
                        if (this.requestedInterval.has("filterlist"))
                        {
                            if (!this.requestedInterval.getString("filterlist").isEmpty())
                                param.put("filterlist", this.requestedInterval.getString("filterlist"));
                        }
                        requestList.put(request);
                    }

                    JSONObject object = new JSONObject();
                    object.put("requestList", requestList);


                    // Setting currentTask here is what makes later ticks wait and count down
                    // instead of starting another process.
                    currentTask = LoaderCenter.performRequestString(BackendProxy.serverUrlWithPath("/ExecuteBatch"), JSONHelper.batchToString(requestList), new URLLoader.OnStringResult()
                    {
                        @Override
                        public void onResult(String value)
                        {
                            JSONObject object = JSONHelper.parse(value);

                            // An empty or unparsable reply, or retcode -2, frees the slot and
                            // reports a failure. The process has already left the queue, so it is
                            // not run again.
                            if (value == null || value.equals("") || object == null || (object.has("retcode") && object.optInt("retcode") == -2))
                            {
                                // An aborted or replaced process is left alone.
                                if (process == currentProcess)
                                {
                                    currentTask = null;
                                    if (callback != null)
                                        callback.onFailure();
                                }
                            }
                            else
                            {

                                try
                                {
                                    // Responses are matched to channels by the channelid of their
                                    // first program, or by position in requestChannels when a
                                    // response is empty or malformed; the code relies on the
                                    // server answering in request order.
                                    JSONArray responseList = object.getJSONArray("responseList");
                                    SimpleDateFormat format = new SimpleDateFormat("yMMdd");
                                    int responseCount = responseList.length();

                                    String day = "";
                                    // Recomputes the same day key as the request side, from the
                                    // stored start date.
                                    if (requestedInterval.has("start"))
                                    {
                                        if (!requestedInterval.getString("start").isEmpty())
                                            day = format.format(requestedInterval.get("start"));
                                    }

                                    if (day == null || day.isEmpty())
                                    {
                                        reportPrograms(responseList);
                                    }
                                    else
                                    {
                                        for (int a = 0; a <responseCount; a++)
                                        {
                                            String channelID = "";
                                            JSONArray programs;
                                            try
                                            {
                                                JSONObject response = responseList.getJSONObject(a);
                                                JSONObject msg = response.getJSONObject("msg");

                                                programs = msg.getJSONArray("playbilllist");
                                                if (programs.length() > 0)
                                                {
                                                    JSONObject program = programs.getJSONObject(0);
                                                    channelID = program.getString("channelid");
                                                }
                                                else
                                                {
                                                    channelID = requestChannels.get(a);
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                // A broken response becomes an empty list for its
                                                // channel, so the other channels in the batch are
                                                // still cached.
                                                programs = new JSONArray();
                                                channelID = a < requestChannels.size() ? requestChannels.get(a) : "";
                                            }

                                            SimpleDateFormat programSimpleDateFormat = DateHelper.getSharedFormat();

                                            int programCount = programs.length();
                                            for (int b = 0; b < programCount; b++)
                                            {
                                                String startString = programs.getJSONObject(b).getString("starttime");
                                                // The numeric startDate and endDate added here are
                                                // what the cover check, reportPrograms and
                                                // sortJSONArray compare with Date.getTime() values.
                                                long startDate = DateHelper.dateToLong(startString);
                                                programs.getJSONObject(b).put("startDate", startDate);

                                                startString = programs.getJSONObject(b).getString("endtime");
                                                long endDate = DateHelper.dateToLong(startString);
                                                programs.getJSONObject(b).put("endDate", endDate);
                                            }

                                            // Looked up by the channelid from the reply; the
                                            // request side created entries for every channel it
                                            // sent.
                                            JSONObject channel = channels.getJSONObject(channelID);

                                            // some of the programs (Epg items) arent inside cache, lets insert it
                                            JSONArray cachePrograms = channel.getJSONObject(day).getJSONArray("programs");
                                            JSONObject cacheProgramsDic = channel.getJSONObject(day).getJSONObject("programsDic");
                                            for (int c = 0; c < programCount; c++)
                                            {
                                                JSONObject program = programs.getJSONObject(c);
                                                String startString = program.getString("starttime");
                                                // A program whose starttime string is already a key
                                                // is skipped, so overlapping fetches don't duplicate
                                                // it, and the cached copy is kept rather than the
                                                // fresh one.
                                                if (!cacheProgramsDic.has(startString))
                                                {
                                                    cachePrograms.put(program);
                                                    cacheProgramsDic.put(startString, program);
                                                }
                                            }

                                            // Only count -1 fetches get an expiry: 3600 seconds
                                            // from now, in seconds since the epoch.
                                            if (requestedInterval.getInt("count") == -1)
                                            {
                                                channel.getJSONObject(day).put("expiryDate", (new Date().getTime() / 1000) + 3600);
                                            }

                                            // Sorting returns a new array holding the same
                                            // objects, so programsDic still points at the entries
                                            // in programs.
                                            cachePrograms = sortJSONArray(cachePrograms);
                                            channel.getJSONObject(day).put("programs", cachePrograms);
                                            if (cachePrograms.length() > 0)
                                            {
                                                if (requestedInterval.getInt("type") == 2 && requestedInterval.getInt("count") == -1)
                                                {
                                                    JSONObject firstProgram = cachePrograms.getJSONObject(0);
                                                    Date startDate = (Date) requestedInterval.get("start");
                                                    Long startDateLong = startDate.getTime();
                                                    Long firstProgramStartDate = firstProgram.getLong("startDate");

                                                    // Both collections hold the same object, so the clip
                                                    // shows in programs and in programsDic, while the
                                                    // dictionary key keeps the server starttime and
                                                    // later fetches still de-duplicate against it.
                                                    if (firstProgramStartDate < startDateLong)
                                                    {
                                                        // clip the first program to the requested start
                                                        firstProgram.put("startDate", startDateLong);
                                                        firstProgram.put("starttime", programSimpleDateFormat.format(startDate));
                                                    }
                                                }
                                            }
                                        }

                                        // Answers from the cache that was just updated rather than
                                        // from the raw reply, so the callback sees merged and
                                        // filtered data.
                                        reportPrograms(responseList);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    // A parse failure frees the slot for the next process; the
                                    // failure callback fires only if the process is still current.
                                    currentTask = null;
                                    if (process == currentProcess && callback != null)
                                        callback.onFailure();
                                }
                            }
                        }
                    });
                }
                else
                {
                    // Every channel was covered, so the answer comes from the cache without a
                    // network call.
                    reportPrograms(null);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callback result, one playbilllist array per entry. Entries are filtered from the
     * cache per requested channel, or taken from the raw responseList when there is no day key or
     * a channel id is empty. It then frees currentTask and lets checkService stop the timer if the
     * queue is empty.
     */
    private void reportPrograms(JSONArray responseList) throws JSONException
    {
        int channelCount = pendingChannelIdList.length();
        JSONArray programs = new JSONArray();

        int requestCount = 0;
        JSONArray reponseList = new JSONArray();
        JSONArray result = new JSONArray();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yMMdd");
        String day = null;
        if (requestedInterval.has("start"))
        {
            if (requestedInterval.get("start") != null)
                day = simpleDateFormat.format(requestedInterval.get("start"));
        }

        if (day == null || day.isEmpty())
        {
            reponseList = responseList;
            requestCount = reponseList.length();
        }
        else
        {
            // One envelope per pending channel, in request order, shaped like a server response,
            // so both sources pass through the same extraction loop below.
            for (int l = 0; l < channelCount; l++)
            {
                String id = pendingChannelIdList.getString(l);

                if (id == null || id.isEmpty())
                {
                    reponseList = responseList;
                    requestCount = reponseList.length();
                    break;
                }

                JSONObject epgObject = new JSONObject();
                // we check if we have cache for this channel and for this day
                JSONObject channel = channels.getJSONObject(id);

                JSONObject msg = new JSONObject();
                msg.put("playbilllist", new JSONArray());
                epgObject.put("msg", msg);

                if (channel == null)
                    continue;

                if (channel.has(day))
                {
                    programs = channel.getJSONObject(day).getJSONArray("programs");
                }

                if (programs.length() > 0)
                {
                    // we found cache - lets make response from it - filtered to fit wanted request
                    JSONArray playbilllist = epgObject.getJSONObject("msg").getJSONArray("playbilllist");
                    int programCount = programs.length();
                    Long start = ((Date) requestedInterval.get("start")).getTime();
                    Long end = ((Date) requestedInterval.get("end")).getTime();
                    int type = requestedInterval.getInt("type");

                    for (int h = 0; h < programCount; h++)
                    {
                        JSONObject programObject = programs.getJSONObject(h);
                        // Example: for an interval from 1000 to 2000, a program from 1500 to 1700
                        // passes the first test, 900 to 1100 passes the second, and 2100 to 2200
                        // fails both.
                        Long startDate = programObject.getLong("startDate");
                        Long endDate = programObject.getLong("endDate");

                        if (/* starts inside the interval */
                                (startDate >= start && startDate <= end) ||
                                        /* runs over the interval start */
                                        (endDate >= start && startDate <= start) ||
                                        /* single cached program for type 0 */
                                        (type == 0 && programs.length() == 1))
                        {
                            playbilllist.put(programObject);
                        }

                    }
                }


                reponseList.put(epgObject);
            }

            requestCount = reponseList.length();
        }

        // Responses whose msg lacks playbilllist are skipped, so the result can be shorter than
        // the channel list.
        for (int a = 0; a < requestCount; a++)
        {
            JSONObject response = reponseList.getJSONObject(a);
            if (response != null)
            {
                JSONObject msg = response.getJSONObject("msg");
                if (msg.has("playbilllist"))
                {
                    JSONArray array = msg.getJSONArray("playbilllist");
                    result.put(array);
                }
            }
        }

        int count = result.length();
        // currentTask is cleared only after the callback returns, so no other process starts while
        // the callback runs.
        pendingCallback.onSuccess(result, pendingUserData);
        currentTask = null;
        checkService();
        return;
    }

    /**
     * Returns a new array with the same objects, ordered by their numeric startDate, ascending.
     */
    private JSONArray sortJSONArray(JSONArray inputJsonArray) throws JSONException {
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < inputJsonArray.length(); i++) {
            jsonValues.add(inputJsonArray.getJSONObject(i));
        }
        // Collections.sort is stable, so programs with equal start times keep their cached order.
        Collections.sort( jsonValues, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "startDate";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                // If a lookup throws, any value not yet read stays 0, so an object without
                // startDate sorts as if it started at 0 instead of failing the sort.
                Long valA = 0L;
                Long valB = 0L;

                try {
                    valA = a.getLong(KEY_NAME);
                    valB = b.getLong(KEY_NAME);
                }
                catch (JSONException e) {
                }

                return valA.compareTo(valB);
            }
        });

        for (int i = 0; i < inputJsonArray.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }


    // clears the day's cache and returns true when it has no expiry date or has expired
    private boolean isChannelExpired(JSONObject channel, String day, Date date)
    {
        try
        {
            JSONObject cache = channel.has(day) ? channel.getJSONObject(day) : null;
            // A day with no slot counts as not expired and is left alone.
            if (cache == null)
                return false;

            Long expiryDate = cache.has("expiryDate") ? cache.getLong("expiryDate") : null;
            // Compared in seconds, the unit expiryDate is written in. With expiryDate 5000, a time
            // of 5001 s clears the day and returns true, while 4999 s keeps it and returns false.
            Long dateTimestamp = date.getTime() / 1000;

            if (expiryDate == null || expiryDate < dateTimestamp)
            {
                cache.put("programs", new JSONArray());
                cache.put("programsDic", new JSONObject());
                if (cache.has("expiryDate"))
                    cache.remove("expiryDate");

                return true;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels a process. The in-flight one has its loader aborted and both current fields cleared,
     * so a late failure reply is ignored by its process check. A queued one is simply dropped.
     * checkService then stops the timer if nothing remains.
     */
    public synchronized void removeProcess(ProgramGuideProcess process)
    {
        if (process == null)
            return;

        if (process == currentProcess)
        {
            if (currentTask != null)
                currentTask.abort();
            currentTask = null;
            currentProcess = null;
        }
        else
        {
            queue.remove(process);
        }
        checkService();
    }

    /**
     * Asks the server, in one ExecuteBatch outside the queue and the cache, for each channel's
     * program context at date, and returns the loader. The callback gets one array per response:
     * the current program, or a placeholder when it is missing, followed by the nextList entries.
     * It gets null when the reply is missing, unparsable or has a non-zero retcode.
     */
    public URLLoader getCurrentPrograms(int nextNumber, Date date, JSONArray channelIdList, OnArrayResult callback)
    {
        SimpleDateFormat format = DateHelper.getSharedFormat();
        String dateString = format.format(date);

        JSONArray reqList = new JSONArray();

        long channelCount = channelIdList.length();
        for (int a = 0; a < channelCount; a++)
        {
            try
            {
                String channelId = channelIdList.getString(a);

                JSONObject program = new JSONObject();
                program.put("channelid", channelId);
                // The nextNumber argument goes into type; the request's own nextNumber field is
                // always 1.
                program.put("type", nextNumber);
                program.put("nextNumber", 1);
                program.put("date", dateString);

                JSONObject command = new JSONObject();
                command.put("name", "PlayBillContextEx");
                command.put("param", program);

                reqList.put(command);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return LoaderCenter.performRequestString(BackendProxy.serverUrlWithPath("/ExecuteBatch"), JSONHelper.batchToString(reqList), new URLLoader.OnStringResult()
        {
            @Override
            public void onResult(String value)
            {
                JSONArray programsList = null;
                if (value != null)
                {
                    JSONObject object = JSONHelper.parse(value);
                    // A reply without a retcode counts as success.
                    if (object != null && (!object.has("retcode") || object.optInt("retcode") == 0))
                    {
                        programsList = new JSONArray();
                        try
                        {
                            // If parsing throws part-way, the exception is swallowed and the
                            // callback receives the arrays built so far.
                            JSONArray responses = JSONHelper.getJSONArray(object, "responseList");
                            if (responses != null)
                            {
                                int reponseCount = responses.length();
                                Date nowDate = new Date();

                                for (int a = 0; a < reponseCount; a++)
                                {
                                    JSONArray chProgramsList = new JSONArray();

                                    JSONObject response = responses.getJSONObject(a);
                                    JSONObject msg = response.getJSONObject("msg");
                                    if (msg.has("current"))
                                    {
                                        Object current = msg.get("current");
                                        if (current == null)
                                        {
                                            // The placeholder takes the channel id at the same
                                            // position, relying on responses arriving in request
                                            // order.
                                            JSONObject fakeMediaId = createFakeProgram(nowDate, channelIdList.optString(a));
                                            chProgramsList.put(fakeMediaId);
                                        }
                                        else
                                            chProgramsList.put(msg.get("current"));
                                    }
                                    else
                                    {
                                        JSONObject fakeMediaId = createFakeProgram(nowDate, channelIdList.optString(a));
                                        chProgramsList.put(fakeMediaId);
                                    }

                                    if (msg.has("nextList"))
                                    {
                                        JSONArray nextList = msg.getJSONArray("nextList");

                                        for (int b = 0; b < nextList.length(); b++)
                                        {
                                            JSONObject nextProgram = nextList.getJSONObject(b);
                                            chProgramsList.put(nextProgram);
                                        }
                                    }

                                    programsList.put(chProgramsList);
                                }
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
                if (callback != null)
                    callback.onResult(programsList);
            }
        });
    }

    /**
     * Program context at this moment, with request type 0.
     */
    public URLLoader getCurrentPrograms(JSONArray channelIdList, OnArrayResult callback)
    {
        return getCurrentPrograms(0, new Date(), channelIdList, callback);
    }

    /**
     * Same request with type 1, at the given date.
     */
    public URLLoader getNextCatchupPrograms(JSONArray channelIdList, Date date, OnArrayResult callback)
    {
        return getCurrentPrograms(1, date, channelIdList, callback);
    }

    /**
     * Builds a placeholder with id -1 and the localized no_program name, shaped like a server
     * program with starttime, endtime, channelid and type PROGRAM. It runs from date to the time
     * dateHelper.editDateHours(date, 1) returns.
     */
    private JSONObject createFakeProgram(Date date, String channelID)
    {
        JSONObject epg = new JSONObject();
        JSONHelper.put(epg, "id", "-1");
        JSONHelper.put(epg, "name", D.localize("no_program"));
        JSONHelper.put(epg, "introduce", "");

        String programStartHourlyRounded = DateHelper.stringFromDate(date);
        String programEndHourlyRounded = DateHelper.stringFromDate(dateHelper.editDateHours(date, 1));

        JSONHelper.put(epg, "starttime", programStartHourlyRounded);
        JSONHelper.put(epg, "endtime", programEndHourlyRounded);
        JSONHelper.put(epg, "channelid", channelID);
        JSONHelper.put(epg, "type", "PROGRAM");

        return epg;

    }
}
