/*
 * Wraps another PagerAdapter so a pager can loop. With two or more real pages it reports two extra
 * view positions, one before the first and one after the last. It maps each view position back to
 * a real index before delegating page creation and removal. The other paging callbacks pass
 * straight through.
 */
package com.baidu.platformsdk.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * LoopViewPager分页Adapter类，处理数据项
 */
/*package*/ class LoopPagerAdapter extends PagerAdapter{

    /** 分页Adapter */
    private PagerAdapter wrapped;

    LoopPagerAdapter(PagerAdapter adapter){
        this.wrapped = adapter;
    }

    /** 获取数据项数 */
    /*package*/ int getRealCount(){
        return wrapped.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = toRealPosition(position);
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public int getCount() {
        int count = this.wrapped.getCount();
        // Zero or one page gets no extra pages; three pages give five view positions, 0 to 4.
        return count <= 1 ? count : count + 2;
    }

    /** 获取坐标实际坐标 */
    /*package*/ int toRealPosition(int position){
        int realCount = getRealCount();
        if(realCount == 0){
            return 0;
        }
        // Shifts by one for the leading extra page, then folds into range. With 3 real pages, view
        // 0 gives -1 (Java keeps the sign), corrected to 2, the last page; view 4 gives 3 % 3 = 0,
        // the first page.
        int realPosition = (position - 1) % realCount;
        if(realPosition < 0){
            realPosition += realCount;
        }
        return realPosition;
    }

    /** 获取页面坐标 */
    /*package*/ int toViewPosition(int position){
        // Inverse of toRealPosition for in-range indexes: real 0 maps to view 1 when looping is
        // active.
        return getRealCount()>1 ? position + 1 : position;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager recreate every page on each data change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = toRealPosition(position);
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }
}
