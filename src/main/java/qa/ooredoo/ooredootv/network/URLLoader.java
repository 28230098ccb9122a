/*
 * Sends HTTP requests and returns the response body, or null, to an OnStringResult callback. The
 * main path is load: getRequest builds an OkHttp request (POST when there is a body, GET
 * otherwise, with an XML content type and a SOAPACTION header for the two UPnP request types), and
 * the request is enqueued on one shared client that has 30 second timeouts and an in-memory cookie
 * jar. Each loader sits in a static list from the start of load until its callback or abort, so
 * closeAllLoaders can cancel every request in flight. loadJava is a separate path that POSTs
 * through HttpURLConnection on an AsyncTask and handles its session cookie by hand in
 * cookieString.
 */
package qa.ooredoo.ooredootv.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import qa.ooredoo.ooredootv.utils.Logger;

public class URLLoader {
    /**
     * Set from the first name=value pair of a Set-Cookie header received by LoadTask and sent back
     * by later LoadTask requests; the OkHttp path relies on its cookie jar instead.
     */
    private static String cookieString;
    /**
     * One client for every loader, created lazily in load, so all OkHttp requests share the cookie
     * jar, connection pool and timeouts.
     */
    private static OkHttpClient sharedClient;
    /**
     * The call started by load; abort cancels it.
     */
    private Call currentCall;

    public static boolean IGNORE_COOKIE;
    private Timer mTimeoutTimer;
    private Headers headerList;
    public String TAG = getClass().getSimpleName();
    /**
     * Loaders with requests in flight. Every access in this class locks URLLoader.class.
     */
    public static ArrayList<URLLoader> loaderArrayList = new ArrayList<>();

    public static void closeAllLoaders() {
        try {
            // Cancelling an enqueued OkHttp call makes it report onFailure, so each aborted loader
            // still answers its callback with null.
            if (loaderArrayList != null && loaderArrayList.size() > 0) {
                // abort() removes each loader from the list, so iterate over a copy
                ArrayList<URLLoader> loaders;
                synchronized (URLLoader.class) {
                    loaders = new ArrayList<>(loaderArrayList);
                }
                for (int i = 0; i < loaders.size(); i++) {
                    if (loaders.get(i) != null) {
                        loaders.get(i).abort();
                    }
                }
                synchronized (URLLoader.class) {
                    loaderArrayList.clear();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the body media type from requestType. A REGULAR request with a body becomes a JSON
     * POST; with a null body it becomes a plain GET with no extra headers.
     */
    private Request getRequest(String uri, String body, RequestType requestType) {
        Request.Builder builder = new Request.Builder();
        MediaType JSON;
        String stringSoapAction = null;

        switch (requestType) {
            case REMOTE_CONTROL:
                JSON = MediaType.parse("text/xml");
                // The SOAP action value keeps its surrounding double quotes, as SOAP 1.1 expects
                // in this header.
                stringSoapAction = "\"urn:schemas-upnp-org:service:X-CTC_RemoteControl:1#X_CTC_RemoteKey\"";
                break;
            case AV_TRANSPORT:
                JSON = MediaType.parse("text/xml");
                stringSoapAction = "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"";
                break;
            case REGULAR:
                JSON = MediaType.parse("application/json");
                break;
            // Reached only if a constant is added to RequestType, in which case the body is sent
            // as application/text.
            default:
                JSON = MediaType.parse("application/text");
                break;
        }

        Request request;
        if (body != null) {
            RequestBody requestBody = RequestBody.create(JSON, body);
            if (cookieString != null && !IGNORE_COOKIE) {
            }

            if (requestType == RequestType.REMOTE_CONTROL || requestType == RequestType.AV_TRANSPORT) {
                builder.addHeader("Content-Type", "text/xml");
                builder.addHeader("SOAPACTION", stringSoapAction);

            }
            // Every POST carries these fixed Accept, language, keep-alive and User-Agent headers,
            // whatever its type.
            builder.addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", "en-us")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("User-Agent", "VIANEOS/1 CFNetwork/811.4.18 Darwin/16.0.0")
                    .url(uri)
                    .post(requestBody);
            request = builder.build();
        } else {
            // A GET gets only the XML content type for the UPnP types, with no SOAPACTION header.
            if (requestType == RequestType.REMOTE_CONTROL || requestType == RequestType.AV_TRANSPORT) {
                builder.addHeader("Content-Type", "text/xml");

            }
            request = builder
                    .url(uri)
                    .build();
        }
        return request;
    }

    public void load(String uri, String body, OnStringResult callBack) {
        RequestType ORDINARY_REQUEST = RequestType.REGULAR;
        load(uri, body, callBack, ORDINARY_REQUEST);
    }

    /**
     * Returns at once; the result arrives later through callBack, either on OkHttp's worker thread
     * or, when the request cannot be built, synchronously on the caller's thread.
     */
    public void load(String uri, String body, OnStringResult callBack, RequestType requestType) {
        Logger.d("DEBUG","Loading: " + uri);
        Logger.d("DEBUG","Body: " + body);

        // Registered first so closeAllLoaders can see it. Every exit removes it again: a failed
        // build below, callCallback, or abort.
        synchronized (URLLoader.class) {
            loaderArrayList.add(this);
        }

        MediaType.parse("application/text");


        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder()
                    .cookieJar(new MyCookieJar()).
                    connectTimeout(30, TimeUnit.SECONDS).
                    writeTimeout(30, TimeUnit.SECONDS).
                    readTimeout(30, TimeUnit.SECONDS).build();
        }
        OkHttpClient client = sharedClient;

        Request request = null;
        try {
            // Request.Builder.url throws for a URI that is not a valid http or https URL; that is
            // caught here and leaves request null.
            request = getRequest(uri, body, requestType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A request that could not be built is deregistered and answered with null right away,
        // without a network call.
        if (request == null) {
            synchronized (URLLoader.class) {
                loaderArrayList.remove(this);
            }
            if (callBack != null)
                callBack.onResult(null);
            return;
        }

        currentCall = client.newCall(request);
        final URLLoader self = this;
        // OkHttp runs these callbacks on its own background thread, so a callback that updates UI
        // must switch to the main thread itself.
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.d("DEBUG","URLLoader Failure");
                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }
                e.printStackTrace();
                callCallback(null);
            }

            // The single exit for success and failure: it deregisters the loader first and then
            // hands the body, or null, to the caller.
            private void callCallback(String responseData) {
                synchronized (URLLoader.class) {
                    loaderArrayList.remove(self);
                }
                if (callBack != null)
                    callBack.onResult(responseData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }
                // Any status outside 200 to 299 yields null; the response is closed so its
                // connection is released.
                if (response == null || !response.isSuccessful()) {
                    if (response != null)
                        response.close();
                    callCallback(null);
                    return;
                }
                try {
                    // string reads the whole body into memory and closes it; a read failure is
                    // caught below and also yields null.
                    String responseData = response.body().string();
                    Logger.d("DEBUG","URLLoader responseData: " + responseData);

                    // The headers of the latest successful response stay on this loader instance.
                    headerList = response.headers();
                    if (headerList != null)
                        headerList.get("Set-Cookie");

                    callCallback(responseData);

                } catch (Exception e) {
                    e.printStackTrace();
                    callCallback(null);
                }
            }
        });
    }

    /**
     * Cancelling a call that has already finished has no effect; a call still running reports
     * onFailure and its callback receives null.
     */
    public void abort() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        try {
            synchronized (URLLoader.class) {
                if (loaderArrayList != null && loaderArrayList.contains(this)) {
                    loaderArrayList.remove(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call creates a new task, because an AsyncTask can run only once. These tasks are not
     * registered in loaderArrayList, so closeAllLoaders cannot stop them.
     */
    public void loadJava(String uri, String params, OnStringResult callBack) {
        LoadTask loadTask = new LoadTask();
        loadTask.load(uri, params, callBack);
    }


    public interface OnStringResult {
        void onResult(String response);
    }

    private class LoadTask extends AsyncTask<String, Void, String> {
        HttpURLConnection connection;
        String body;
        String targetURL;
        OnStringResult mCallback;

        public void load(String requestURI, String params, OnStringResult callBack) {
            mCallback = callBack;
            connection = null;
            body = params;
            targetURL = requestURI;
            // AsyncTask.execute must be called on the main thread; onPostExecute then delivers the
            // result on that thread.
            this.execute();
        }

        /**
         * Only drops the open connection; the AsyncTask itself is not cancelled, and
         * doInBackground then catches the failure and returns null.
         */
        public void cancel() {
            if (connection != null)
                connection.disconnect();
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Always POSTs with a JSON content type, even when body is null. Any exception along the
         * way leaves the result null.
         */
        @Override
        protected String doInBackground(String... urls) {
            String stringBody = null;
            try {
                connection = (HttpURLConnection) new URL(targetURL).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                if (body != null) {
                    // The length counts UTF-8 bytes, not characters: "é" adds 2.
                    connection.setRequestProperty("Content-Length", Integer.toString(body.getBytes("UTF-8").length));
                }
                if (cookieString != null)
                    connection.setRequestProperty("Cookie", cookieString);
                //Send request
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                if (body != null) {
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(body.getBytes("UTF-8"));
                    wr.close();
                }
                //Get Response
                InputStream is = connection.getInputStream();
                // Keeps only the text before the first ';', so "SID=abc; Path=/" is stored as
                // "SID=abc" and its attributes are dropped. The value is static, so every later
                // LoadTask sends it.
                String cookie = connection.getHeaderField("Set-Cookie");
                if (cookie != null) {
                    String[] cookies = cookie.split(";");
                    cookieString = cookies[0];
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 3000-byte chunks until read returns -1 at the end of the stream.
                copy(is, baos, 3000);
                byte[] data = baos.toByteArray();

                // Decodes the body as UTF-8, whatever charset the response declares.
                stringBody = new String(data, "UTF8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects after both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return stringBody;
        }

        public void copy(InputStream input, OutputStream output, int buffer_size) throws IOException {
            byte[] buffer = new byte[buffer_size];
            int len;
            while ((len = input.read(buffer)) >= 0) {
                output.write(buffer, 0, len);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the main thread with the body, or with null after any failure.
         */
        @Override
        protected void onPostExecute(String result) {
            if (mCallback != null)
                mCallback.onResult(result);
        }


    }



    /**
     * Jar of the shared client, so its cookies serve every OkHttp loader. Each save replaces the
     * whole stored list instead of merging it.
     */
    public class MyCookieJar implements CookieJar {

        private List<Cookie> cookies;

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            this.cookies = cookies;
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<Cookie>();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    // matches checks the cookie's domain, path and secure flag against the request
                    // URL.
                    if (cookie.matches(url)) {
                        matching.add(cookie);
                    }
                }
            }
            return matching;
        }
    }

    /**
     * The two UPnP types send XML bodies with a SOAPACTION header; REGULAR sends JSON.
     */
    public enum RequestType {
        REMOTE_CONTROL,
        AV_TRANSPORT,
        REGULAR
    }
}
