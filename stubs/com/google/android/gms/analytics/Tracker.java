// Stand-in for the Google Analytics tracker: analytics is a service that is not rebuilt here, hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
