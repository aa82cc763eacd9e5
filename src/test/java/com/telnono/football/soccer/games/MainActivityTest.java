package com.telnono.football.soccer.games;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.calroro.top.basketball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsActionBarAndPagerAndStoresShortCut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.menuBtnB));
        assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
        assertNotNull(activity.findViewById(R.id.companyAdsLayout));
        assertTrue(activity.getSharedPreferences("com.calroro.tvapp", Context.MODE_PRIVATE)
                .getBoolean("short_cut", false));
    }
}
