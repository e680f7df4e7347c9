/*
 * Image carousel built in code. A LoopViewPager fills the view, and a strip at the top or bottom
 * holds a row of indicator dots and a one-line title. Items come from a BannerAdapter, whose list
 * becomes dataList, and an inner pager adapter builds one ImageView per item and reports clicks by
 * index. Auto play uses a single-thread scheduler that posts a message each interval to a handler,
 * which advances the pager. Touch, attach, detach and visibility changes pause or resume it, and
 * each page selection updates the dots and title and reports an event.
 */
package com.baidu.platformsdk.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.flow.ResourceHelper;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片轮播控件，带指示点和提示文本
 */
public class ScrollBanner extends RelativeLayout {

    private static final String TAG = "ScrollBanner";

    /**
     * Raw list taken from the BannerAdapter when loadSource runs; it starts empty.
     */
    protected List dataList = new ArrayList<>();                                                    // 广告列表
    protected ScheduledExecutorService scheduler;                                                   // 自动切换线程池
    /**
     * Real index of the selected page, set in onPageSelected; auto play advances from it.
     */
    protected int currentIndex;                                                                     // 当前图片下标
    private Context context;                                                                        // 上下文对象
    private LoopViewPager viewPager;                                                                // 轮播控件
    private BannerAdapter bannerAdapter;                                                            // 数据适配器
    private LinearLayout pointContainer;                                                            // 选中点容器
    private TextView tipView;                                                                       // 提示/标题文本
    private OnBannerItemClickListener itemClickListener;                                            // 图片点击监听器

    /**
     * Resolved by name during field initialization, which runs after the RelativeLayout
     * constructor, so getContext is already set; the pointDrawable attribute can replace it.
     */
    private int pointDrawableRes = ResourceHelper.getDrawable(getContext(), "bdp_selector_banner_point"); //点的图标，选中和不选中
    private int pointMargin;                                                                        // 点的左右边距
    private int pointVerticalMargin;                                                                // 点的上下边距
    private int containerPadding;                                                                   // 指示容器左右padding
    private Drawable pointContainerBackground;                                                      // 小点容器背景
    /**
     * Only the vertical bits choose top or bottom for the strip; the horizontal bits place the
     * dots and the title.
     */
    private int pointGravity = Gravity.BOTTOM | Gravity.CENTER;                                                           // 指示点对齐方式，水平向左,向右,居中; 垂直向上,向下
    private int autoPlayInterval = 5;                                                               // 自动播放间隔，单位：秒
    private int pageChangeDuration = 400;                                                           // ViewPager切换动画时长
    private int tipTextColor = Color.WHITE;                                                                        // 提示文本颜色
    private int tipTextSize;                                                                        // 提示文本大小
    /**
     * Keeps startAutoPlay from creating a second scheduler while one is active.
     */
    private boolean running = false;                                                                // 自动轮换标记
    private int viewPagerPadding = 0;
    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds the view; it holds the banner only through a weak reference.
     */
    private Handler handler = new AutoScrollHandler(this);                                          // 自动切换协助类


    /**
     * Static, so all banner instances share it: 1 while a page change comes from auto play, reset
     * to 0 on touch down.
     */
    private static int isAutoSlide = 0; //1 for auto

    public ScrollBanner(Context context) {
        this(context, null);
    }

    public ScrollBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollBanner(Context context, AttributeSet attrs, int defStyleAttr) {

        // Order matters: defaults are set first, attributes then override them, and the views are
        // built from the final values.
        super(context, attrs, defStyleAttr);
        // 初始化默认参数
        initDefaults(context);
        // 读取自定义属性参数
        readAttributes(context, attrs);
        // 初始化控件
        initViews(context);
    }

    /**
     * 将dip转为px
     */
    private int dipToPx(Context context, float dipValue) {
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context
                .getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * 根据属性名称读取相应属性值
     */
    private void readAttribute(int attr, TypedArray a) {
        // Styleable indexes are looked up by name at run time, so each branch compares against an
        // index resolved through ResourceHelper.
        if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointDrawable")) {
            // 相关属性：选中和未选中点
            pointDrawableRes = a.getResourceId(attr, ResourceHelper.getDrawable(getContext(), "bdp_selector_banner_point"));
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointContainerBackground")) {
            pointContainerBackground = a.getDrawable(attr);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointLeftRightMargin")) {
            pointMargin = a.getDimensionPixelSize(attr, pointMargin);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointContainerLeftRightPadding")) {
            containerPadding = a.getDimensionPixelSize(attr, containerPadding);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointTopBottomMargin")) {
            pointVerticalMargin = a.getDimensionPixelSize(attr, pointVerticalMargin);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointGravity")) {
            pointGravity = a.getInt(attr, pointGravity);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pointAutoPlayInterval")) {
            autoPlayInterval = a.getInteger(attr, autoPlayInterval);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_pageChangeDuration")) {
            pageChangeDuration = a.getInteger(attr, pageChangeDuration);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_tipTextColor")) {
            tipTextColor = a.getColor(attr, tipTextColor);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_tipTextSize")) {
            tipTextSize = a.getDimensionPixelSize(attr, tipTextSize);
        } else if (attr == ResourceHelper.getStyleable(getContext(), "banner_ViewPager_padding")) {
            viewPagerPadding = a.getDimensionPixelSize(attr, viewPagerPadding);
        }
    }

    /**
     * 初始化默认参数
     */
    private void initDefaults(Context context) {
        // 选中点和未选中点的左右边距
        pointMargin = dipToPx(context, 3);
        // 选中点和未选中点的上下边距
        pointVerticalMargin = dipToPx(context, 6);
        // 指示容器的左右padding
        containerPadding = dipToPx(context, 10);
        // 提示文本大小
        tipTextSize = spToPx(context, 8);
        // 指示容器背景色(透明)
        pointContainerBackground = new ColorDrawable(Color.parseColor("#00000000"));
    }

    /**
     * 读取自定义属性参数
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // 获取属性数组
        int[] attrsArr = ResourceHelper.getStyleableArray(context, "bdp_ScrollBanner");
        // Without the styleable array no attributes are read and the defaults stand.
        if (attrsArr == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, attrsArr);
        int N = a.getIndexCount();
        //根据属性名称读取数据
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            readAttribute(attr, a);
        }
        // A TypedArray must be recycled after reading.
        a.recycle();
    }

    /**
     * 将sp转为px
     */
    private int spToPx(Context context, float spValue) {
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context
                .getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * 刷新指示点
     */
    private void updateIndicator(int index) {
        // Resets every dot to normal size and disabled, then widens the selected dot and enables
        // it, so an enabled-state drawable marks it.
        LinearLayout.LayoutParams lp;
        // 未选取的点
        for (int i = 0; i < pointContainer.getChildCount(); i++) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pointMargin, pointVerticalMargin, pointMargin, pointVerticalMargin);
            ImageView tmp = (ImageView) pointContainer.getChildAt(i);
            tmp.setLayoutParams(lp);
            tmp.setEnabled(false);
        }
        // 选取的点
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pointMargin, pointVerticalMargin, pointMargin, pointVerticalMargin);
        // Only the width is fixed at 12dp; the height stays wrap_content.
        lp.width = dipToPx(context, 12);
        ImageView tmp = (ImageView) pointContainer.getChildAt(index);
        tmp.setLayoutParams(lp);
        tmp.setEnabled(true);

        //update title
        if (tipView != null) {
            // The title follows currentIndex, which onPageSelected sets just before calling here.
            bannerAdapter.bindTextAt(tipView, currentIndex);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(Context context) {
        this.context = context;
        //创建ViewPager
        viewPager = new LoopViewPager(context);
        // Keeps up to four pages on each side alive, so small sets are not rebuilt while sliding.
        viewPager.setOffscreenPageLimit(4);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //ViewPager切换动画时长不能超过自动轮播间隔
        // 设置动画时长
        pageChangeDuration = pageChangeDuration > autoPlayInterval * 1000 ? autoPlayInterval * 1000 : pageChangeDuration;
        // The scroller gets its duration once, after the cap above: a 5 s interval caps it at 5000
        // ms, so the default 400 ms is kept.
        new ViewPagerScroller(this.context).injectScroller(viewPager, pageChangeDuration);
        //创建指示容器
        RelativeLayout rl = new RelativeLayout(context);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            rl.setBackground(pointContainerBackground);
        }else{
            rl.setBackgroundDrawable(pointContainerBackground);
        }
        rl.setPadding(containerPadding, 0, containerPadding, 0);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any value other than TOP, including no vertical bits, puts the strip at the bottom.
        int vgravity = pointGravity & Gravity.VERTICAL_GRAVITY_MASK;
        lp.addRule(vgravity == Gravity.TOP ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(rl, lp);

        //创建下圆点
        pointContainer = new LinearLayout(context);
        //设置下圆点容器ID
        pointContainer.setId(ResourceHelper.getId(getContext(), "banner_pointContainerId"));
        pointContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pointContainerLp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dot row is added first so the title can be placed relative to the container id.
        rl.addView(pointContainer, pointContainerLp);
        //创建提示/标题文本
        LayoutParams tipLp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pointVerticalMargin * 2 +
                getResources().getDrawable(pointDrawableRes).getIntrinsicHeight());
        // The title height set above is one dot plus its top and bottom margins, so it lines up
        // with the dot row.
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setSingleLine(true);
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        tipView.setTextColor(tipTextColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        rl.addView(tipView, tipLp);
        //设置文本/圆点位置
        int gravity = pointGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // LEFT pins the dots left and puts the title to their right, right-aligned. RIGHT, or any
        // other value, pins the dots right or centred and puts the title to their left.
        if (gravity == Gravity.LEFT) {
            pointContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tipLp.addRule(RelativeLayout.RIGHT_OF, ResourceHelper.getId(getContext(), "banner_pointContainerId"));
            tipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            pointContainerLp.addRule(gravity == Gravity.RIGHT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
            tipLp.addRule(RelativeLayout.LEFT_OF, ResourceHelper.getId(getContext(), "banner_pointContainerId"));
        }

        // On API 21 and later, the whole banner is clipped to a rectangle with 6dp rounded
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    outline.setRoundRect(0, 0, width, height, dipToPx(ScrollBanner.this.context, 6));
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * 用户滚动到指定位置
     */
    private void scrollToPosition(int position) {
        // The caller passes currentIndex, and the LoopViewPager override adds one more for the
        // leading edge page. With 3 items, index 2 becomes view 4, the copy of the first page, and
        // the edge jump then settles on real 0; index 0 becomes view 2, real 1.
        viewPager.setCurrentItem(position + 1, true);
    }

    /**
     * 刷新指标
     */
    private void updatePoints() {
        // Adds or removes dots until their count equals the item count; a single item starting
        // with no dots gets none.
        int pointCount = pointContainer.getChildCount();
        int dataCount = dataList.size();
        int res = dataCount - pointCount;
        if (res == 0) {
            return;
        }
        if (pointCount == 0 && dataCount == 1) {
            return;
        }
        if (res > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pointMargin, pointVerticalMargin, pointMargin, pointVerticalMargin);

            for (int i = 0; i < res; i++) {
                ImageView pointView = new ImageView(getContext());
                pointView.setLayoutParams(lp);
                pointView.setImageResource(pointDrawableRes);
                pointView.setEnabled(false);
                pointContainer.addView(pointView);
            }
            // New dots start disabled, and the first is enabled as the selected one.
            pointContainer.getChildAt(0).setEnabled(true);
        } else if (res < 0) {
            // Removes the surplus from the end: 5 dots for 3 items removes 2, starting at index 3.
            pointContainer.removeViews(dataCount, -res);
        }
    }

    /**
     * Auto play needs the pager and at least one item.
     */
    private boolean checkData() {
        if (viewPager == null) {
            Log.e(TAG, "ViewPager is not exist!");
            return false;
        }

        if (dataList == null || dataList.size() == 0) {
            Log.e(TAG, "DataList must be not empty!");
            return false;
        }


        return true;
    }

    /**
     * 内部类，继承PagerAdapter，实现ViewPager适配器
     */
    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The position here is already real, because LoopPagerAdapter maps it before
            // delegating, so the edge copies bind the matching item.
            bannerAdapter.bindImageAt(imageView, position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the real item index captured when this page was built.
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * ViewPager页面切换监听
     */
    private final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tipView != null) {
                // Title alpha equals the offset past halfway and 1 - offset before it, so offset
                // 0.2 or 0.8 gives 0.8, and the dip bottoms out at 0.5.
                if (positionOffset > 0.5) {
                    bannerAdapter.bindTextAt(tipView, currentIndex);
                    tipView.setAlpha(positionOffset);
                } else {
                    tipView.setAlpha(1 - positionOffset);
                    bannerAdapter.bindTextAt(tipView, currentIndex);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            //report now for swipe page
            TagManager.reportNow(context, Tag.obtain(77).setPayBannerEvent(false, isAutoSlide));
            // This action report fires only for auto-play changes; the tag report above fires for
            // every selection.
            if (isAutoSlide != 0) {
                ActionReporter.getInstance(context).report(new ActionData().applyAction("16", "slidePayBanner"));
            }

            // The received position is already real, so the modulo leaves it inside the list.
            currentIndex = position % dataList.size();
            updateIndicator(currentIndex);
        }
    }

    /**
     * 开始图片轮显
     */
    public void startAutoPlay() {
        if (!checkData()) {
            return;
        }

        // Together with the stopAutoPlay call below, this ensures at most one scheduler exists.
        if (running) {
            return;
        }
        stopAutoPlay();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after one full interval. The runnable only posts a message, so the
        // page change runs on the handler's thread rather than on the scheduler thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage().sendToTarget();


            }
        }, autoPlayInterval, autoPlayInterval, TimeUnit.SECONDS);
        running = true;
    }

    /**
     * 停止图片轮显
     */
    public void stopAutoPlay() {
        if (scheduler != null) {
            // shutdown cancels the periodic task; a message already posted can still move the page
            // once.
            scheduler.shutdown();
            scheduler = null;
        }
        running = false;
    }

    /**
     * 刷新广告栏
     */
    public void refresh() {
        // 刷新指标点数量
        updatePoints();

        //刷新Adapter
        viewPager.getAdapter().notifyDataSetChanged();

        //重置索引至第一页
        viewPager.setCurrentItem(0, false);

        //自动播放
        if (dataList.size() > 1) {
            // Auto play resumes only when there is more than one item.
            startAutoPlay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch down marks the change as manual and pauses auto play; release or cancel resumes
        // it. The event is still passed on so the pager can be dragged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isAutoSlide = 0;
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE matches neither branch, so auto play keeps its current state.
        if (visibility == VISIBLE) {
            startAutoPlay();
        } else if (visibility == INVISIBLE) {
            stopAutoPlay();
        }
    }

    /**
     * 加载广告
     */
    public void setBannerAdapter(BannerAdapter adapter) {
        // Each call rebuilds the pager adapter through loadSource and setupPager.
        bannerAdapter = adapter;
        loadSource();
    }

    private void loadSource() {
        List list = bannerAdapter.getItems();
        // A null list leaves the previous data and pager untouched.
        if (list == null) {
            Log.d(TAG, "setSource: list==null");
            return;
        }

        dataList = list;

        setupPager();
    }

    private void setupPager() {
        //设置轮播控件Adapter
        viewPager.setAdapter(new BannerPagerAdapter());
        //设置轮播控件页面改变监听
        viewPager.addOnPageChangeListener(new PageChangeListener());

    }

    /**
     * 设置广告项点击监听
     *
     * @param l 点击监听器
     */
    public void setOnBannerItemClickListener(OnBannerItemClickListener l) {
        itemClickListener = l;
    }


    public interface OnBannerItemClickListener {

        void onItemClick(int index);
    }

    /**
     * 设置页面切换动画时长，单位：毫秒
     */
    public void setPageChangeDuration(int pageChangeDuration) {
        // Only the field changes; the scroller received its duration in initViews.
        this.pageChangeDuration = pageChangeDuration;
    }

    /** 自定义Handler避免内存泄漏 */
    private static class AutoScrollHandler extends Handler {
        WeakReference<ScrollBanner> bannerRef;

        public AutoScrollHandler(ScrollBanner banner) {
            bannerRef = new WeakReference<ScrollBanner>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Marks the change as automatic before scrolling, so the report in onPageSelected sees
            // 1.
            isAutoSlide = 1;
            ScrollBanner vp = bannerRef.get();

            // If the banner has already been collected, the tick is dropped.
            if (vp != null) {
                vp.scrollToPosition(vp.currentIndex);
            }
        }
    }

}
