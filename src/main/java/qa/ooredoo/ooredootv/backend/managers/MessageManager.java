/*
 * Polls an XML index of message tasks, fetches each message document not seen before one at a
 * time, and collects the results as JSON objects in an inbox list and a map keyed by message URL.
 * startFetching requests the index and queues new displayURL values. fetchNextSubUrl drains that
 * queue by chaining one request per loader callback and notifies the delegate after each stored
 * message. When the queue is empty, or the index request fails, stopFetching cancels the loaders
 * and the timer, and a fresh Timer calls startFetching again after delayTime milliseconds. The
 * mStopped flag makes callbacks that arrive after a stop return without acting.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qa.ooredoo.ooredootv.network.LoaderCenter;
import qa.ooredoo.ooredootv.network.URLLoader;

public class MessageManager {

    private Timer mTimer;

    /**
     * Keys are message URLs. A key's presence is what keeps later polls from fetching that message
     * again, and the shown code never removes entries.
     */
    private HashMap<String, JSONObject> mInboxMap;
    private JSONArray mInboxList;
    private String mUrl;
    private URLLoader mUrlLoader;
    private URLLoader mSubUrlLoader;
    private ArrayList<String> mFetchUrlList;
    private MessageManagerDelegate mDelegate;

    /**
     * Milliseconds between the end of one poll cycle and the next index request. It is read at
     * each schedule call, so a change applies from the next cycle.
     */
    public int delayTime;

    private boolean isChanged;

    /**
     * Volatile because the timer thread writes it through startFetching, while the loader
     * callbacks read it.
     */
    private volatile boolean mStopped;

    public interface MessageManagerDelegate{
        public void onInboxChanged();
    }

    private JSONArray mSubURLArray;


    public MessageManager(MessageManagerDelegate delegate){

        mDelegate = delegate;

        mInboxMap = new HashMap<>();

        mSubURLArray = new JSONArray();

        delayTime = 10000;

        mInboxList = new JSONArray();

        isChanged = false;

        // Polling starts as soon as the object is built, so the delegate can be called once the
        // first message arrives.
        setup("http://messages.example/TVMS.xml");

    }

    public void setup(String url){

        mUrl = url;

        mTimer = new Timer();

        startFetching();

    }

    public void startFetching(){

        mStopped = false;

        mUrlLoader  = LoaderCenter.performRequestString(mUrl, null, new URLLoader.OnStringResult() {
            @Override
            public void onResult(String result) {

                if (mStopped)
                    return;

                if(result != null){

                    try {
                        ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());

                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        // reject DOCTYPE declarations where the parser supports it
                        try {
                            // setFeature throws ParserConfigurationException when the parser lacks
                            // this feature. The exception is caught so that parsing still goes
                            // ahead without the restriction.
                            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(new InputSource(is));

                        NodeList list = doc.getElementsByTagName("MsgTask");

                        // Rebuilt on every poll, so the queue holds only URLs from the latest
                        // index that are not yet in the map.
                        mFetchUrlList = new ArrayList<>();

                        for( int i = 0 ; i < list.getLength(); i++){

                            Node node = list.item(i);

                            Element element = (Element) node;
                            // Only the first displayURL is read. A MsgTask without one throws, and
                            // the catch below drops the whole index and reschedules.
                            String message_url = ((Element) element.getElementsByTagName("displayURL").item(0)).getTextContent();

                            if (!mInboxMap.containsKey(message_url)){

                                mFetchUrlList.add(message_url);

                            }
                        }

                        // With nothing new to fetch, the cycle goes straight to scheduling the
                        // next poll.
                        if (mFetchUrlList.size() > 0){
                            fetchNextSubUrl();
                        }else {
                            setupPolling();
                        }


                    }
                    catch (Exception E){

                        System.out.println(E.getMessage());

                        setupPolling();

                    }
                }else {
                    setupPolling();
                }

            }
        });
    }

    private void fetchNextSubUrl(){

        if (mFetchUrlList.size() > 0){

            // Taking from the front fetches messages in index order.
            final String subURL = mFetchUrlList.get(0);

            mFetchUrlList.remove(0);

            mSubUrlLoader = LoaderCenter.performRequestString(subURL, null, new URLLoader.OnStringResult() {
                @Override
                public void onResult(String result) {

                    if (mStopped)
                        return;

                    JSONObject json;

                    try{
                        if (result != null){

                            json = new JSONObject();

                            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes());

                            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                            // reject DOCTYPE declarations where the parser supports it
                            try {
                                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                            }
                            DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
                            Document doc = docBuilder.parse(new InputSource(is));

                            NodeList list = doc.getElementsByTagName("RollMessage");

                            // Only the first RollMessage is read. If any of the four child
                            // elements is missing, this throws before the map is updated, so the
                            // URL is fetched again on the next poll.
                            json.put("title", ((Element) list.item(0)).getElementsByTagName("title").item(0).getTextContent());
                            json.put("message", ((Element) list.item(0)).getElementsByTagName("content").item(0).getTextContent());
                            json.put("date", ((Element) list.item(0)).getElementsByTagName("send_time").item(0).getTextContent());
                            json.put("status", ((Element) list.item(0)).getElementsByTagName("type").item(0).getTextContent());

                            mInboxList.put(json);

                            mInboxMap.put(subURL, json);

                            if (mDelegate != null) {

                                mDelegate.onInboxChanged();

                                // user gets notification of an inbox update
                            }
                        }

                        // Each response starts the next request, so only one message fetch is in
                        // flight at a time. A null result records nothing, so that URL is retried
                        // on the next poll.
                        fetchNextSubUrl();
                    }
                    catch (Exception E){

                        System.out.println("fettching: " + E.getMessage());

                        fetchNextSubUrl();

                    }
                }
            });

        }else{

            // Same steps as setupPolling. mStopped is set here and cleared again when
            // startFetching runs from the timer.
            stopFetching();

            mTimer = new Timer();

            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    System.out.println("again");

                    startFetching();

                }
            }, delayTime);
        }

    }

    /**
     * Aborts outstanding requests and cancels pending polls. The mStopped flag covers callbacks
     * already on their way.
     */
    public void stopFetching(){

        mStopped = true;

        if(mUrlLoader != null){

            mUrlLoader.abort();

            mUrlLoader = null;

        }

        if(mSubUrlLoader != null){

            mSubUrlLoader.abort();

            mSubUrlLoader = null;

        }

        if (mTimer != null){

            // A cancelled Timer cannot schedule again, which is why a new Timer is created before
            // each reschedule.
            mTimer.cancel();
            mTimer = null;

        }

    }

    private void setupPolling(){

        stopFetching();

        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                System.out.println("again");

                startFetching();

            }
        }, delayTime);

    }

    /**
     * Returns the live array rather than a copy, so it keeps growing as messages arrive.
     */
    public JSONArray getInbox(){
        return mInboxList;
    }
}
