/*
 * A lazily created singleton over a private SharedPreferences file named GuidPref. It stores the
 * encrypted GUID string under the key uuid and returns an empty string when nothing has been
 * stored.
 */
package com.yy.mobile.guid;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.pref2.SharedPreferencesUtils;
import com.yy.mobile.util.pref.YSharedPref;

public class GuidPref extends YSharedPref {

    private static GuidPref sInst;
    private GuidPref(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It reads the app
     * context from BasicConfig, which must already be set.
     */
    public static synchronized GuidPref instance(){
        if(sInst == null) {
            SharedPreferences pref = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), "GuidPref", Context.MODE_PRIVATE);
            sInst = new GuidPref(pref);
        }
        return sInst;
    }

    public void putUUID(String uuid) {
        instance().putString("uuid", uuid);

    }

    public String getUUID() {
        return instance().getString("uuid", "");
    }
}
