package app.prefs;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** The screens' name for AppImageLoader's display and evict. */
public class ImageLoader {

    public static void display(int type, String uri, ImageView imageView, ImageLoadingListener listener) {
        AppImageLoader.display(type, uri, imageView, listener);
    }

    public static void evict(String url) {
        AppImageLoader.evict(url);
    }
}
