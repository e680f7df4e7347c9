/*
 * ViewPager that wraps any adapter it is given in LoopPagerAdapter and translates positions in
 * both directions, so callers see only real indexes while the pager slides through the extra edge
 * pages. It registers one internal page-change listener with the base class and keeps the caller's
 * listeners in its own list. Once scrolling settles on an edge page, the internal listener jumps
 * without animation to the matching real page, then forwards events with real positions.
 * setAdapter must run before getCurrentItem or setCurrentItem, since both read loopAdapter.
 */
package com.baidu.platformsdk.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚动的ViewPager（增强型ViewPager）
 */

public class LoopViewPager extends ViewPager {

    /** 分页适配器 */
    private LoopPagerAdapter loopAdapter;
    /** 页面改变监听器列表--因给ViewPager加了一层封装，所以需要自己管理 */
    private List<OnPageChangeListener> listeners;
    /** 页面改变内部监听器 */
    private OnPageChangeListener internalListener = new OnPageChangeListener() {
        /** 上次滚动偏移 */
        private float lastOffset = -1;
        /** 记录点位置 */
        private float lastPosition = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if(loopAdapter != null){
                // Uses the base getter because the override already returns a real index.
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.toRealPosition(position);
                // With 3 real pages, coming to rest at view 4 gives real 0, and setCurrentItem(0)
                // maps that back to view 1, the same image.
                if(state == SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() -1)){
                    // 停在边界页时，无动画跳转到对应的实际页
                    setCurrentItem(realPosition, false);
                }
            }
            if(listeners == null){
                return;
            }
            for(int i=0; i<listeners.size(); i++){
                OnPageChangeListener listener = listeners.get(i);
                if(listener != null){
                    listener.onPageScrollStateChanged(state);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(loopAdapter == null){
                return;
            }
            int realPosition = loopAdapter.toRealPosition(position);
            // Needs a zero offset on two callbacks in a row, so the jump happens once the scroll
            // has come to rest on an edge page rather than while it passes through.
            if(positionOffset == 0 && lastOffset == 0 && (position == 0 || position == loopAdapter.getCount() -1)){
                // 滚动停在边界页时，无动画跳转到对应的实际页
                setCurrentItem(realPosition, false);
            }
            lastOffset = positionOffset;
            if(listeners == null){
                return;
            }
            int len = listeners.size();
            for(int i=0; i<len; i++){
                OnPageChangeListener listener = listeners.get(i);
                if(listener == null){
                    continue;
                }
                // When dragging from the last real page toward the trailing copy of the first,
                // listeners get the last page with zero offset up to halfway and page 0 with zero
                // offset past halfway, instead of an offset past the end.
                if(realPosition != loopAdapter.getRealCount() -1){
                    listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                }else{
                    if(positionOffset > .5){
                        listener.onPageScrolled(0, 0, 0);
                    }else{
                        listener.onPageScrolled(realPosition, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = loopAdapter.toRealPosition(position);
            // Drops repeat selections of the same real page, such as the one the edge jump causes
            // when it lands on the page already reported.
            if(lastPosition != realPosition){
                lastPosition = realPosition;
            }else{
                return;
            }
            if(listeners == null){
                return;
            }
            int len = listeners.size();
            for(int i=0; i<len; i++){
                OnPageChangeListener listener = listeners.get(i);
                if(listener != null){
                    listener.onPageSelected(realPosition);
                }
            }
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerInternalListener();
    }

    /** 注册页面改变内部监听器 */
    private void registerInternalListener(){
        // Removing first keeps the internal listener from being registered twice with the base
        // pager.
        if(internalListener != null){
            super.removeOnPageChangeListener(internalListener);
        }
        super.addOnPageChangeListener(internalListener);
    }

    /** 添加页面改变监听器 */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // The list is created lazily, and the base registration is bypassed so callers receive
        // only translated events.
        if(listeners == null){
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /** 清除页面改变监听器 */
    @Override
    public void clearOnPageChangeListeners() {
        if(listeners != null){
            listeners.clear();
        }
    }

    /** 获取适配器 */
    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter;
    }

    /** 获取当前项 */
    @Override
    public int getCurrentItem() {
        int position = super.getCurrentItem();
        return loopAdapter.toRealPosition(position);
    }

    /** 移除页面改变监听器 */
    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if(listeners != null){
            listeners.remove(listener);
        }
    }

    /** 设置适配器 */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Every call wraps the new adapter afresh and moves to real page 0 through the overridden
        // setCurrentItem.
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        //默认从第一张图开始
        setCurrentItem(0, false);
    }

    /** 设置当前项(带动画滚动切换) */
    @Override
    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /** 设置当前项(可选是否带动画滚动切换) */
    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // The caller passes a real index; with looping active the base pager gets index + 1.
        position = loopAdapter.toViewPosition(position);
        super.setCurrentItem(position, smoothScroll);
    }


 }
