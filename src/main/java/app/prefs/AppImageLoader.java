/*
 * Holds one static Universal Image Loader instance set up by init, which must run before display
 * or evict. Until then, both of those return without doing anything. display maps a type constant
 * to one of five option sets, builds the set on first use and keeps it, then queues an
 * asynchronous load into the view. The custom downloader set up in init turns file URIs ending in
 * ".encrypt_video" into JPEG thumbnails. It turns drawable-scheme URIs into app or feature icons,
 * and hands every other URI to the base downloader. evict drops a URI from the memory and disk
 * caches.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calvenix.applock.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import files.MediaUtils;

public abstract class AppImageLoader {

    /**
     * Type codes accepted by display. Any other value leaves options null when it is passed to
     * displayImage.
     */
    public static final int CATEGORY = 1;
    public static final int LIST = 2;
    public static final int GRID = 3;
    public static final int FULL = 4;
    public static final int ICON = 5;


    /**
     * Stays null until init runs; display and evict check it.
     */
    private static ImageLoader loader;
    /**
     * Each option set is built lazily on the first display call of its type, then reused. They are
     * public and static, so every caller shares them.
     */
    public static DisplayImageOptions categoryOptions;
    public static DisplayImageOptions listOptions;
    public static DisplayImageOptions gridOptions;
    public static DisplayImageOptions fullOptions;
    public static DisplayImageOptions iconOptions;
    /**
     * Encodes the whole bitmap into memory as PNG. The quality argument of 0 has no effect for a
     * lossless format.
     */
    private static InputStream bitmapToStream(Bitmap bm)
    {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, bs);
        byte[] b = bs.toByteArray();
        return new ByteArrayInputStream(b);
    }

    public static void display(int type, String uri, ImageView imageView, ImageLoadingListener listener)
    {
        if(loader == null)
            return;


        // The second argument makes the loader measure the view's actual size when choosing how
        // far to downsample.
        ImageViewAware aware = new ImageViewAware(imageView, true);

        DisplayImageOptions options = null;

         // Category and icon sets show a fixed color or icon while loading, for an empty URI and
         // on failure. The other sets instead clear the view before loading.
         if(type == CATEGORY) {
            if(categoryOptions == null) {
                categoryOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.color.main_category_color)
                        .showImageForEmptyUri(R.color.main_category_color)
                        .showImageOnFail(R.color.main_category_color)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }

            options =categoryOptions;

        }
        else  if(type == LIST) {
            if(listOptions == null) {
                listOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }

            options =listOptions;

        }

        else if(type == GRID) {
            if(gridOptions == null){
                gridOptions = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }

            options =gridOptions;

        }
         else if(type == FULL){//for full screen

             // Among the five option sets, only this one caches on disk, so the disk half of evict
             // matters for images loaded with FULL.
             if(fullOptions == null)
            fullOptions =  new DisplayImageOptions.Builder()
                 .resetViewBeforeLoading(true)
                 .cacheInMemory(true)
                 .cacheOnDisk(true)
                 .considerExifParams(true)
                 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                 .bitmapConfig(Bitmap.Config.RGB_565)
                 .build();
            options = fullOptions;
        }
         else if(type == ICON) {
            if(iconOptions == null) {
                iconOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_android)
                        .showImageForEmptyUri(R.drawable.ic_android)
                        .showImageOnFail(R.drawable.ic_android)
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
            options =iconOptions;
        }

        // Returns at once; decoding happens on the loader's thread pool, and the listener may be
        // null.
        loader.displayImage(uri, aware, options, listener);


    }

    public  static void init(final Context context)
    {


            // Uses five workers at priority 3. LIFO serves the most recent request first, so views
            // bound last load first. Only one size per URI is kept in memory, and the weak cache
            // lets the garbage collector reclaim bitmaps.
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .threadPoolSize(5)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCacheSizePercentage(50)
                    .memoryCache(new WeakMemoryCache())
                    .imageDownloader(new BaseImageDownloader(context) {
                        @Override
                        public InputStream getStream(String imageUri, Object extra) throws IOException {
                            // The whole scheme check is repeated in each branch; the FILE branch
                            // handles local paths.
                            if (ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.FILE) {
                                InputStream is = null;


                                // encrypted videos are shown by a thumbnail of their first frame
                                if (imageUri.toLowerCase().endsWith(".encrypt_video")) {
                                    ByteArrayOutputStream outputStream;
                                    Bitmap bitmap;
                                    outputStream = new ByteArrayOutputStream();
                                    bitmap = MediaUtils.getVideoThumbnail(ImageDownloader.Scheme.ofUri(imageUri).crop(imageUri));
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                    is = new ByteArrayInputStream(outputStream.toByteArray());
                                    return is;
                                } else {
                                    return super.getStream(imageUri, extra);
                                }
                            }
                            else  if (ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.DRAWABLE)
                            {
                                // The part after the drawable prefix is treated as an identifier.
                                // The first two entries of featureSwitchPackages map to the Wi-Fi
                                // and Bluetooth icons, and three fixed strings map to the phone
                                // app icon or bundled mipmaps.
                                String uri = ImageDownloader.Scheme.ofUri(imageUri).crop(imageUri);
                                try {
                                    Drawable drawable;
                                    if(uri.equals(app.applist.AppListAdapter.featureSwitchPackages.get(0)))
                                        drawable = context.getResources().getDrawable(R.drawable.ic_wifi_black);
                                    else  if(uri.equals(app.applist.AppListAdapter.featureSwitchPackages.get(1)))
                                        drawable = context.getResources().getDrawable(R.drawable.ic_bluetooth_black);
                                    else if("ammy.android.imcommingcall".equals(uri)) {
                                        drawable = context.getPackageManager().getApplicationIcon("com.android.phone");
                                    }
                                    else if("sepber.icon.cal.fake".equals(uri)) {
                                        drawable = context.getResources().getDrawable(R.mipmap.ic_calculator);

                                    }
                                    else if("sepber.icon.compass.fake".equals(uri)) {
                                        drawable = context.getResources().getDrawable(R.mipmap.ic_clock);

                                    }
                                    else {
                                        // Any other identifier is looked up as an installed
                                        // package name.
                                        drawable = context.getPackageManager().getApplicationIcon(uri);

                                    }
                                    Bitmap bitmap = AppUtils.drawableToBitmap(drawable);

                                    InputStream is = bitmapToStream(bitmap);

                                    return is;

                                } catch (Exception e) {
                                    // A failed lookup, such as a package not installed, is printed
                                    // and falls through to the base downloader below.
                                    e.printStackTrace();
                                }
                            }
                            return super.getStream(imageUri, extra);
                        }
                    })
                    .build();

            loader = ImageLoader.getInstance();
            loader.init(config);

    }


    /**
     * Safe to call before init or with a null URL; both cases simply return.
     */
    public static void evict(String url)
    {
        if(url == null || loader == null)
            return;

        MemoryCache memoryCache = loader.getMemoryCache();
        // Removes the URI's memory entries, then its disk entry.
        MemoryCacheUtils.removeFromCache(url, memoryCache);
        DiskCache diskCache = loader.getDiskCache();
        DiskCacheUtils.removeFromCache(url, diskCache);
    }


}
