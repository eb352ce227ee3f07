// Stand-in for LoopingViewPager (com.asksira.android:loopingviewpager, JitPack only): LoopingPagerAdapter.
// When infinite (and more than one item) it adds a copy of the last item before the first and of the
// first after the last, so LoopingViewPager can wrap around; views are cached per view type.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected ArrayList<T> itemList;
    protected SparseArray<ArrayList<View>> viewCache = new SparseArray<>();
    protected boolean isInfinite;
    protected boolean canInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.isInfinite = isInfinite;
        setItemList(itemList);
    }

    public void setItemList(ArrayList<T> itemList) {
        viewCache = new SparseArray<>();
        this.itemList = itemList;
        canInfinite = itemList != null && itemList.size() > 1;
        notifyDataSetChanged();
    }

    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    protected int getItemViewType(int listPosition) {
        return 0;
    }

    public T getItem(int listPosition) {
        if (itemList != null && listPosition >= 0 && listPosition < itemList.size()) return itemList.get(listPosition);
        return null;
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /** The adapter position's place in the list, the added copies mapped onto the items they copy. */
    public int getListPosition(int position) {
        if (!(isInfinite && canInfinite)) return position;
        if (position == 0) return getCount() - 3;
        if (position > getCount() - 2) return 0;
        return position - 1;
    }

    public int getListCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getCount() {
        int count = getListCount();
        return isInfinite && canInfinite ? count + 2 : count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        int viewType = getItemViewType(listPosition);
        View convertView;
        ArrayList<View> cached = viewCache.get(viewType);
        if (cached != null && !cached.isEmpty()) {
            convertView = cached.remove(0);
        } else {
            convertView = inflateView(viewType, container, listPosition);
        }
        convertView.setTag(viewType);
        bindView(convertView, listPosition, viewType);
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        if (!(view.getTag() instanceof Integer)) return;
        int viewType = (Integer) view.getTag();
        ArrayList<View> cached = viewCache.get(viewType);
        if (cached == null) {
            cached = new ArrayList<>();
            viewCache.put(viewType, cached);
        }
        cached.add(view);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // pages are rebuilt after the list changes
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
