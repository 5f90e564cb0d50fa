// Stand-in for the perf report service SDK (not available here): the report result callback.
package com.yy.mobile.perf.loggable;

public interface LogReporter {

    interface Callback {
        void onSuccess();

        void onError(Exception error);
    }
}
