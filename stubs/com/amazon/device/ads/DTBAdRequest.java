// Stand-in for Amazon APS (an ad service, not rebuilt): a request answers on the main thread with a
// bid for its sizes, or fails before AdRegistration or for a slot without a uuid.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes = List.of();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.appId == null || AdRegistration.appId.isEmpty())
                callback.onFailure(new AdError("APS is not registered"));
            else if (sizes.isEmpty() || sizes.stream().anyMatch(s -> s.slotUUID == null || s.slotUUID.isEmpty()))
                callback.onFailure(new AdError("No slot uuid"));
            else
                callback.onSuccess(new DTBAdResponse(sizes));
        });
    }
}
