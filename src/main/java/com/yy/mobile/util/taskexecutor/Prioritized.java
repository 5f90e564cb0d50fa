/*
 * Exposes an integer priority for the object that implements it.
 */
package com.yy.mobile.util.taskexecutor;

public interface Prioritized {
    int getPriority();
}
