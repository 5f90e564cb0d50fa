package com.yy.mobile.sodynamicload;

/**
 * Groups stats key definitions into nested classes.
 */
public class StatsKeyDef {

    /**
     * Key to stats Def
     */
    public static class LoadSoKeyDef {
    }

    public static class SoName {
    }


}
