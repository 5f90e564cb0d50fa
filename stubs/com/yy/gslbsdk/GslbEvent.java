// Stand-in for the YY GSLB HTTP DNS SDK (not available here): the listener the SDK tells its events to.
package com.yy.gslbsdk;

public class GslbEvent {

    public interface GslbEventListener {
        void onMessage(String msg);
    }
}
