/*
 * Checks that after GifHandler.init, GIFs in a BaseFragment's view tree are paused and restarted
 * as the fragment is paused and resumed, loses and regains user visibility, and is hidden and
 * shown. The fragment's root view carries a yy_gif_auto_pause_id tag, expected true while paused
 * and false once running again. A dynamic proxy installed as lifecycle listener before init
 * records every callback name, so the test also checks that this listener keeps getting events.
 */
package com.yy.mobile.imageloader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.widget.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifHandlerTest {
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout root = new FrameLayout(getContext());
            root.addView(new RecycleImageView(getContext()));
            return root;
        }
    }

    private final List<String> heard = new ArrayList<>();
    /**
     * The proxy implements every ILifeCycleListener method at once, logging each called method's
     * name into heard and returning null.
     */
    private final BaseFragment.ILifeCycleListener old = (BaseFragment.ILifeCycleListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{BaseFragment.ILifeCycleListener.class}, (p, m, a) -> {
                heard.add(m.getName());
                return null;
            });

    @After
    public void tearDown() {
        // Glide is process-wide, so it is torn down to keep its state out of the next test.
        Glide.tearDown();
    }

    @Test
    public void fragmentPausesAndRestartsItsGifs() {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // Set before GifHandler.init so the final check shows this earlier listener still hears
        // the events.
        BaseFragment.setLifeCycleListener(old);
        GifHandler.init(RuntimeEnvironment.getApplication(), null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        Page page = new Page();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        ViewGroup root = (ViewGroup) page.getView();
        RecycleImageView image = (RecycleImageView) root.getChildAt(0);
        // A real GifDrawable is built from the two-frame test GIF; advance decodes the first frame
        // so the drawable has an initial frame.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(image.getContext()).getBitmapPool()));
        decoder.read(ImageLoaderTest.GIF);
        decoder.advance();
        GifDrawable gif = new GifDrawable(image.getContext(), decoder, UnitTransformation.<Bitmap>get(), 1, 1, decoder.getNextFrame());
        image.setImageDrawable(gif);

        controller.pause();
        assertTrue(page.isPaused());
        assertEquals(true, root.getTag(R.id.yy_gif_auto_pause_id));
        // The GIF is made invisible and the image tagged yy_gif_set_visible, and resume is then
        // expected to make it visible again.
        gif.setVisible(false, false);
        image.setTag(R.id.yy_gif_set_visible, true);
        controller.resume();
        assertEquals(false, root.getTag(R.id.yy_gif_auto_pause_id));
        assertTrue(gif.isVisible());

        // Losing the user-visible hint is expected to pause the GIFs the same way onPause does.
        page.setUserVisibleHint(false);
        assertFalse(page.isSelected());
        assertEquals(true, root.getTag(R.id.yy_gif_auto_pause_id));
        page.setUserVisibleHint(true);
        assertEquals(false, root.getTag(R.id.yy_gif_auto_pause_id));

        // commitNow applies the hide at once, so the tag can be read right after.
        fm.beginTransaction().hide(page).commitNow();
        assertTrue(page.isHiddened());
        assertEquals(true, root.getTag(R.id.yy_gif_auto_pause_id));
        fm.beginTransaction().show(page).commitNow();
        assertEquals(false, root.getTag(R.id.yy_gif_auto_pause_id));

        assertTrue(heard.containsAll(List.of("onAttached", "onResumed", "onPaused", "onSelectChanged", "onHiddenChanged")));
    }
}
