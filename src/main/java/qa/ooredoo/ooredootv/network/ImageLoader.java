/*
 * Loads images into ImageViews through Glide. Each variant builds its request options, applies
 * them as the defaults of the request manager for the view's context, and starts the load from a
 * URL string or a Uri. Most variants add a 40 second HTTP timeout and print and swallow any
 * exception thrown while the request is being set up, so callers get no failure signal. They
 * differ in scaling (center-inside or center-crop) and in what is shown while loading or on error
 * (nothing, or a given drawable resource).
 */
package qa.ooredoo.ooredootv.network;

import android.graphics.Point;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class ImageLoader {



    public static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * 40 000 ms. It is passed as Glide's HTTP URL loader timeout, so a remote fetch gives up after
     * 40 seconds.
     */
    private static final int TIME_OUT = 40 * 1000;
    static Timer nextTimer;
    static ArrayList<LoadRequest> queue = new ArrayList<ImageLoader.LoadRequest>();
    static HashMap<ImageView, LoadRequest> queueMap = new HashMap<ImageView, LoadRequest>();
    static LoadRequest currentRequest;
    static Boolean isLoading = false;

    public static class LoadRequest {
    }

    /**
     * centerInside fits the whole image inside the view and keeps its aspect ratio; Glide scales
     * it down when it is too large but never enlarges it.
     */
    public static void loadAndCenterInside(String requestURL, ImageView view) {
        try {
            RequestOptions myOptions = new RequestOptions()
                    .centerInside()
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(view.getContext())
                    .applyDefaultRequestOptions(myOptions)
                    .load(requestURL)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * centerCrop fills the whole view and crops whatever overflows. Scaling is based on the view
     * itself, not on viewSize.
     */
    public static void loadAndCrop(String requestURL, ImageView view, Point viewSize) {
        try {
            RequestOptions myOptions = new RequestOptions()
                    .centerCrop()
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(view.getContext())
                    .applyDefaultRequestOptions(myOptions)
                    .load(requestURL)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void load(String requestURL, ImageView view) {
        try {
            // Null placeholder and error drawables leave nothing shown while the image loads or
            // after it fails.
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(null)
                    .error(null)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(view.getContext())
                    .applyDefaultRequestOptions(myOptions)
                    .load(requestURL)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Same options as the String overload, for local or content Uris.
     */
    public static void load(Uri requestURI, ImageView view) {
        try {
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(null)
                    .error(null)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(view.getContext())
                    .applyDefaultRequestOptions(myOptions)
                    .load(requestURI)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Uses Glide's default options with no timeout and no try/catch, so exceptions thrown during
     * setup reach the caller.
     */
    public static void loadWithGlide(String requestURL, ImageView view) {
        RequestOptions myOptions = new RequestOptions();
            Glide.with(view.getContext()).applyDefaultRequestOptions(myOptions).load(requestURL).into(view);

    }


    /**
     * The given drawable resource is shown while loading and stays in place if the load fails.
     */
    public static void load(String requestURL, int resourseIdDefault, ImageView view) {
        try {
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(resourseIdDefault)
                    .error(resourseIdDefault)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(view.getContext()).applyDefaultRequestOptions(myOptions).load(requestURL).into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void initialize(ImageView view) {
    }

    public static void cancelAndNext(ImageView view) {
    }

    public static void cancel(ImageView view) {
    }

    private static void next() {
    }

    /**
     * Callback contract: a loaded image file on success, or a failure notification without
     * details.
     */
    public interface OnFinishLoading {
        public void onImageLoaded(File file);

        public void onErrorLoading();
    }
}
