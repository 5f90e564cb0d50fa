/*
 * Decodes a whole GIF up front: read copies the stream into memory, closes the stream, lets
 * Glide's StandardGifDecoder parse the bytes and keeps each decoded frame in a list. getFrame
 * reads that list while getDelay asks the decoder, so both reflect the latest read.
 */
package com.yy.mobile.util.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.yy.mobile.util.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * gif解码：读取全部帧及其时长，交给Glide的StandardGifDecoder解码
 */
public class GifDecoder {

    /**
     * The adapter pool keeps nothing, so frames are never reused from a pool.
     */
    private final StandardGifDecoder mDecoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
    private final List<Bitmap> mFrames = new ArrayList<>();

    /**
     * 读取并解码整个gif流，读完关闭流
     *
     * @return 解码状态，见 com.bumptech.glide.gifdecoder.GifDecoder 的 STATUS_*
     */
    public int read(InputStream is) {
        // Frames from an earlier read are dropped first, so a failed read leaves the frame count
        // at zero.
        mFrames.clear();
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            MLog.error("GifDecoder", e);
            return com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {
            }
        }
        int status = mDecoder.read(data);
        // Frames are taken only on STATUS_OK; advance must precede getNextFrame, and a null frame
        // stops the loop, so getFrameCount can be below the decoder's count.
        for (int i = 0; status == com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK && i < mDecoder.getFrameCount(); i++) {
            mDecoder.advance();
            Bitmap frame = mDecoder.getNextFrame();
            if (frame == null) {
                break;
            }
            mFrames.add(frame);
        }
        return status;
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public Bitmap getFrame(int index) {
        return mFrames.get(index);
    }

    /**
     * @return 第index帧的时长(毫秒)
     */
    public int getDelay(int index) {
        return mDecoder.getDelay(index);
    }
}
