package in.beltenex.muetubepre.activities.sphereLayout;

import android.view.View;

import com.moxun.tagcloudlib.view.TagCloudView;

import in.beltenex.muetubepre.views.tagCloudView.ThreeDCloudViewAdapter;

/**
 * Implements SphereLayout.Callback: the sphere's face is a turning cloud of music symbols.
 */
class SphereLayoutCallback implements SphereLayout.Callback {
    @Override
    public View createFace(SphereLayout sphere) {
        TagCloudView cloud = new TagCloudView(sphere.getContext());
        cloud.setAutoScrollMode(TagCloudView.MODE_UNIFORM);
        cloud.setAdapter(new ThreeDCloudViewAdapter(false));
        return cloud;
    }
}
