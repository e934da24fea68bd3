/* Stand-in for the IronSource ads SDK: tells the app which segment the user was put in. */
package com.ironsource.mediationsdk.sdk;

public interface SegmentListener {
    void onSegmentReceived(String segmentName);
}
