package com.melsadex.join.homed.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.OneAnswer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * The tabbed home: the recommend page (banner, hot news, a section per column) and a column's
 * page (banner, its sub-categories and their sections), each laid out by the columns' label positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeRecommendTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    private static View page(ViewPager pager, int position) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void theRecommendPageAndAColumnPageShowTheirSections() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        FragmentActivity host = Screens.host(new HomeRecommendFragmentNew(), R.id.fragment_holder);
        ViewPager pager = (ViewPager) host.findViewById(R.id.home_pager);
        Screens.runUntil(() -> pager.getAdapter() != null && page(pager, 0) != null
                && Screens.texts(page(pager, 0)).contains("今日热闻|"));
        Screens.runUntil(() -> Screens.texts(page(pager, 0)).contains("|电影|更多|›|8.6|长城|"));

        int movies = 0;
        while (!"电影".contentEquals(pager.getAdapter().getPageTitle(movies))) {
            movies++;
        }
        pager.setCurrentItem(movies);
        int column = movies;
        // the sub-categories' grid, then the comedy section with its one programme
        Screens.runUntil(() -> page(pager, column) != null
                && Screens.texts(page(pager, column)).contains("|动作|喜剧|动作|更多|›|喜剧|更多|›||8.0|开心麻花|"));
    }

    /** After the home's view is rebuilt, the page it gets back is hidden when swiped away. */
    @Test
    public void aRebuiltHomeHidesThePageSwipedAway() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        FragmentActivity host = Screens.host(new HomeRecommendFragmentNew(), R.id.fragment_holder);
        Screens.runUntil(() -> ((ViewPager) host.findViewById(R.id.home_pager)).getAdapter() != null);
        Fragment home = host.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        host.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ViewPager pager = (ViewPager) host.findViewById(R.id.home_pager);
        Screens.runUntil(() -> pager.getWidth() > 0);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        Screens.runUntil(() -> home.getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof RecommendPageFragment && page.isHidden()));
    }

    /** A type list answered without types, or with a blank body, ends on the server-error page. */
    @Test
    public void anAnswerWithoutTypesShowsTheServerErrorPage() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        for (String answer : new String[]{"{\"ret\":0}", ""}) {
            OneAnswer.next("homed/type/get_list", answer);
            FragmentActivity host = Screens.host(new HomeRecommendFragmentNew(), R.id.fragment_holder);
            Screens.runUntil(() -> Screens.texts(host.findViewById(R.id.page_state)).contains("服务器返回错误"));
        }
    }
}
