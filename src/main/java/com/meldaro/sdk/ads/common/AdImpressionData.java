/*
 * Holds one ad impression's revenue fields, built from a string-keyed map by Parse.
 */
package com.meldaro.sdk.ads.common;

import java.util.Map;

public class AdImpressionData {

    public int AdsSourceId;
    public String AdsType;
    public String Mediation;
    public String AdUnit;
    public double Value;
    public String Precision;
    public String Placement;
    public String CurrencyCode;


    /**
     * Every key must be present, or toString throws NullPointerException. AdsSourceId must be
     * boxed as an Integer and Value as a Double, or the casts throw ClassCastException.
     */
    public static AdImpressionData Parse(Map<String, Object> jo){
        AdImpressionData ad = new AdImpressionData();
        ad.AdsSourceId = (int)jo.get("AdsSourceId");
        ad.AdsType = jo.get("AdsType").toString();
        ad.Mediation = jo.get("Mediation").toString();
        ad.AdUnit = jo.get("AdUnit").toString();
        ad.Value = (double)jo.get("Value");
        ad.Precision = jo.get("Precision").toString();
        ad.Placement = jo.get("Placement").toString();
        ad.CurrencyCode = jo.get("CurrencyCode").toString();
        return ad;
    }
}
