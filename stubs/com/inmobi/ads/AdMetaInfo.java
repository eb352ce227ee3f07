// Stand-in for InMobi (com.inmobi.monetization:inmobi-ads, not served here): AdMetaInfo of a loaded ad.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeId;

    public AdMetaInfo(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeID() {
        return creativeId;
    }
}
