// Stand-in for Amazon APS: the bid of a response. Its price grows with the slot's area.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        DTBAdSize size = response.getDTBAds().get(0);
        return size.slotUUID + ":" + size.getWidth() + "x" + size.getHeight();
    }

    public static String getPricePoint(DTBAdResponse response) {
        DTBAdSize size = response.getDTBAds().get(0);
        return String.valueOf(size.getWidth() * size.getHeight() / 100000.0);
    }
}
