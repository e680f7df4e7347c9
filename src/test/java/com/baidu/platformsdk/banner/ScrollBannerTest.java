/*
 * Drives ScrollBanner through an adapter that records the image URLs it is asked to bind and sets
 * item titles as text. The tests check that there is one dot per item with only the current one
 * enabled, that paging moves the enabled dot, and that a click reports the page index. They also
 * check that banners fetched for the pay-success dialog load their images and that the dot
 * drawable can come from a styleable attribute. Each test calls stopAutoPlay after refresh so
 * automatic paging cannot change the current page while the main looper is idled and checked.
 */
package com.baidu.platformsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.platform.FloatTestSupport;
import com.baidu.platformsdk.pay.result.PayResultDialog;
import com.baidu.platformsdk.pay.result.PayResultType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import h5.sgs.R;
import h5.sgs.stub.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ScrollBannerTest {

    /**
     * URLs passed to bindImage, in bind order; JUnit creates a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<String> bound = new ArrayList<>();

    @Before
    public void setUp() {
        // the page changes report to the tag and stats servers
        TestServer.get();
    }

    /**
     * bindImage only records the URL and loads nothing, so the first test needs no image download;
     * bindText shows the item title.
     */
    private BannerAdapter<BannerItem> adapter(List<BannerItem> items) {
        return new BannerAdapter<BannerItem>(items) {
            @Override
            public void bindImage(ImageView imageView, BannerItem item) {
                bound.add(item.getUrl());
            }

            @Override
            protected void bindText(TextView textView, BannerItem item) {
                textView.setText(item.getTitle());
            }
        };
    }

    /**
     * Builds n items titled t0, t1 and so on, with local-address image URLs numbered the same way;
     * n of 0 gives an empty list.
     */
    private static List<BannerItem> items(int n) {
        List<BannerItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BannerItem item = new BannerItem();
            item.setTitle("t" + i);
            item.setUrl("http://127.0.0.1/static/banner" + i + ".png");
            items.add(item);
        }
        return items;
    }

    /**
     * Searches only the direct children of root and returns the first of the given type, so the
     * pager must be an immediate child of the banner; it fails the test instead of returning null.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void boundItemsGetPagesDotsTitlesAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollBanner banner = new ScrollBanner(activity);
        // Giving the banner a size lets the pager lay out its pages, which the search for the
        // visible page below relies on.
        activity.setContentView(banner, new ViewGroup.LayoutParams(600, 200));
        final int[] clicked = {-1};
        banner.setOnBannerItemClickListener(new ScrollBanner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int index) {
                clicked[0] = index;
            }
        });
        banner.setBannerAdapter(adapter(items(3)));
        banner.refresh();
        banner.stopAutoPlay();
        // Runs whatever refresh posted to the main looper before the dots are read.
        ShadowLooper.idleMainLooper();

        LinearLayout dots = banner.findViewById(R.id.banner_pointContainerId);
        assertEquals(3, dots.getChildCount());
        // Page 0 is current after refresh, so only the first dot is enabled.
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(bound.contains("http://127.0.0.1/static/banner0.png"));

        ViewPager pager = find(banner, ViewPager.class);
        // Passing false moves without smooth scrolling, so the page change takes effect at once.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // The visible page is the child whose left edge equals the pager's horizontal scroll; if
        // no child matched, page would stay null and the click would throw.
        ImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                page = (ImageView) child;
            }
        }
        page.performClick();
        // The item click listener receives the index of the clicked page.
        assertEquals(1, clicked[0]);
    }

    @Test
    public void thePaySuccessDialogShowsTheServersBannersWithTheirImages() throws Exception {
        // The dialog is shown from a started game with a logged-in user, as in the pay flow.
        Activity game = FloatTestSupport.startGame();
        try {
            FloatTestSupport.logIn("banner-payer", false);
            // as the pay flow shows a paid order's result
            new PayResultDialog(game, PayResultType.success, null, new SpannableString("paid"), null, null).show();
            final ScrollBanner banner = ShadowDialog.getLatestDialog().findViewById(R.id.bdp_banner);
            final LinearLayout dots = banner.findViewById(R.id.banner_pointContainerId);
            // Banner data arrives asynchronously, so the test waits until dots appear or the
            // banner hides itself; accepting GONE lets the wait end either way, and the dot count
            // below tells the two cases apart.
            GameSdkTestSupport.waitFor(() -> banner.getVisibility() == View.GONE || dots.getChildCount() > 0);
            banner.stopAutoPlay();
            // The server's banner list is expected to hold two entries, one dot each.
            assertEquals(2, dots.getChildCount());
            final ViewPager pager = find(banner, ViewPager.class);
            // Images load asynchronously too; a BitmapDrawable on the first page means its
            // download finished.
            GameSdkTestSupport.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        } finally {
            // Destroying in finally tears the SDK down even when an assertion fails, so the next
            // test starts fresh.
            BDGameSDK.destroy();
        }
    }

    @Test
    public void theStyleableAttributesAreRead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute replaces the default dot drawable with a named drawable resource.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pointDrawable, "@drawable/bd_suspension_close_normal")
                .build();
        ScrollBanner banner = new ScrollBanner(activity, attrs);
        activity.setContentView(banner, new ViewGroup.LayoutParams(600, 200));
        banner.setBannerAdapter(adapter(items(2)));
        banner.refresh();
        banner.stopAutoPlay();
        LinearLayout dots = banner.findViewById(R.id.banner_pointContainerId);
        ImageView dot = (ImageView) dots.getChildAt(0);
        // The shadow records the resource id the drawable was created from, which shows the dot
        // used the attribute's value.
        assertEquals(R.drawable.bd_suspension_close_normal, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }
}
