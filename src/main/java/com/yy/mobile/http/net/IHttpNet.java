package com.yy.mobile.http.net;

import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestIntercepter;
import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

/**
 * Runs requests off the main thread and delivers their results.
 */
public interface IHttpNet {

    void init(IHttpNetConfig config);

    /**
     * Returns at once; results come back through the request's listeners.
     */
    void asySend(Request request);

    /**
     * In HttpNetImp the other asySend passes TaskType.NORMAL.
     */
    void asySend(Request request, YYTaskExecutor.TaskType taskType);

    void addRequestIntercepter(RequestIntercepter intercepter);

    /**
     * Stops the delivery to the requests with this tag.
     */
    void cancel(Object tag);
}
