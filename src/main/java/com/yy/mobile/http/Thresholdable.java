/*
 * Declares a threshold type name and an integer threshold for implementers to report.
 */
package com.yy.mobile.http;

public interface Thresholdable {

    String getThresholdType();

    int getThreshold();

}
