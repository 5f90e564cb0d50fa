/*
 * Wraps Glide to load network images into RecycleImageView views and to hand decoded bitmaps to
 * listeners, next to a separate in-memory ImageCache keyed by URL and size. View loads are
 * described by an ImageData that the Builder fills and loadImageInner turns into Glide
 * RequestOptions. The ImageData, or an ImageBitmapData for the plain bitmap path, is stored as a
 * view tag, so recycle can drop the drawable and recovery can later reload it. Calls made off the
 * main thread are reposted to it, and a pending bitmap target kept in another tag is cancelled
 * before each new request on the same view. Static switches set through init and updateSwitchs are
 * shared by every call; they steer recycling and the choice between the two loading paths.
 */
package com.yy.mobile.imageloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.image.ImageCache;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.customcache.YYLruBitmapPool;
import com.yy.mobile.imageloader.customcache.YYLruResourceCache;
import com.yy.mobile.imageloader.transform.GlideCircleTransform;
import com.yy.mobile.imageloader.transform.GlideRoundTransform;
import com.yy.mobile.imageloader.transform.YYBitmapTransformation;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 本类中的方法除了特别标出，都要求在主线程进行调用;
 */
public class ImageLoader {
    /**
     * 是否在debug下打印日志的开关
     */
    public static boolean sDebugSwitch = BasicConfig.getInstance().isDebuggable();

    /**
     * 内存缓存的上限(SDK大于20时为20M，否则为10M)
     */
    private final static int MAX_BITMAP_POOL_SIZE = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? 20 * 1024 * 1024 : 10 * 1024 * 1024;
    /**
     * Same API 21+ split as the pool limit above: 20 * 1024 * 1024 = 20971520 bytes on newer
     * devices and 10485760 otherwise; it only seeds sResourceCacheSize.
     */
    private final static int MAX_RESOURCE_BITMAP_POOL_SIZE = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? 20 * 1024 * 1024 : 10 * 1024 * 1024;
    /**
     * Created lazily by getResourceCache with whatever sResourceCacheSize holds on that first
     * call; later changes to the size do not resize an existing cache.
     */
    private static volatile YYLruResourceCache sGlideCache;//glide loader cache
    /**
     * Created lazily by getBitmapPool with the sBitmapPoolSize current on the first call, so the
     * pool size is fixed from then on.
     */
    private static volatile YYLruBitmapPool sBitmapPool;//glide loader cache
    /**
     * Separate from Glide's caches; it is keyed through getCacheKey, filled by addBitmapToCache,
     * and read by the cache-first loadBitmap and by preloadBitmap.
     */
    private static volatile ImageCache sNormalCache;
    /**
     * Overwritten by init only when a positive size is passed, otherwise the API-level default
     * stays.
     */
    private static int sBitmapPoolSize = MAX_BITMAP_POOL_SIZE;
    private static int sResourceCacheSize = MAX_RESOURCE_BITMAP_POOL_SIZE;

    /**
     * When true, the deprecated ImageConfig-based loadImage routes through the cache-first
     * loadBitmap instead of the ImageData path.
     */
    private volatile static boolean sLoadOrigin = false;
    /**
     * Gates recycle; when false, recovery and onImageDrawableUpdated also drop the stored data tag
     * so nothing is reloaded later.
     */
    private volatile static boolean sRecycleImageViewOn = true;
    /**
     * Forwarded with the multiplier to BigPicRecycler by updateSwitchs.
     */
    private volatile static boolean sBigImageAutoRecycle = true;
    /**
     * Default multiplier 5; updateSwitchs keeps the current value when given zero or a negative
     * number.
     */
    private volatile static int sBigRecycleSizeMultiplier = 5;

    /**
     * 初始化方法(使用glide)
     *
     * @param bitmapPoolSize 位图池大小配置
     * @param memCacheSize   内存资源缓存配置
     */
    public static void init(int bitmapPoolSize, int memCacheSize) {
        // Non-positive sizes keep the defaults. This must run before the first getBitmapPool or
        // getResourceCache call, because those build their caches once with the sizes current at
        // that moment.
        if (bitmapPoolSize > 0) {
            sBitmapPoolSize = bitmapPoolSize;
        }
        if (memCacheSize > 0) {
            sResourceCacheSize = memCacheSize;
        }

        // GifHandler and BigPicRecycler are set up only when the app context is an Application;
        // otherwise neither gets a recycler from here.
        if (BasicConfig.getInstance().getAppContext() instanceof Application) {
            // The recycler just forwards to recycle and recovery of this class, so both helpers
            // share the same tag-based bookkeeping as attach and detach.
            IRecycler recycler = new IRecycler() {
                @Override
                public boolean recycle(RecycleImageView imageView) {
                    return ImageLoader.recycle(imageView);
                }

                @Override
                public boolean recovery(RecycleImageView imageView) {
                    return ImageLoader.recovery(imageView);
                }
            };

            GifHandler.init((Application) BasicConfig.getInstance().getAppContext(), recycler);
            BigPicRecycler.init((Application) BasicConfig.getInstance().getAppContext(), recycler);
        }
    }

    /**
     * 更新图片加载相关开关
     *
     * @param loadOrgin                       是否使用原生方案，true表示使用原生方案
     * @param recycleImageViewOn              不用的时候是否主动释放图片
     * @param bigImageAutoRecycle             是否需要主动释放bitmap刷新界面
     * @param bigImageAutoRecycleSizeMultiple 自动释放内存的参数
     */
    public static void updateSwitchs(boolean loadOrgin, boolean recycleImageViewOn/* 不用的时候是否主动释放图片*/,
                                     boolean bigImageAutoRecycle/*是否需要主动释放bitmap刷新界面*/, int bigImageAutoRecycleSizeMultiple/*自动释放内存的参数*/) {
        // All three flags are replaced unconditionally; only the multiplier is guarded against
        // zero or negative input.
        sLoadOrigin = loadOrgin;
        sRecycleImageViewOn = recycleImageViewOn;
        sBigImageAutoRecycle = bigImageAutoRecycle;
        if (bigImageAutoRecycleSizeMultiple > 0) {
            sBigRecycleSizeMultiplier = bigImageAutoRecycleSizeMultiple;
        }

        // 初始化大图内存管理
        BigPicRecycler.updateParams(sBigImageAutoRecycle, sBigRecycleSizeMultiplier);
    }

    /**
     * 获取ImageLoader管理Glide的位图池
     *
     * @return 位图池
     */
    public static YYLruBitmapPool getBitmapPool() {
        // The first caller creates the pool with the current sBitmapPoolSize; every later call
        // returns that same instance.
        if (sBitmapPool == null) {
            sBitmapPool = new YYLruBitmapPool(sBitmapPoolSize);
        }
        return sBitmapPool;
    }

    /**
     * 获取ImageLoader管理Glide的资源lru缓存
     *
     * @return 资源lru缓存
     */
    public static YYLruResourceCache getResourceCache() {
        // The first caller creates the cache with the current sResourceCacheSize; every later call
        // returns that same instance.
        if (sGlideCache == null) {
            sGlideCache = new YYLruResourceCache(sResourceCacheSize);
        }
        return sGlideCache;
    }

    /**
     * 获取原生态的缓存
     *
     * @return yy缓存
     */
    private static ImageCache getYYImageCache() {
        // Built on first use from the application context; every cache helper below goes through
        // here.
        if (sNormalCache == null) {
            sNormalCache = new ImageCache(BasicConfig.getInstance().getAppContext());
        }
        return sNormalCache;
    }

    /**
     * 如果宽和高都比0大或者都等于Integer.MIN_VALUE，这才算合法
     *
     * @param width,height, where Integer.MIN_VALUE means the image should be loaded at its original size.
     * @return
     */
    public static boolean isValidDimensions(int width, int height) {
        // Each side is checked on its own, so (100, 200) and (100, Target.SIZE_ORIGINAL) both
        // pass, while (0, 200) and (-1, -1) fail.
        return isValidDimension(width) && isValidDimension(height);
    }

    private static boolean isValidDimension(int dimen) {
        // Target.SIZE_ORIGINAL is Glide's Integer.MIN_VALUE marker for loading at the source size;
        // zero and every other negative value, including the -1 default of ImageData, are
        // rejected.
        return dimen > 0 || dimen == Target.SIZE_ORIGINAL;
    }

    public static void loadImage(RecycleImageView imageView, int placeholderId) {
        // Passes a null url, so the request carries only the placeholder resource id.
        loadImage(imageView, null, placeholderId);
    }

    public static void loadImage(RecycleImageView imageView, String url) {
        // -1 is the "no resource" marker that loadImageInner checks before applying placeholder or
        // error ids.
        loadImage(imageView, url, -1);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderId
     */
    public static void loadImage(RecycleImageView imageView, String url, int placeholderId) {
        // The same resource serves as both placeholder and error image.
        loadImage(imageView, url, placeholderId, placeholderId);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderId
     * @param errorID
     */
    public static void loadImage(RecycleImageView imageView, String url, int placeholderId, int errorID) {

        loadImage(imageView, url, placeholderId, errorID, null);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderId
     * @param errorID
     * @param listener
     */
    public static void loadImage(RecycleImageView imageView, String url, int placeholderId, int errorID,
                                 ImageLoadListener listener) {

        // Null drawables and a -1 size multiplier mean: use the resource ids and keep the default
        // multiplier of ImageData.
        loadImage(imageView, url, placeholderId, errorID, null, null, -1, listener);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderDrawable
     */
    public static void loadImage(RecycleImageView imageView, String url, Drawable placeholderDrawable) {
        // Resource ids of -1 are ignored downstream, so only the drawable placeholder applies; a
        // drawable would also take precedence over an id if both were set.
        loadImage(imageView, url, -1, -1, placeholderDrawable, null, -1, null);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderDrawable
     * @param errorDrawable
     * @param listener
     */
    public static void loadImage(RecycleImageView imageView, String url, Drawable placeholderDrawable,
                                 Drawable errorDrawable, ImageLoadListener listener) {
        loadImage(imageView, url, -1, -1, placeholderDrawable, errorDrawable, -1, listener);
    }

    public static void clear(RecycleImageView recycleImageView) {
        // Cancels and clears whatever Glide request is bound to this view, through the
        // application-context RequestManager.
        Glide.with(BasicConfig.getInstance().getAppContext()).clear(recycleImageView);
    }

    /**
     * 同步方法添加到载体上
     *
     * @param imageView
     * @param url
     * @param placeholderId
     * @param errorId
     * @param placeholderDrawable
     * @param errorDrawable
     * @param sizeMultiplier      this value is share with phoneType if the value is 0 it may be set 0.8 for saving men
     */
    private static void loadImage(RecycleImageView imageView, String url, int placeholderId, int errorId,
                                  Drawable placeholderDrawable, Drawable errorDrawable, float sizeMultiplier, ImageLoadListener listener) {
        // A view without a context cannot host a request, so the call is a no-op.
        if (imageView == null || imageView.getContext() == null) {
            return;
        }
        // Reuses the ImageData attached by an earlier load, so the same object stays the tag that
        // recycle and recovery read.
        Object tag = imageView.getTag(R.id.yy_image_data_id);
        if (tag instanceof ImageData) {
            ImageData imageData = (ImageData) tag;
            // reset restores every option except url, which is assigned right after. Options from
            // the earlier load, such as circle, transformations or cache skipping, are therefore
            // dropped rather than inherited.
            imageData.reset();
            imageData.url = url;
            imageData.placeholderId = placeholderId;
            imageData.errorId = errorId;
            // Callers pass -1 to mean "keep the default", which reset has already restored (0.85
            // when phoneType is 0, otherwise 1).
            if (sizeMultiplier > 0) {
                imageData.sizeMultiplier = sizeMultiplier;
            }
            imageData.placeholderDrawable = placeholderDrawable;
            imageData.errorDrawable = errorDrawable;
            imageData.listener = listener;
            loadImage(imageView, imageData);
        } else {
            // First load on this view: a fresh ImageData is built through the Builder, whose load
            // ends in the same loadImage(view, data).
            Builder builder = Builder.obtain(imageView, url, placeholderId);
            if (sizeMultiplier > 0) {
                builder.setSizeMultiplier(sizeMultiplier);
            }
            builder.error(errorId)
                    .setPlaceholderDrawable(placeholderDrawable)
                    .setErrorDrawable(errorDrawable)
                    .setListener(listener)
                    .load();
        }
    }


    /**
     * 同步方法添加到载体上
     * 目前总是在主线程去进行请求
     *
     * @param imageView
     * @param imageData
     */
    public static void loadImage(final RecycleImageView imageView, final ImageData imageData) {
        // Either argument null makes the call a silent no-op.
        if (imageData == null || imageView == null) {
            return;
        }
        // Off the main thread the work is deferred to the main thread through YYTaskExecutor's
        // idle posting rather than run inline, so the view and Glide are only touched there.
        if (!YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.postIdleRunnableToMainThread(new Runnable() {
                @Override
                public void run() {
                    loadImageInner(imageView, imageData);
                }
            });
        } else {
            loadImageInner(imageView, imageData);
        }
    }

    /**
     * 图片加载
     *
     * @param imageView
     * @param imageData
     */
    @SuppressLint("CheckResult")
    public static void loadImageInner(final RecycleImageView imageView, final ImageData imageData) {
        // An empty url is normalised to null, so isGifUrl, logging and the Glide model see the
        // same "no url" value as for null input.
        if (imageData.url != null && imageData.url.length() == 0) {
            imageData.url = null;
        }
        // Only when either requested side is invalid and the layout params give fixed positive
        // sizes are both sides taken from them; e.g. width -1 with layout 120x80 gives width 120,
        // heigth 80. MATCH_PARENT and WRAP_CONTENT are negative, so such views keep -1.
        if ((!isValidDimension(imageData.width) || ! isValidDimension(imageData.heigth)) && imageView.getLayoutParams() != null
                && imageView.getLayoutParams().width > 0 && imageView.getLayoutParams().height > 0) {
            imageData.width = imageView.getLayoutParams().width;
            imageData.heigth = imageView.getLayoutParams().height;
        }
        Context context = imageView.getContext();
        // A destroyed Activity aborts the load (checked only on API 17+, where isDestroyed
        // exists); a live Activity is swapped for the application context, so the request is not
        // bound to that Activity's lifecycle.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
            context = BasicConfig.getInstance().getAppContext();
        }
        // Logs only when the build is debuggable and the runtime switch is also on.
        if (BasicConfig.getInstance().isDebuggable() && sDebugSwitch && imageData.url != null) {
            MLog.info("ImageLoader", "url:" + imageData.url);
        }
        // Cancels a pending loadBitmapInner target stored on this view, so an older bitmap request
        // for it does not keep running alongside this one.
        clearHeadRequest(imageView);

        // The https-converted url is used for the request and the log messages, while the gif and
        // webp checks below still read the unconverted imageData.url.
        final String url = HttpsParser.convertToHttps(imageData.url);
        final ImageLoadListener listener = imageData.listener;
        // skipDiskCache turns disk caching off entirely; otherwise Glide's AUTOMATIC strategy
        // decides what to store.
        RequestOptions options = new RequestOptions().diskCacheStrategy(imageData.skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);

        //动图处理
        if (isGifUrl(imageData.url) && !isWebPUrl(imageData.url)) {
            //gif处理逻辑
            RequestOptions gifOptions = options.error(imageData.errorDrawable).placeholder(imageData.placeholderDrawable);
            //如果解析出来是个GifDrawable的动画
            Glide.with(context).load(url).apply(gifOptions).listener(new RequestListener<Drawable>() {
                // Drawable listener for the GIF branch, which uses only placeholderDrawable and
                // errorDrawable from imageData; resource ids, sizes, transforms and skipMemCache
                // are not applied to this request.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onResourceReady(resource);
                    }
                    // For a GifDrawable the first frame is measured; any other non-bitmap drawable
                    // yields null and checkBitmapSize returns at once.
                    checkBitmapSize(getBitmapFromCustomDrawable(resource), url);
                    // Returning false lets Glide still deliver the resource to the view target.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onLoadFailed(e);
                    }
                    // Failures are logged in every build; url and exception text fall back to
                    // empty strings when null.
                    MLog.error("ImageLoader", "loadImage error:" + (url == null ? "" : url) + (e != null ? e.toString() : ""));
                    // Returning false leaves Glide to notify the view target of the failure as
                    // usual.
                    return false;
                }
            }).into(imageView);
        } else {
            //bitmap
            RequestManager manager = Glide.with(context);
            // asBitmap decodes to a static Bitmap, so an animated image that takes this branch,
            // e.g. a .webp url, shows a single frame.
            RequestBuilder<Bitmap> builder = manager.asBitmap();
            // A drawable wins over a resource id; an id of -1 means none, so with neither set
            // Glide gets no placeholder.
            if (imageData.placeholderDrawable != null) {
                options.placeholder(imageData.placeholderDrawable);
            } else if (imageData.placeholderId != -1) {
                options.placeholder(imageData.placeholderId);
            }
            // Same precedence for the error image: drawable first, then a non -1 id.
            if (imageData.errorDrawable != null) {
                options.error(imageData.errorDrawable);
            } else if (imageData.errorId != -1) {
                options.error(imageData.errorId);
            }
            // Any width and heigth both other than -1 force an override, including
            // Target.SIZE_ORIGINAL for the source size; e.g. override(300, 200) decodes for
            // 300x200. With the -1 defaults the multiplier scales the size Glide measures from the
            // view instead, e.g. 0.85 when phoneType is 0.
            if (imageData.width != -1 && imageData.heigth != -1) {
                options.override(imageData.width, imageData.heigth);
            } else {
                options.sizeMultiplier(imageData.sizeMultiplier);
            }
            // Transform priority: a non-empty transformations array replaces circle and round, and
            // circle beats round when both flags are set.
            if (imageData.transformations != null && imageData.transformations.length > 0) {
                options.transforms(imageData.transformations);
            } else if (imageData.circle) {
                options.transform(new GlideCircleTransform());
            } else if (imageData.round) {
                options.transform(new GlideRoundTransform());
            }
            // phoneType 0 also lowers the default size multiplier in ImageData; here it turns off
            // Glide's appearance animation.
            if (BasicConfig.getInstance().phoneType == 0) {
                options.dontAnimate();
            }
            // Only set when requested, leaving Glide's default memory caching otherwise.
            if (imageData.skipMemCache) {
                options.skipMemoryCache(true);
            }

            // The listener is attached only when there is a caller listener or the build is
            // debuggable, so release builds without a listener skip both callbacks and the size
            // check.
            if (listener != null || BasicConfig.getInstance().isDebuggable()) {
                builder.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onResourceReady(resource);
                        }
                        // The size check itself logs only in debuggable builds.
                        checkBitmapSize(resource, url);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed(e);
                        }
                        MLog.error("ImageLoader", "loadImage error:" + (url == null ? "" : url) + (e != null ? e.toString() : ""));
                        return false;
                    }
                });
            }
            // into(imageView) binds the request to the view, replacing any earlier Glide request
            // on it.
            builder.load(url).apply(options).into(imageView);
        }

        // Tagged on both branches after the request is issued, so recycle and recovery can later
        // find the url and options to reload.
        imageView.setTag(R.id.yy_image_data_id, imageData);
    }

    /**
     * 获取缓存key（同时支持带和不带协议前缀的地址,不带规格）
     *
     * @param iuri
     * @return
     */
    private static String getCacheKey(String iuri) {
        // Null or empty input is returned unchanged as the key.
        if (StringUtils.isEmpty(iuri)) {
            return iuri;
        } else {
            // The unsized key is just the https-normalised url, so inputs that convertToHttps maps
            // to the same string share one entry.
            iuri = HttpsParser.convertToHttps(iuri);
            return iuri;
        }
    }

    /**
     * 获取缓存key（同时支持带和不带协议前缀的地址,带规格）
     *
     * @param iuri
     * @return
     */
    private static String getCacheKey(String iuri, int w, int h) {
        if (StringUtils.isEmpty(iuri)) {
            return iuri;
        } else {
            String key = HttpsParser.convertToHttps(iuri);
            // A null result from convertToHttps is passed straight back as the key.
            if (key == null) {
                return key;
            }
            // The size is prefixed to the url: w 100, h 80 and url abc give "#W100#H80abc". The
            // extra 12 characters only pre-size the buffer.
            StringBuilder buider = new StringBuilder(key.length() + 12);
            return buider.append("#W").append(w).append("#H").append(h).append(key).toString();
        }
    }

    /**
     * 添加缓存,只添加原始图,不添加剪切后的
     *
     * @param iuri
     * @param bitmapDrawable
     */
    public static boolean addBitmapToCache(String iuri, BitmapDrawable bitmapDrawable) {
        // Empty uris are refused with false; otherwise the entry is handed to the cache and true
        // is returned.
        if (StringUtils.isEmpty(iuri)) {
            return false;
        }
        getYYImageCache().addBitmapToCache(getCacheKey(iuri), bitmapDrawable);
        return true;
    }

    /**
     * 添加缓存,只添加原始图,不添加剪切后的
     *
     * @param iuri
     * @param bitmapDrawable
     * @param imageConfig
     */
    public static boolean addBitmapToCache(String iuri, BitmapDrawable bitmapDrawable, ImageConfig imageConfig) {
        if (StringUtils.isEmpty(iuri)) {
            return false;
        }

        // Without a config the unsized key is used, so entries written with and without a config
        // never overwrite each other.
        if (imageConfig == null) {
            getYYImageCache().addBitmapToCache(getCacheKey(iuri), bitmapDrawable);
        } else {
            // The sized key uses the config's precision width and height, so lookups must pass an
            // ImageConfig with the same precision to find it.
            int width = imageConfig.getImagePrecision().getWidth();
            int height = imageConfig.getImagePrecision().getHeight();
            getYYImageCache().addBitmapToCache(getCacheKey(iuri, width, height), bitmapDrawable);
        }
        return true;
    }

    /**
     * 移除缓存
     *
     * @param iuri
     * @param imageConfig
     */
    public static void removeBitmapFromCache(String iuri, ImageConfig imageConfig) {
        if (StringUtils.isEmpty(iuri)) {
            return;
        }

        // Removal mirrors addBitmapToCache: the key form depends on whether a config is given.
        if (imageConfig == null) {
            getYYImageCache().removeBitmapFromCache(getCacheKey(iuri));
        } else {
            int width = imageConfig.getImagePrecision().getWidth();
            int height = imageConfig.getImagePrecision().getHeight();
            getYYImageCache().removeBitmapFromCache(getCacheKey(iuri, width, height));
        }
    }

    /**
     * 获取缓存,只获取原始图,不获取剪切后的
     *
     * @param iuri
     * @return
     */
    public static BitmapDrawable getBitmapFromCache(String iuri) {
        // Looks up only the unsized key; entries stored with an ImageConfig are not found here.
        return getBitmapFromCache(iuri, null);
    }

    /**
     * 获取缓存,只获取原始图,不获取剪切后的
     *
     * @param iuri
     * @param imageConfig
     * @return
     */
    public static BitmapDrawable getBitmapFromCache(String iuri, ImageConfig imageConfig) {
        // Only the memory cache is consulted; a miss returns null.
        if (StringUtils.isEmpty(iuri)) {
            return null;
        }

        if (imageConfig == null) {
            return getYYImageCache().getBitmapFromMemCache(getCacheKey(iuri));
        } else {
            int width = imageConfig.getImagePrecision().getWidth();
            int height = imageConfig.getImagePrecision().getHeight();
            return getYYImageCache().getBitmapFromMemCache(getCacheKey(iuri, width, height));
        }
    }

    /**
     * 移除缓存,可以是原始图,也可以是剪切后的
     *
     * @param iuri
     */
    public static void removeBitmapFromCache(String iuri) {
        // Removes just the unsized entry; sized entries for the same uri remain.
        removeBitmapFromCache(iuri, null);
    }

    /**
     * 同步方法直接返回bitmap
     *
     * @param context
     * @param iuri
     * @param bitmapLoadListener
     */
    public static void loadBitmap(Context context, String iuri, BitmapLoadListener bitmapLoadListener) {
        // Limits default to 85% of the full-image precision, and both caches stay in use.
        loadBitmap(context, iuri, bitmapLoadListener, getDefaultMaxWidth(), getDefaultMaxHeight(), false);
    }

    public static void pauseRequests() {
        // Requests started here run on the application-context RequestManager, since Activity
        // contexts are swapped for it, so pausing that manager stops them.
        Glide.with(BasicConfig.getInstance().getAppContext()).pauseRequests();
    }

    public static void resumeRequests() {
        // Resumes what pauseRequests paused on the same application-level RequestManager.
        Glide.with(BasicConfig.getInstance().getAppContext()).resumeRequests();
    }

    /***
     * skipMemCache为true表示跳过内存缓存
     * 图片加载
     *
     * @param context
     * @param recycleImageView
     * @param path
     * @param bitmapLoadListener
     */
    @SuppressLint("CheckResult")
    public static void loadBitmapInner(Context context,
                                       final RecycleImageView recycleImageView,
                                       final String path,
                                       final BitmapLoadListener bitmapLoadListener,
                                       int maxWidth, int maxHeight,
                                       boolean skipMemCache,
                                       boolean skipDiskCache,
                                       YYBitmapTransformation... bitmapTransformations) {
        // A view's own context takes precedence over the one passed in.
        if (recycleImageView != null && recycleImageView.getContext() != null) {
            context = recycleImageView.getContext();
        }
        // Same destroyed-Activity guard and application-context swap as in loadImageInner.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
            context = BasicConfig.getInstance().getAppContext();
        }
        // A null context from both sources ends the call with no callback to the listener.
        if (context == null) {
            return;
        }

        if (BasicConfig.getInstance().isDebuggable() && sDebugSwitch) {
            MLog.info("ImageLoader", "url:" + path);
        }
        // Cancels any earlier target stored on the view before a new one is stored below; a null
        // view is ignored.
        clearHeadRequest(recycleImageView);

        // Size choice: a laid-out view's measured size wins; otherwise positive limits act as a
        // fit-inside box; otherwise SIZE_ORIGINAL keeps the source size. E.g. no view with limits
        // 918x1632 gives target 918x1632 and limited true, while Integer.MIN_VALUE limits keep the
        // original size.
        int targetWidth = Target.SIZE_ORIGINAL, targetHeight = Target.SIZE_ORIGINAL;
        boolean limited = false;
        if (recycleImageView != null && recycleImageView.getWidth() != 0 && recycleImageView.getHeight() != 0) {
            targetWidth = recycleImageView.getWidth();
            targetHeight = recycleImageView.getHeight();
            MLog.info("ImageLoader", "recycleImageView width is " + recycleImageView.getWidth() + " height is " + recycleImageView.getHeight());
        } else if (maxWidth > 0 && maxHeight > 0) {
            // 最大宽高：图片缩小到其内，不放大
            targetWidth = maxWidth;
            targetHeight = maxHeight;
            // limited selects CENTER_INSIDE downsampling below, which shrinks to fit and never
            // enlarges; a measured view size keeps Glide's default downsampling.
            limited = true;
        }

        // Held weakly so a pending request does not keep the view alive; each callback checks for
        // a cleared reference.
        WeakReference<RecycleImageView> imageView = new WeakReference<>(recycleImageView);

        // A SimpleTarget built with a fixed size is not measured from any view, so the size chosen
        // above is final.
        SimpleTarget<Bitmap> result = new SimpleTarget<Bitmap>(targetWidth, targetHeight) {

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // Each terminal callback clears the target tag, so a later clearHeadRequest does
                // not try to cancel a finished request.
                RecycleImageView recycleImageView = imageView.get();
                if (recycleImageView != null) {
                    recycleImageView.setTag(R.id.yy_glide_target_id, null);
                }

                if (bitmapLoadListener != null) {
                    bitmapLoadListener.onResourceReady(bitmap);
                }

                // The size check runs after the listener has seen the bitmap.
                checkBitmapSize(bitmap, path);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                RecycleImageView recycleImageView = imageView.get();
                if (recycleImageView != null) {
                    recycleImageView.setTag(R.id.yy_glide_target_id, null);
                }

                if (bitmapLoadListener != null) {
                    // Glide's own failure cause is not passed to this callback, so the listener
                    // gets a generic RuntimeException.
                    bitmapLoadListener.onLoadFailed(new RuntimeException("loadBitmap error"));
                }

                MLog.error("ImageLoader", "loadBitmap error:" + path);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Called when Glide clears this target, e.g. through clearHeadRequest; only the
                // tag is reset and the listener is not told.
                RecycleImageView recycleImageView = imageView.get();
                if (recycleImageView != null) {
                    recycleImageView.setTag(R.id.yy_glide_target_id, null);
                }
            }
        };

        if (recycleImageView != null) {
            // Stored so the next load on this view can cancel this request through
            // clearHeadRequest.
            recycleImageView.setTag(R.id.yy_glide_target_id, result);
        }

        RequestOptions options = new RequestOptions();
        if (limited) {
            options.downsample(DownsampleStrategy.CENTER_INSIDE);
        }
        // A null or empty transformation array leaves the options without transforms.
        if (bitmapTransformations != null && bitmapTransformations.length > 0) {
            options.transforms(bitmapTransformations);
        }
        // Memory and disk skipping are independent here; the public context-based loadBitmap
        // passes its single skipCache flag for both.
        options.diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(skipMemCache);
        // The target is not a view, so the bitmap reaches the caller only through
        // bitmapLoadListener.
        Glide.with(context).asBitmap().load(path).apply(options).into(result);
    }

    /**
     * 同步单独提供的API接口,不使用图片变换
     *
     * @param context
     * @param iuri
     * @param bitmapLoadListener
     * @param maxWidth           Integer.MIN_VALUE means use original iamge's size
     * @param maxHeight          Integer.MIN_VALUE means use original iamge's size
     * @param skipCache
     */
    public static void loadBitmap(final Context context, final String iuri, final BitmapLoadListener bitmapLoadListener,
                                  final int maxWidth, final int maxHeight, final boolean skipCache) {
        // The cast selects the varargs overload with no transformations instead of calling this
        // method again.
        loadBitmap(context, iuri, bitmapLoadListener, maxWidth, maxHeight, skipCache, (YYBitmapTransformation[]) null);
    }

    /**
     * 同步单独提供的API接口
     *
     * @param context
     * @param iuri
     * @param bitmapLoadListener
     * @param maxWidth           Integer.MIN_VALUE means use original iamge's size
     * @param maxHeight          Integer.MIN_VALUE means use original iamge's size
     * @param skipCache
     */
    public static void loadBitmap(final Context context, final String iuri, final BitmapLoadListener bitmapLoadListener,
                                  final int maxWidth, final int maxHeight, final boolean skipCache,
                                  final YYBitmapTransformation... bitmapTransformations) {
        // Null or empty uris return silently without calling the listener.
        if (StringUtils.isNullOrEmpty(iuri)) {
            return;
        }
        if (!YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.postIdleRunnableToMainThread(new Runnable() {
                @Override
                public void run() {
                    // No view is passed, so the size comes only from the limits, and skipCache
                    // disables both memory and disk caches.
                    loadBitmapInner(context, null, iuri, bitmapLoadListener, maxWidth, maxHeight, skipCache, skipCache, bitmapTransformations);
                }
            });
        } else {
            loadBitmapInner(context, null, iuri, bitmapLoadListener, maxWidth, maxHeight, skipCache, skipCache, bitmapTransformations);
        }
    }

    /**
     * 同步方法直接返回bitmap到主线程
     *
     * @param imageView
     * @param url
     * @param bitmapLoadListener
     * @param maxWidth           Integer.MIN_VALUE means use original iamge's size
     * @param maxHeight          Integer.MIN_VALUE means use original iamge's size
     * @param skipMemCache       内存策略
     * @param bitmapTransformations
     */
    private static void loadBitmap(final RecycleImageView imageView, final String url, final BitmapLoadListener bitmapLoadListener,
                                   final int maxWidth, final int maxHeight, final boolean skipMemCache, final boolean skipDiskCache,
                                   final YYBitmapTransformation... bitmapTransformations) {
        // Reached from the cache-first loadBitmap, which has already rejected a null view; the
        // view's context is read only when the load actually runs.
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }
        if (!YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.postIdleRunnableToMainThread(new Runnable() {
                @Override
                public void run() {
                    loadBitmapInner(imageView.getContext(), imageView, url, bitmapLoadListener, maxWidth, maxHeight, skipMemCache, skipDiskCache, bitmapTransformations);
                }
            });
        } else {
            loadBitmapInner(imageView.getContext(), imageView, url, bitmapLoadListener, maxWidth, maxHeight, skipMemCache, skipDiskCache, bitmapTransformations);
        }
    }

    /**
     * 默认是内存适用内存反复
     *
     * @param context
     * @param iuri
     * @param bitmapLoadListener
     * @param maxWidth
     * @param maxHeight
     */
    public static void loadBitmap(final Context context, final String iuri, final BitmapLoadListener bitmapLoadListener,
                                  final int maxWidth, final int maxHeight) {
        // Keeps both memory and disk caches.
        loadBitmap(context, iuri, bitmapLoadListener, maxWidth, maxHeight, false);
    }


    public static void checkBitmapSize(Bitmap bitmap, String url) {
        // Null url or bitmap: nothing to check.
        if (url == null || bitmap == null) {
            return;
        }

        if (BasicConfig.getInstance().isDebuggable()) {
            // getByteCount is the pixel data size, while getAllocationByteCount (API 19+) can be
            // larger for a reused bitmap. Either above 1 MiB is logged; e.g. 1080x1080 ARGB_8888
            // is 1080 * 1080 * 4 = 4665600 bytes.
            int bitmapSize = bitmap.getByteCount();
            int allocationByteCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                allocationByteCount = bitmap.getAllocationByteCount();
            }
            if (bitmapSize > 1024 * 1024 || allocationByteCount > 1024 * 1024) {
                MLog.info("ImageLoader", "bitmap size is " + bitmapSize + ", allocationByteCount is " +
                        allocationByteCount + ", please check! url:" + url);
            }
        }
    }

    /**
     * 预加载图片
     *
     * @param iuri        图片连接地址
     * @param imageConfig 尺寸
     * @param resid       失败设置的图片
     */
    public static void preloadBitmap(String iuri, ImageConfig imageConfig, int resid) {
        // Limits default to -1, which the overload below replaces with the screen-based defaults;
        // with a config they are twice its precision, e.g. 200x150 gives 400x300.
        int maxWidth = -1, maxHeight = -1;
        if (imageConfig != null) {
            maxWidth = imageConfig.getImagePrecision().getWidth() * 2;
            maxHeight = imageConfig.getImagePrecision().getHeight() * 2;
        }
        preloadBitmap(iuri, imageConfig, resid, maxWidth, maxHeight);
    }

    private static int getDefaultMaxWidth() {
        // 85% of the full-image precision width, truncated; e.g. 1080 becomes 918. A non-positive
        // result becomes Integer.MIN_VALUE, which loadBitmapInner treats as no limit.
        int maxWidth = (int) (ImageConfig.fullImageConfig().getImagePrecision().getWidth() * 0.85f);
        return maxWidth > 0 ? maxWidth : Integer.MIN_VALUE;
    }

    private static int getDefaultMaxHeight() {
        // Same rule for height: e.g. 1920 becomes 1632, and a non-positive result becomes
        // Integer.MIN_VALUE.
        int maxHeight = (int) (ImageConfig.fullImageConfig().getImagePrecision().getHeight() * 0.85f);
        return maxHeight > 0 ? maxHeight : Integer.MIN_VALUE;
    }

    /**
     * 预加载图片
     *
     * @param iuri        图片连接地址
     * @param imageConfig 尺寸
     * @param resid       失败设置的图片
     * @param maxWidth    加载图片的宽度
     * @param maxHeight   加载图片的宽度
     */
    public static void preloadBitmap(final String iuri, final ImageConfig imageConfig, final int resid,
                                     int maxWidth, int maxHeight) {
        // A cache hit for the same uri and config key means the preload is already done.
        if (getBitmapFromCache(iuri, imageConfig) != null) {
            return;
        }
        // Only warms the resource bitmap for this config; its return value is discarded.
        if (resid > 0) {
            getBitmapDrawableFromResource(resid, imageConfig);
        }
        // Either limit non-positive replaces both with the defaults.
        if (maxHeight <= 0 || maxWidth <= 0) {
            maxWidth = getDefaultMaxWidth();
            maxHeight = getDefaultMaxHeight();
        }

        if (!StringUtils.isEmpty(iuri)) {
            // Success fills the sized cache entry for this config; failures are ignored.
            loadBitmap(BasicConfig.getInstance().getAppContext(), iuri, new BitmapLoadListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        addBitmapToCache(iuri, new BitmapDrawable(BasicConfig.getInstance().getAppContext().getResources(), bitmap), imageConfig);
                    }

                }

                @Override
                public void onLoadFailed(Exception e) {

                }
            }, maxWidth, maxHeight);
        }
    }

    /**
     * 构造记录url与占位图资源ID的数据
     *
     * @param iuri
     * @param resId
     * @return
     */
    public static ImageBitmapData getImageBitmapData(String iuri, int resId) {
        // Tag value for the plain bitmap path; recovery tells it apart from ImageData and reloads
        // it through loadBitmap.
        ImageBitmapData data = new ImageBitmapData();
        data.url = iuri;
        data.placeholderId = resId;
        return data;
    }

    private static void clearHeadRequest(RecycleImageView imageView) {
        if (imageView != null) {
            // Only a Target stored by loadBitmapInner is cancelled; the tag is cleared either way.
            Object target = imageView.getTag(R.id.yy_glide_target_id);
            if (target instanceof Target) {
                Glide.with(BasicConfig.getInstance().getAppContext()).clear((Target<?>) target);
            }
            imageView.setTag(R.id.yy_glide_target_id, null);
        }
    }

    /**
     * 加载网络图片,首次从缓存加载,如果没有才去下载服务器图片,不适合频繁加载,如果图片在imageView的fore背景
     * logo加载并且图片不变或基本不变的应该采用这个接口,优先保证图片是原始真实图片
     *
     * @param imageView
     * @param iuri
     */
    public static void loadBitmap(final RecycleImageView imageView, final String iuri, final int placeResId) {
        // A null url or view is a no-op; an empty url passes here and is dropped later by the
        // private loadBitmap.
        if (iuri == null || imageView == null) {
            return;
        }
        // SIZE_ORIGINAL limits fail the positive check in loadBitmapInner, so the size comes from
        // the view if measured, else from the source.
        loadBitmap(imageView, iuri, placeResId, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * 加载网络图片,首次从缓存加载,如果没有才去下载服务器图片,不适合频繁加载,如果图片在imageView的fore背景
     * logo加载并且图片不变或基本不变的应该采用这个接口,优先保证图片是原始真实图片
     *
     * @param imageView
     * @param iuri
     */
    public static void loadBitmap(final RecycleImageView imageView, final String iuri, final int placeResId, final int maxWidth, final int maxHeight) {
        if (iuri == null || imageView == null) {
            return;
        }

        // Checks the unsized entry of the separate ImageCache first; a hit is shown synchronously
        // with no Glide request.
        Drawable bitmap = getBitmapFromCache(iuri);
        if (bitmap != null) {
            // The pending bitmap target is cancelled so its listener cannot later replace the
            // cached drawable.
            clearHeadRequest(imageView);
            imageView.setImageDrawable(bitmap);
            imageView.setTag(R.id.yy_image_data_id, getImageBitmapData(iuri, placeResId));
            return;
        }

        // The placeholder is set directly, because the load below uses a non-view target and Glide
        // does not touch the view.
        imageView.setImageResource(placeResId);
        final WeakReference<RecycleImageView> fImageView = new WeakReference<>(imageView);
        // Tagged before the request, so a recycle in the meantime still knows what to reload.
        imageView.setTag(R.id.yy_image_data_id, getImageBitmapData(iuri, placeResId));

        // Memory cache skipped, disk cache kept; the decoded result is stored in the separate
        // cache, so the next call for this uri is served from it.
        loadBitmap(imageView, iuri, new BitmapLoadListener() {
            @Override
            public void onResourceReady(Bitmap bitmap) {
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(BasicConfig.getInstance().getAppContext().getResources(),
                            bitmap);
                    addBitmapToCache(iuri, bitmapDrawable);
                    RecycleImageView imageView = fImageView.get();
                    if (imageView != null) {
                        imageView.setImageDrawable(bitmapDrawable);
                        imageView.setTag(R.id.yy_image_data_id, getImageBitmapData(iuri, placeResId));
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e) {

            }
        }, maxWidth, maxHeight, true, false);
    }

    /**
     * 同步调用，这个调用会锁住当前线程，注意一定要再子线程调用
     *
     * @param url
     * @param saveTo
     * @throws Exception
     */
    public static void savePhotoSync(String url, File saveTo) throws Exception {
        // The main-thread guard throws only in debuggable builds; in release builds a main-thread
        // call blocks on the download below.
        if (BasicConfig.getInstance().isDebuggable() && YYTaskExecutor.isMainThread()) {
            throw new RuntimeException("please don not call savePhotoSync in Main Thread!");
        }

        // Both arguments are checked before any download starts.
        if (StringUtils.isEmpty(url) || saveTo == null) {
            throw new RuntimeException("savePhotoSync : url or saveto is null");
        }
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the source file is fetched into Glide's
        // disk cache at its original size.
        FutureTarget<File> target = Glide.with(BasicConfig.getInstance().getAppContext()).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // get blocks until the download finishes and throws if it fails or is interrupted.
        File file = target.get();
        if (file == null) {
            throw new RuntimeException("savePhotoSync : load url error" + url);
        } else {
            // Copies out of Glide's cache, so the caller's file does not depend on cache eviction.
            YYFileUtils.copyFile(file, saveTo);
        }

    }

    public static Bitmap getBitmapFromCustomDrawable(Drawable drawable) {
        // Returns the backing bitmap, or the first frame of a Glide GifDrawable; any other
        // drawable type or null gives null.
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable db = (BitmapDrawable) drawable;
                bitmap = db.getBitmap();
            } else if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                bitmap = gifDrawable.getFirstFrame();
            }
        }

        return bitmap;
    }

    private static boolean isWebPUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        // Matches a .webp suffix or a .webp?imageview fragment, case-sensitively; e.g. x.WEBP does
        // not match.
        if (url.endsWith(".webp") || url.contains(".webp?imageview")) {
            return true;
        }
        return false;
    }

    private static boolean isGifUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        // Same rule for .gif; a query other than ?imageview after .gif fails the check, so such
        // urls take the bitmap branch.
        if (url.endsWith(".gif") || url.contains(".gif?imageview")) {
            return true;
        }
        return false;
    }

    public static void clearMemory() {
        // Glide's memory is cleared only when an app context exists, while the separate ImageCache
        // is always cleaned.
        if (BasicConfig.getInstance().getAppContext() != null) {
            Glide.get(BasicConfig.getInstance().getAppContext()).clearMemory();
        }
        getYYImageCache().cleanMemCache();
    }

    public static void clearDiskCache() {
        // Run on a worker because Glide's clearDiskCache must not be called on the main thread.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(BasicConfig.getInstance().getAppContext()).clearDiskCache();
            }
        });
    }

    public static void trimMemory(int level) {
        if (BasicConfig.getInstance().getAppContext() != null) {
            Glide.get(BasicConfig.getInstance().getAppContext()).trimMemory(level);
        }
        // Glide trims according to level, while the separate cache drops half its memory whatever
        // the level.
        getYYImageCache().cleanHalfMemCache();
    }

    /**
     * 图片请求器
     */
    public static class Builder {
        /**
         * 图片载体
         */
        private RecycleImageView mView;
        /**
         * 图片基本数据封装类
         */
        private ImageData mData;

        private Builder() {
        }

        /**
         * 创建Builder
         *
         * @param view
         * @param url
         * @return
         */
        public static Builder obtain(RecycleImageView view, String url) {
            // Starts with placeholder -1, meaning no placeholder.
            return new Builder(view, url);
        }

        /**
         * 创建Builder
         *
         * @param view
         * @param url
         * @param placeholderId
         * @return
         */
        public static Builder obtain(RecycleImageView view, String url, int placeholderId) {
            return new Builder(view, url, placeholderId);
        }

        /**
         * 构造函数
         *
         * @param view
         * @param url
         */
        Builder(RecycleImageView view, String url) {
            this(view, url, -1);
        }

        /**
         * 构造函数
         *
         * @param view
         * @param url
         * @param placeholderId
         */
        Builder(RecycleImageView view, String url, int placeholderId) {
            // Each Builder owns a fresh ImageData; setters write into it directly, so everything
            // must be configured before load.
            mView = view;
            mData = new ImageData();
            mData.url = url;
            mData.placeholderId = placeholderId;
        }

        /**
         * 需要外部构造mData的情况
         *
         * @param view
         * @param data
         * @return
         */
        public Builder setImageData(RecycleImageView view, ImageData data) {
            // Replaces view and data; later setters then change the caller's ImageData object
            // itself.
            mView = view;
            mData = data;
            return this;
        }

        /**
         * 设置错误图资源ID
         *
         * @param errorId
         * @return
         */
        public Builder error(int errorId) {
            this.mData.errorId = errorId;
            return this;
        }

        /**
         * 设置占位图
         *
         * @param placeholderDrawable
         * @return
         */
        public Builder setPlaceholderDrawable(Drawable placeholderDrawable) {
            this.mData.placeholderDrawable = placeholderDrawable;
            return this;
        }

        /**
         * 设置错误图片
         *
         * @param errorDrawable
         * @return
         */
        public Builder setErrorDrawable(Drawable errorDrawable) {
            this.mData.errorDrawable = errorDrawable;
            return this;
        }

        /**
         * 设置图片宽和高
         *
         * @param width,height
         * @return
         */
        public Builder override(int width, int height) {
            // Invalid pairs are ignored and the previous width and heigth kept (-1 by default),
            // with a log only in debuggable builds.
            if (ImageLoader.isValidDimensions(width, height)) {
                mData.width = width;
                mData.heigth = height;
            } else {
                if (BasicConfig.getInstance().isDebuggable()) {
                    MLog.info("ImageLoader", "override:Width and height must be > 0");
                }
            }
            return this;
        }

        /**
         * this value is share with phoneType if the value is 0 it may be set 0.8 for saving men
         *
         * @param sizeMultiplier the sizeMultiplier to apply to the uri-image's width and height
         *                       before decoding and loading them into memory,使用预览图不进行原生采集压缩
         * @return this request
         */
        public Builder setSizeMultiplier(float sizeMultiplier) {
            // Read only while width or heigth is still -1; once override sets both, loadImageInner
            // skips the multiplier.
            this.mData.sizeMultiplier = sizeMultiplier;
            return this;
        }

        /**
         * 图标转换为圆形
         *
         * @param circle
         * @return
         */
        public Builder setCircle(boolean circle) {
            // Ignored when transformations are set; wins over setRound.
            this.mData.circle = circle;
            return this;
        }

        /**
         * 设置本次请求的 {@link YYBitmapTransformation} 列表，替换之前设置的变换；
         * 传入null或空数组时清除变换
         *
         * @param transformations
         * @return
         */
        public Builder setTransform(YYBitmapTransformation... transformations) {
            if (transformations != null && transformations.length > 0) {
                // Copies the array, so later changes to the caller's array do not affect this
                // request.
                this.mData.transformations = new YYBitmapTransformation[transformations.length];
                for (int i = 0; i < transformations.length; ++i) {
                    this.mData.transformations[i] = transformations[i];
                }
            } else {
                this.mData.transformations = null;
            }
            return this;
        }

        /**
         * 图标装换为圆角
         *
         * @param round
         * @return
         */
        public Builder setRound(boolean round) {
            // Takes effect only when neither transformations nor circle is set.
            this.mData.round = round;
            return this;
        }

        /**
         * 在获取url时忽略内存缓存
         *
         * @param skip
         * @return
         */
        public Builder skipCache(boolean skip) {
            // Applies to the bitmap branch; the GIF branch does not read it.
            this.mData.skipMemCache = skip;
            return this;
        }

        /**
         * 在获取url时忽略磁盘缓存
         *
         * @param skip
         * @return
         */
        public Builder skipDiskCache(boolean skip) {
            // Honoured by both branches through the disk cache strategy.
            this.mData.skipDiskCache = skip;
            return this;
        }

        /**
         * 设置完成加载监听
         *
         * @param listener
         * @return
         */
        public Builder setListener(ImageLoadListener listener) {
            // Receives the Drawable on the GIF branch and the Bitmap otherwise, hence the Object
            // parameter of the callback.
            this.mData.listener = listener;
            return this;
        }

        /**
         * 加载图片,在load前请拿到所有配置参数
         */
        public void load() {
            // Thread hopping, tagging and cancellation of older requests happen in loadImage; the
            // Builder is not reset afterwards.
            ImageLoader.loadImage(mView, mData);
        }
    }

    /**
     * 该类封装了与图片加载所需参数服对象
     */
    public static class ImageData {

        /**
         * Private constructor: instances come only from the Builder inside this class.
         */
        private ImageData() {
        }

        /**
         * 图片链接URL
         */
        public String url;
        /**
         * 占位图资源，绝对ID
         */
        public int placeholderId = -1;
        /**
         * 错误图，绝对ID
         */
        public int errorId = -1;
        /**
         * this value is share with phoneType if the value is 0 it may be set 0.8 for saving men
         */
        public float sizeMultiplier = BasicConfig.getInstance().phoneType == 0 ? 0.85f : 1;
        /**
         * 请求宽
         */
        public int width = -1;
        /**
         * 请求高
         */
        public int heigth = -1;
        /**
         * 圆形头像
         */
        public boolean circle = false;
        /**
         * 圆角
         */
        public boolean round = false;
        /**
         * 完成加载监听
         */
        public ImageLoader.ImageLoadListener listener;
        /**
         * 占位图
         */
        public Drawable placeholderDrawable;
        /**
         * 错误图片
         */
        public Drawable errorDrawable;
        /**
         * 图片转换集合
         */
        public YYBitmapTransformation[] transformations;
        /**
         * 是否忽略内存缓存
         */
        public boolean skipMemCache = false;
        /**
         * 是否忽略磁盘缓存
         */
        public boolean skipDiskCache = false;

        /**
         * 重置部分参数，主要用于更新url
         */
        public void reset() {
            // url is left as is; every other field returns to its declared default, with
            // sizeMultiplier recomputed from the current phoneType.
            placeholderId = -1;
            errorId = -1;
            sizeMultiplier = BasicConfig.getInstance().phoneType == 0 ? 0.85f : 1;

            width = -1;
            heigth = -1;

            circle = false;
            round = false;

            listener = null;
            placeholderDrawable = null;
            errorDrawable = null;

            transformations = null;

            skipMemCache = false;
            skipDiskCache = false;
        }
    }

    /**
     * 自定义加载监听
     */
    public interface ImageLoadListener {

        void onLoadFailed(Exception e);

        /**
         * resource is a Drawable on the GIF path and a Bitmap on the bitmap path.
         */
        void onResourceReady(Object resource);
    }

    /**
     * Minimal tag for loads made by the cache-first loadBitmap: enough for recovery to reload with
     * the same placeholder.
     */
    public static class ImageBitmapData {
        public String url;

        private ImageBitmapData() {
        }

        public int placeholderId = -1;
    }

    public static BitmapDrawable getBitmapDrawableFromResource(int loadingBitmapResource, ImageConfig config) {
        // Delegates to ImageUtil with the same resource and config.
        return ImageUtil.getBitmapDrawableFromResource(loadingBitmapResource, config);
    }

    public static void loadImageResource(int loadingBitmapResource, RecycleImageView imageView, ImageConfig imageConfig) {
        ImageUtil.loadImageResource(loadingBitmapResource, imageView, imageConfig);
    }

    public static void loadImageResource(String iuri, RecycleImageView imageView, ImageConfig imageConfig, int loadingBitmapResource) {
        ImageUtil.loadImageResource(iuri, imageView, imageConfig, loadingBitmapResource);
    }

    public static void loadImageBackgroundResource(int loadingBitmapResource, View view, ImageConfig imageConfig) {
        ImageUtil.loadImageBackgroundResource(loadingBitmapResource, view, imageConfig);
    }

    public static void loadImageBackgroundResource(String iuri, View view, ImageConfig imageConfig, int loadingBitmapResource) {
        ImageUtil.loadImageBackgroundResource(iuri, view, imageConfig, loadingBitmapResource);
    }

    public static void loadImageBackgroundResource(String url, RecycleImageView imageView, ImageConfig imageConfig, int loadingBitmapResource) {
        ImageUtil.loadImageBackgroundResource(url, imageView, imageConfig, loadingBitmapResource);
    }

    /**
     * Same suffix and ?imageview rule that routes urls to the GIF branch of loadImageInner.
     */
    public static boolean isGif(String path) {
        return isGifUrl(path);
    }

    public static boolean isPng(String path) {
        // Plain case-sensitive suffix check; a query string after .png makes it false.
        return path != null && path.endsWith(".png");
    }

    public static boolean isJpg(String path) {
        return path != null && path.endsWith(".jpg");
    }

    /**
     * True only while recycle clears a view, letting onImageDrawableUpdated tell that null
     * drawable apart from one set by other code.
     */
    private static boolean sResetDrawableToNulling = false;

    public static boolean recycle(RecycleImageView imageView) {
        // Recycling switched off or a null view: nothing is released.
        if (imageView == null || !sRecycleImageViewOn) {
            return false;
        }

        Object tag = imageView.getTag(R.id.yy_image_data_id);
        String iUri = null;
        // Only views loaded by this class carry one of these tags; other views are left untouched.
        if (tag instanceof ImageData || tag instanceof ImageBitmapData) {
            iUri = tag instanceof ImageData ? ((ImageData) tag).url : ((ImageBitmapData) tag).url;
            // A tag without url is not recycled, since recovery would have nothing to reload.
            if (StringUtils.isNullOrEmpty(iUri)) {
                return false;
            } else {
                if (BasicConfig.getInstance().isDebuggable() && sDebugSwitch && MLog.isLogLevelAboveDebug()) {
                    MLog.debug("ImageLoader", "RecycleImageView recycle url:" + iUri);
                }
                // The flag is raised around the clear and the null drawable, so
                // onImageDrawableUpdated keeps the data tag; the recycled tag set after it is what
                // recovery checks.
                sResetDrawableToNulling = true;
                // Cancels the Glide request and releases its resource before the drawable is
                // removed.
                Glide.with(BasicConfig.getInstance().getAppContext()).clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setTag(R.id.yy_recycled, true);
                sResetDrawableToNulling = false;
                return true;
            }
        }
        return false;
    }

    public static void onDetachedFromWindow(RecycleImageView recycleImageView) {
        // Called on detach; logs every time, then recycles if the switch allows.
        MLog.info("ImageLoader", "onDetachedFromWindow " + recycleImageView.toString());
        recycle(recycleImageView);
    }

    public static boolean recovery(RecycleImageView recycleImageView) {
        if (recycleImageView == null) {
            return false;
        }

        // Only views marked by recycle are reloaded; otherwise, with recycling off, the stale data
        // tag is dropped.
        Object tag = recycleImageView.getTag(R.id.yy_recycled);
        if (!(tag instanceof Boolean) || !((Boolean) tag)) {
            if (!sRecycleImageViewOn) {
                recycleImageView.setTag(R.id.yy_image_data_id, null);
            }
            return false;
        }

        Object data = recycleImageView.getTag(R.id.yy_image_data_id);
        String iUri = null;
        if (data instanceof ImageData || data instanceof ImageBitmapData) {
            iUri = data instanceof ImageData ? ((ImageData) data).url : ((ImageBitmapData) data).url;
            if (!StringUtils.isNullOrEmpty(iUri)) {
                if (BasicConfig.getInstance().isDebuggable() && sDebugSwitch && MLog.isLogLevelAboveDebug()) {
                    MLog.debug("ImageLoader", "RecycleImageView recovery url:" + iUri);
                }
                // ImageData goes back through loadImage with its stored options; ImageBitmapData
                // goes through the cache-first loadBitmap with its placeholder.
                if (data instanceof ImageData) {
                    loadImage(recycleImageView, (ImageData) data);
                } else {
                    loadBitmap(recycleImageView, iUri, ((ImageBitmapData) data).placeholderId);
                }
                // Cleared so a second attach does not reload again.
                recycleImageView.setTag(R.id.yy_recycled, false);
                if (!sRecycleImageViewOn) {
                    recycleImageView.setTag(R.id.yy_image_data_id, null);
                }
                return true;
            }
        } else {
            return false;
        }
        // Reached when the tag holds no url.
        if (!sRecycleImageViewOn) {
            recycleImageView.setTag(R.id.yy_image_data_id, null);
        }
        return false;
    }

    public static void onAttachedFromWindow(RecycleImageView recycleImageView) {
        // Restores what recycle released once the view is attached again.
        recovery(recycleImageView);
    }

    public static void onImageDrawableUpdated(RecycleImageView imageView, Drawable newDrawable) {
        // GifHandler is told of every change, before the filters below.
        GifHandler.onImageDrawableUpdated(imageView, newDrawable);
        // A null drawable set by recycle itself is ignored, keeping the tags for recovery.
        if (sResetDrawableToNulling && newDrawable == null) {
            return;
        }

        if (sRecycleImageViewOn) {
            // With recycling on, only a null drawable from elsewhere forgets the load, so a later
            // attach will not bring back an image the caller removed.
            if (newDrawable == null) {
                imageView.setTag(R.id.yy_image_data_id, null);
                imageView.setTag(R.id.yy_recycled, false);
            }
        } else {
            // With recycling off, any drawable change forgets the load and the recycled mark.
            imageView.setTag(R.id.yy_image_data_id, null);
            imageView.setTag(R.id.yy_recycled, false);
        }
    }

    @Deprecated
    public static void loadImage(String iuri, RecycleImageView imageView, ImageConfig imageConfig, int loadingBitmapResource) {
        // The loading resource doubles as the blank resource.
        loadImage(iuri, imageView, imageConfig, loadingBitmapResource, loadingBitmapResource);
    }

    @Deprecated
    public static void loadImage(String iuri, RecycleImageView imageView, ImageConfig imageConfig, int loadingBitmapResource, int blankBitmapResource) {
        loadImage(iuri, imageView, imageConfig, loadingBitmapResource, blankBitmapResource, null, null, null);
    }

    private static void loadImage(String iuri, RecycleImageView imageView, ImageConfig imageConfig, int loadingBitmapResource, int blankBitmapResource,
                                  Cache cache, ResponseListener httpResponseListener, ResponseErrorListener errorListener) {
        // A null view or null config ends the call before either route is chosen.
        if (imageView == null || imageConfig == null) {
            return;
        }
        // sLoadOrigin false uses the Glide ImageData path with the loading resource as
        // placeholder; true uses the cache-first bitmap path at original size.
        if (!sLoadOrigin) {
            ImageLoader.loadImage(imageView, iuri, loadingBitmapResource);
        } else {
            ImageLoader.loadBitmap(imageView, iuri, loadingBitmapResource);
        }
    }

    @Deprecated
    public static void loadImage(String iuri, RecycleImageView imageView, int imageWidth, int imageHeight, int loadingBitmapResource) {
        loadImage(iuri, imageView, imageWidth, imageHeight, loadingBitmapResource, loadingBitmapResource);
    }

    @Deprecated
    public static void loadImage(String iuri, RecycleImageView imageView, int imageWidth, int imageHeight, int loadingBitmapResource, int blankBitmapResource) {
        // Width and height only build an ImageConfig, which the route above checks for null.
        loadImage(iuri, imageView, new ImageConfig(imageWidth, imageHeight), loadingBitmapResource, blankBitmapResource);
    }

    public interface BitmapLoadListener {
        /**
         * Callbacks of loadBitmap; on the target path a failure carries a generic RuntimeException
         * rather than Glide's cause.
         */
        void onResourceReady(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }
}
