// Stand-in for ironSource LevelPlay: what a loaded ad reports. With an APS bid its revenue is the
// bid's price, else nothing is known of it.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import org.json.JSONObject;

import java.util.Locale;

public class AdInfo {
    private static double lifetimeRevenue;
    private final String adUnit;
    private final String adNetwork;
    private final double revenue;
    private final double lifetime;

    public AdInfo(String adUnit, String adNetwork, JSONObject apsBid) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = apsBid == null ? 0 : apsBid.optDouble("pricePointEncoded", 0);
        lifetimeRevenue += revenue;
        this.lifetime = lifetimeRevenue;
    }

    public String getAdUnit() { return adUnit; }
    public String getAdNetwork() { return adNetwork; }
    public String getInstanceName() { return adNetwork + " " + adUnit; }
    public Double getRevenue() { return revenue; }
    public String getPrecision() { return revenue > 0 ? "BID" : "UNDISCLOSED"; }
    public String getCountry() { return Locale.getDefault().getCountry(); }
    public Double getLifetimeRevenue() { return lifetime; }
}
