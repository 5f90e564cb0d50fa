/*
 * Turns each [dyimg]…[/dyimg] tag in a Spannable into an inline image span, plus a click span that
 * passes the tag's MediaInfo to mOnSpanClickListener. Contents that look like a URL are looked up
 * in the ImageLoader cache. On a miss they get a placeholder span and a network request, whose
 * callbacks later swap in the decoded image or a failure label. Other contents are decoded as
 * local files and shown dimmed with an uploading label unless their state is -1. Every decoded
 * bitmap goes through getImImageDrawable(Context, Bitmap), which crops or resizes it against the
 * screen size and sets the bounds that draw() positions by. Downloaded drawables are cached under
 * their URL, so a later parse of the same text finds them without a request.
 */
package com.yy.mobile.richtext.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.http.BytesQueryRequest;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.CacheForeverCacheController;
import com.yy.mobile.http.DefaultRequestParam;
import com.yy.mobile.http.DefaultRetryPolicy;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.RequestParam;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.ImageUtil;
import com.yy.mobile.util.HttpsUrlHelpers;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.YYImageUtils;
import com.yy.mobile.util.log.MLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The filter works for ImImageSpan
 */
public class ImageFilter extends MediaFilter {

    /**
     * Matches a tag whose body is one or more characters other than square brackets, so an empty
     * tag or a nested bracket is not recognised.
     */
    protected static final Pattern IMAGE_PATTERN = createPattern("[dyimg]", "[/dyimg]");

    /**
     * Image span that draws its drawable at full opacity; alignment is baseline or bottom
     * depending on the constructor.
     */
    class ImImageSpan extends SafeDynamicDrawableSpan {
        protected Drawable drawable;

        /**
         * Alpha is reset on every call because the drawable can come from the shared cache and may
         * have been dimmed by a loading span.
         */
        @Override
        public Drawable getDrawable() {
            drawable.setAlpha(255);
            return drawable;
        }

        public ImImageSpan(Context context, Bitmap image) {

            // baseline alignment
            super(ALIGN_BASELINE);
        }

        /**
         * Used for every image actually shown; bottom alignment means draw() skips the descent
         * adjustment.
         */
        public ImImageSpan(Drawable d) {
            // bottom alignment
            super(ALIGN_BOTTOM);
            drawable = d;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            /* Draw the Drawable onto the canvas */
            canvas.save();

            Drawable b = getDrawable();
            // Shifts the drawable so its bounds' bottom lands on the line's bottom, e.g. bottom
            // 100 with bounds bottom 480 gives transY -380.
            int transY = bottom - b.getBounds().bottom;
            // With baseline alignment the image is raised by the font descent, but only when the
            // text contains at least one letter or digit.
            if (mVerticalAlignment == ALIGN_BASELINE) {
                int textLength = text.length();
                for (int i = 0; i < textLength; i++) {
                    if (Character.isLetterOrDigit(text.charAt(i))) {
                        transY -= paint.getFontMetricsInt().descent;
                        break;
                    }
                }
            }
            // Translating the canvas is needed because the drawable's bounds start at 0,0;
            // save/restore keeps the shift from leaking to later spans.
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Dimmed image with a text label drawn centred on top, used while an image is uploading or
     * downloading.
     */
    class ImImageLoadingSpan extends ImImageSpan {

        final String percent;

        public ImImageLoadingSpan(Context context, Bitmap image, String percent) {
            super(context, image);
            this.percent = percent;
        }

        public ImImageLoadingSpan(Drawable d, String percent) {
            super(d);
            this.percent = percent;
        }

        /**
         * Alpha 40 of 255 dims the image so the white label stays readable.
         */
        @Override
        public Drawable getDrawable() {
            drawable.setAlpha(40);
            return drawable;
        }

        /**
         * Draws the dimmed image through the parent first, then the label in a separate
         * save/restore block so its translation is independent.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Line height from ascent to descent, used to centre the label vertically.
            float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
            float textWidth = paint.measureText(percent);

            Rect rect = getDrawable().getBounds();
            if (!MLog.isLogLevelAboveVerbose()) {
                MLog.verbose("hjinw", "rect = " + rect);
            }

            // Centres the label horizontally over the bounds; with bounds 0..360 and a label 60 px
            // wide, transX = x + 180 - 30 = x + 150. The bounds sum is halved in integer
            // arithmetic.
            float transX = (x + (rect.left + rect.right) / 2 - (textWidth / 2f));
            // Centres vertically from the line top; drawText below then draws at this point as its
            // baseline.
            float transY = (top + (rect.top + rect.bottom) / 2 - textHeight / 2f);
            canvas.translate(transX, transY);

            paint.setColor(Color.WHITE);
            // This changes the colour of the Paint passed in, so text drawn with the same paint
            // afterwards is white too.
            canvas.drawText(percent, 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Placeholder span for remote images; it keeps the loading label but leaves the drawable's
     * alpha as it was last set.
     */
    class ImImageDownloadSpan extends ImImageLoadingSpan {

        public ImImageDownloadSpan(Drawable d, String percent) {
            super(d, percent);
        }

        /**
         * Unlike the parent, alpha is not changed here, so the placeholder icon appears at
         * whatever opacity it currently has.
         */
        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Click span laid over an image's tag range; it keeps the MediaInfo so the listener can tell
     * which image was tapped.
     */
    class ImageClickSpan extends ClickableSpan {

        private Context context;

        private MediaInfo mediaInfo;

        public ImageClickSpan(Context context, MediaInfo mediaInfo) {
            this.context = context;
            this.mediaInfo = mediaInfo;
        }

        /**
         * Clicks do nothing while no listener is set.
         */
        @Override
        public void onClick(View widget) {
            if (mOnSpanClickListener != null) {
                mOnSpanClickListener.onClick(widget, mediaInfo);
            }
        }
    }

    /**
     * Same as the four-argument form with a null tag on every MediaInfo.
     */
    @Override
    public void parseSpannable(Context context, Spannable buffer, int maxWidth) {
        parseSpannable(context, buffer, maxWidth, null);
    }

    /**
     * Spans cover the full tag range including the brackets, so the tag text is replaced visually
     * by the image.
     */
    @Override
    public void parseSpannable(final Context context, final Spannable buffer, int maxWidth, Object tag) {
        List<MediaInfo> mediaInfos = getImageInfo(buffer.toString());
        for (MediaInfo info : mediaInfos) {
            // Because info.tag is still null here, MediaInfo.equals matches only the same
            // instance, so this yields the list position, the value parseMediaInfo already set.
            info.index = mediaInfos.indexOf(info);
            info.tag = tag;
            if (MLog.isLogLevelAboveDebug()) {
                MLog.debug("ImageFilter", "parseSpannable--info.content = " + info.content);
            }
            // Only an exact match of the URL pattern takes the remote path; anything else is
            // treated as a local file path.
            if (isUrl(info.content)) {
                info.content = HttpsUrlHelpers.translateToValidHttpsImDownUrl(info.content);
                MLog.info("ImageFilter", "parseSpannable  info.content = " + info.content);
                // The cache key is the rewritten URL, the same key getImImageDrawableFromBytes
                // stores downloads under.
                final Drawable drawable = ImageLoader.getBitmapFromCache(info.content);
                MLog.info("ImageFilter", "parseSpannable--drawable == null " + (drawable == null));
                // On a cache miss a "loading" placeholder built from the loading icon is shown
                // until requestImage's callbacks replace it. No click span is added until the
                // image arrives.
                if (drawable == null) {
                    MLog.info("ImageFilter", "parseSpannable drawable == null");
                    Drawable tmpDrawable = getImImageDrawable(R.drawable.icon_loading);
                    ImImageSpan imImageSpan = new ImImageDownloadSpan(tmpDrawable, "加载中");
                    buffer.setSpan(imImageSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    requestImage(info, context, buffer, tmpDrawable);
                } else {
                    if (MLog.isLogLevelAboveDebug()) {
                        MLog.debug("ImageFilter", "ImImageSpan");
                    }
                    ImImageSpan imImageSpan = new ImImageSpan(drawable);
                    ImageClickSpan clickableSpan = new ImageClickSpan(context, info);
                    // The click span is set before the image span; both cover the same range.
                    buffer.setSpan(clickableSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    buffer.setSpan(imImageSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Local contents are decoded from the file path, going through the cache keyed by
                // that path.
                Drawable image = getImImageDrawable(info.content);
                if (MLog.isLogLevelAboveDebug()) {
                    MLog.debug("ImageFilter", "getImImageDrawable info.content == " + info.content);
                }

                // An undecodable file leaves the tag text without any span.
                if (image == null) {
                    MLog.info("ImageFilter", "parseSpannable--drawable is null");
                    continue;
                }
                MLog.info("ImageFilter", "parseSpannable--info.progress = " + info.progress);
                // -1 marks a failed upload
                if (info.progress == -1) {
                    MLog.info("ImageFilter", "info.progress == FAILED_STATE");
                    ImImageSpan imImageSpan = new ImImageSpan(image);
                    ImageClickSpan clickableSpan = new ImageClickSpan(context, info);
                    buffer.setSpan(clickableSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    buffer.setSpan(imImageSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Any other progress, including 101 when the tag had no state, shows the
                    // dimmed image with an "uploading" label and no click span.
                    ImImageSpan imImageSpan = new ImImageLoadingSpan(image, "上传中");
                    buffer.setSpan(imImageSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    MLog.info("ImageFilter", "上传中");
                }

            }
            MLog.info("ImageFilter", "start end %d, %d", info.start, info.end);
        }
    }

    /**
     * Downloads info.content with a cache-forever controller, shows a "loading" placeholder at
     * once, and edits buffer from the callbacks. The callbacks capture buffer, info and
     * tmpDrawable, so they act on the same range even if they arrive later.
     */
    public void requestImage(final MediaInfo info, final Context context, final Spannable buffer, final Drawable tmpDrawable) {
        RequestParam requestParam = new DefaultRequestParam();
        requestParam.setCacheController(new CacheForeverCacheController());
        final String url = info.content;
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("ImageFilter", "requestImage url == " + url);
        }

        Cache cache = ImCacheSetting.instance().getImageCache();
        BytesQueryRequest byteRequest = new BytesQueryRequest(cache, url,
                new ResponseListener<BytesQueryRequest.BytesWrapper>() {
                    @Override
                    public void onResponse(BytesQueryRequest.BytesWrapper response) {
                        if (MLog.isLogLevelAboveDebug()) {
                            MLog.debug("ImageFilter", "requestImage--respone = " + response);
                        }
                        // The decoded drawable is also stored in the ImageLoader cache under the
                        // URL, so later parses skip the request.
                        Drawable imImageDrawable = getImImageDrawableFromBytes(info.content, response.data);
                        if (imImageDrawable == null) {
                            MLog.info("ImageFilter", "requestImage--Drawable d is null");
                            return;
                        } else {
                            if (MLog.isLogLevelAboveDebug()) {
                                MLog.debug("ImageFilter", "requestImage--d = " + imImageDrawable);
                            }
                            ImImageSpan imImageSpan = new ImImageSpan(imImageDrawable);
                            // The new image span is added over the range; an undecodable response
                            // leaves the placeholder in place.
                            buffer.setSpan(imImageSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ImageClickSpan clickableSpan = new ImageClickSpan(context, info);
                            buffer.setSpan(clickableSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        MLog.info("ImageFilter", "requestImage--error = " + error);
                        // On failure the placeholder icon stays, now labelled "load failed".
                        ImImageSpan imImageDownloadSpan = new ImImageDownloadSpan(tmpDrawable, "加载失败");
                        buffer.setSpan(imImageDownloadSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }, new ProgressListener() {
                    @Override
                    public void onProgress(ProgressInfo progressInfo) {
                        // The percentage is computed in long arithmetic and used only for the
                        // debug log; the placeholder label does not change.
                        int progress = (int) (progressInfo.getProgress() * 100L / progressInfo.getTotal());
                        if (MLog.isLogLevelAboveDebug()) {
                            MLog.debug("ImageFilter", "requestImage--ProgressInfo = " + progressInfo + " percent = " + progress);
                        }
                    }
                });
        // The getSpans class filter also matches the ImImageDownloadSpan subclass, so the
        // placeholder set by parseSpannable is removed before a fresh one is added.
        ImImageLoadingSpan[] loadingSpans = buffer.getSpans(info.start, info.end, ImImageLoadingSpan.class);
        for (ImImageLoadingSpan span : loadingSpans) {
            buffer.removeSpan(span);
        }
        ImImageSpan imImageDownloadSpan = new ImImageDownloadSpan(tmpDrawable, "加载中");
        buffer.setSpan(imImageDownloadSpan, info.start, info.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("ImageFilter", "requestImage 加载中 ");
        }
        byteRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 0.0f));
        byteRequest.setNetwork(new ImSwitchUrlNetwork());
        byteRequest.setRunOnUIThread(true);
        //determine whether the request is valid
        if (url != null) {
            // Moves the cache-forever controller from the local parameter object onto the request
            // before it is submitted.
            if (requestParam != null && requestParam.getCacheController() != null) {
                byteRequest.setCacheController(requestParam.getCacheController());
            }
            RequestManager.instance().submitRequest(byteRequest);
        }
    }

    /**
     * Decodes a local file at most once per cache lifetime, keyed by its path; the result of the
     * miss is cached as returned.
     */
    public Drawable getImImageDrawable(String path) {
        BitmapDrawable image = ImageLoader.getBitmapFromCache(path);
        if (image == null) {
            image = getImImageDrawable(BasicConfig.getInstance().getAppContext(), path);
            ImageLoader.addBitmapToCache(path, image);
        }
        return image;
    }

    /**
     * Decodes downloaded bytes with the default image config and caches the resized drawable under
     * path, the download URL.
     */
    public Drawable getImImageDrawableFromBytes(String path, byte[] data) {
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromByteArray(data, ImageConfig.defaultImageConfig());
        BitmapDrawable drawable = getImImageDrawable(BasicConfig.getInstance().getAppContext(), bitmap);
        ImageLoader.addBitmapToCache(path, drawable);
        return drawable;
    }

    /**
     * Same caching as the path version, keyed by the resource id written as a decimal string.
     */
    public Drawable getImImageDrawable(int resId) {
        BitmapDrawable image = ImageLoader.getBitmapFromCache(String.valueOf(resId));
        if (image == null) {
            image = getImImageDrawable(BasicConfig.getInstance().getAppContext(), resId);
            ImageLoader.addBitmapToCache(String.valueOf(resId), image);
        }
        return image;
    }

    /**
     * Builds a tag such as "[dyimg]a.jpg[/dyimg]".
     */
    public static String createImageMessage(String path) {
        return createMessage("[dyimg]", "[/dyimg]", path);
    }

    /**
     * Builds a tag carrying a state, e.g. path "a.jpg" and progress 50 give
     * "[dyimg]a.jpg;state=50[/dyimg]".
     */
    public static String createImageMessage(String path, int progress) {
        return createMessage("[dyimg]", "[/dyimg]", path, progress);
    }

    /**
     * True if any valid tag appears anywhere in the message, not only if the whole message is a
     * tag.
     */
    public static boolean isImageMessage(String message) {
        Matcher matcher = IMAGE_PATTERN.matcher(message);
        return matcher.find();
    }

    public static Matcher getImageMatcher(String message) {
        return IMAGE_PATTERN.matcher(message);
    }

    /**
     * Each MediaInfo's start and end are match offsets in message, including the tags.
     */
    public static List<MediaInfo> getImageInfo(String message) {
        Matcher matcher = IMAGE_PATTERN.matcher(message);

        return parseMediaInfo(message, matcher, "[dyimg]", "[/dyimg]");
    }

    /**
     * Uses the same tag pattern as IMAGE_PATTERN; givenStr is a String.replaceAll replacement, so
     * "$" and "\\" in it are treated specially.
     */
    public static String replaceImageWithGivenStr(String message, String givenStr) {
        String reg = convertReg("[dyimg]") + "[^\\[\\]]+" + convertReg("[/dyimg]");
        return message.replaceAll(reg, givenStr);
    }

    public static BitmapDrawable getImImageDrawable(Context context, int resId) {
        Bitmap image = ImageUtil.decodeSampledBitmapFromResourceId(context, resId,
                ImageConfig.defaultImageConfig());
        return getImImageDrawable(context, image);
    }

    public static BitmapDrawable getImImageDrawable(Context context, String path) {
        Bitmap image = ImageUtil.decodeSampledBitmapFile(path, ImageConfig.defaultImageConfig());
        return getImImageDrawable(context, image);
    }

    /**
     * Scales a bitmap for chat display against a target of one third of the screen width at a 3:4
     * aspect ratio. Tall or wide images are centre-cropped to that ratio first; the bounds are
     * then set to the intrinsic size that draw() uses.
     */
    public static BitmapDrawable getImImageDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            MLog.error(YYImageUtils.class, "bitmap is null");
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float screenWidth = ResolutionUtils.getScreenWidth(context);
        float screenHeight = ResolutionUtils.getScreenHeight(context);
        // With a 1080 px wide screen the target is 360 x 480.
        float targetWidth = screenWidth / 3;
        float targetHeight = targetWidth * (4f / 3f);
        Rect rect = new Rect();

        // Very narrow images, under one fifteenth of the screen width, are cropped only if they
        // are also tall relative to the screen; otherwise they are scaled up as if their pixel
        // size were in dp.
        if (screenWidth / bitmapWidth > 15) {
            // Example: on a 1080 x 1920 screen, a 60 x 200 bitmap has 1920/200 = 9.6, which is not
            // below 2, so it takes the dp-scaling branch.
            if (bitmapHeight > bitmapWidth * 2 && screenHeight / bitmapHeight < 2) {
                rect.left = 0;
                rect.right = bitmapWidth;
                rect.bottom = (int) (bitmapWidth * (4f / 3f));
                rect.top = (bitmapHeight - rect.bottom) / 2;
                rect.bottom += rect.top;
                bitmap = YYImageUtils.createClipBitmap(bitmap, rect);
                bitmap = YYImageUtils.resize(bitmap, (int) targetWidth, (int) targetHeight);
            } else {
                // Scaling treats the pixel size as dp, so on a density above 1 the image grows.
                bitmapWidth = (int) ResolutionUtils.convertDpToPixel(bitmapWidth, context);
                bitmapHeight = (int) ResolutionUtils.convertDpToPixel(bitmapHeight, context);
                bitmap = YYImageUtils.resize(bitmap, bitmapWidth, bitmapHeight);
            }
        } else if (screenHeight / bitmapHeight < 2) {
            // Bitmaps taller than half the screen are cropped to a centred 3:4 band. Example: 1000
            // x 3000 on a 1080 x 1920 screen gives bottom 1333, top 833, bottom 2166, then a
            // resize to 360 x 480.
            rect.left = 0;
            rect.right = bitmapWidth;
            rect.bottom = (int) (bitmapWidth * (4f / 3f));
            rect.top = (bitmapHeight - rect.bottom) / 2;
            rect.bottom += rect.top;
            bitmap = YYImageUtils.createClipBitmap(bitmap, rect);
            bitmap = YYImageUtils.resize(bitmap, (int) targetWidth, (int) targetHeight);

        } else if (bitmapHeight > bitmapWidth * 2) {
            // Reached for bitmaps more than twice as tall as wide; they get the same centred 3:4
            // crop and the resize to the target.
            rect.left = 0;
            rect.right = bitmapWidth;
            rect.bottom = (int) (bitmapWidth * (4f / 3f));
            rect.top = (bitmapHeight - rect.bottom) / 2;
            rect.bottom += rect.top;
            bitmap = YYImageUtils.createClipBitmap(bitmap, rect);
            bitmap = YYImageUtils.resize(bitmap, (int) targetWidth, (int) targetHeight);

        } else if (bitmapWidth > bitmapHeight * 2 && screenWidth / bitmapWidth < 2) {
            // Wide bitmaps near screen width are cropped horizontally. Example: 800 x 300 on a
            // 1080 screen gives right 400, left 200, right 600, so a centred 400 x 300 region is
            // resized to the target.
            rect.bottom = bitmapHeight;
            rect.right = (int) (bitmapHeight * (4f / 3f));
            rect.left = (bitmapWidth - rect.right) / 2;
            rect.right += rect.left;
            bitmap = YYImageUtils.createClipBitmap(bitmap, rect);
            bitmap = YYImageUtils.resize(bitmap, (int) targetWidth, (int) targetHeight);

        } else if (screenWidth / bitmapWidth < 2) {
            // Bitmaps wider than half the screen but not extreme in ratio are halved in each
            // dimension, using integer division.
            bitmapWidth = bitmapWidth / 2;
            bitmapHeight = bitmapHeight / 2;
            bitmap = YYImageUtils.resize(bitmap, bitmapWidth, bitmapHeight);
        } else {
            // All remaining bitmaps are resized straight to the target size, whatever their
            // original aspect ratio.
            bitmap = YYImageUtils.resize(bitmap, (int) (targetWidth), (int) (targetHeight));
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                bitmap);

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("hjinw", "width = " + width + "; height = " + height);
        }

        // Bounds start at 0,0, and a non-positive intrinsic size is clamped to 0.
        drawable.setBounds(0, 0, width > 0 ? width : 0,
                height > 0 ? height : 0);
        return drawable;
    }
}
