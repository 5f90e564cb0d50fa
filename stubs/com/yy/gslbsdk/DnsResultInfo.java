// Stand-in for the YY GSLB HTTP DNS SDK (not available here): the result of one lookup.
package com.yy.gslbsdk;

public class DnsResultInfo {
    /** 0: resolved; 1: the host could not be resolved; 2: the lookup timed out or was not run */
    public int mErrorCode;
    /** where the IPs came from; here always 3, the system (local) DNS */
    public int mDataSource = 3;
    public String[] mIps = new String[0];
}
