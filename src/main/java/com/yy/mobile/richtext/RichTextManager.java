package com.yy.mobile.richtext;

/**
 * Controller for rich text parses (the newer name of NewChannelTextManager, whose filters it runs):
 * one shared instance, init it with the ticket click listener before use.
 */
public class RichTextManager extends NewChannelTextManager {

    public enum Feature {
        CHANNELAIRTICKET,
        EMOTICON
    }

    private static RichTextManager sInstance;

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized RichTextManager getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextManager();
        }
        return sInstance;
    }
}
