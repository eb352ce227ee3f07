// Stand-in for the DraraTix ad SDK's R class (a vendor SDK no registry serves): its video layout and the
// player's parent id, pointing at the app's res/layout/draratix_video_layout.xml.
package com.draratix.android;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int draratix_video_layout = in.beltenex.muetubepre.R.layout.draratix_video_layout;
    }

    public static final class id {
        public static final int draratix_video_player_parent = in.beltenex.muetubepre.R.id.draratix_video_player_parent;
    }
}
