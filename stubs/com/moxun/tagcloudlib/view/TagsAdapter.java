// Stand-in for TagCloudView (com.moxun:tagcloudlib, JCenter only): TagsAdapter, the views placed on the cloud.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TagsAdapter {
    private OnDataSetChangeListener onDataSetChangeListener;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract Object getItem(int position);

    /** Weight of a tag; a more popular tag is drawn in the darker colour. */
    public abstract int getPopularity(int position);

    /** Called with the colour for the tag's depth on the sphere each time it moves. */
    public abstract void onThemeColorChanged(View view, int themeColor);

    public final void notifyDataSetChanged() {
        if (onDataSetChangeListener != null) onDataSetChangeListener.onChange();
    }

    interface OnDataSetChangeListener {
        void onChange();
    }

    void setOnDataSetChangeListener(OnDataSetChangeListener listener) {
        onDataSetChangeListener = listener;
    }
}
