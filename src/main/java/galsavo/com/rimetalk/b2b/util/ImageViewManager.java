/*
 * A lazily created singleton that configures the global Universal Image Loader when init is
 * called. Images default to disc and memory caching with power-of-two downsampling, the memory
 * cache holds weak references, and the disc cache is capped at 100 MB. init must run with a
 * Context before the loader is used; imageInit only sets a drawable resource as a view's
 * background.
 */
package galsavo.com.rimetalk.b2b.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageViewManager {

    private static ImageViewManager instance;
    final boolean isUniversalUse=false;

    Context context;
    private ImageLoader imageLoader;										//유니버셜 이미지 로더 클래스


    public static ImageViewManager getInstance()
    {
        if(instance == null)
        {
            instance = new ImageViewManager();
        }
        return instance;
    }

    public ImageViewManager()
    {
    }

    public void init(Context context) {
        this.context=context;
        universalInit();

    }

    private void universalInit() {

        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        // The defaults decode with power-of-two downsampling (1/2, 1/4, ...), which is cheap but
        // may leave images larger than the view. The weak memory cache lets the garbage collector
        // reclaim bitmaps, and the disc cap is 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every user of
        // it in the app.
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();

    }

    public void imageInit(ImageView imgView, String uri, int id) {

        // Shows the drawable with resource id id as the view's background.
        imgView.setBackgroundResource(id);

    }

}
