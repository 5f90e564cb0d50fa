/*
 * GUID source; GuidFactory calls its init once, before handing the instance out.
 */
package com.yy.mobile.guid;

public interface IGuid {

    void init();

    String getGuid();
}
