// Stand-in for the ad service's event listener: never called, since no ad is ever shown.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
