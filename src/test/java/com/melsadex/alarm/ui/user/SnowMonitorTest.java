/*
 * Tests the resident's monitor screen in SnowActivity against the local server, with the display
 * fixed at 360 by 760 dp. Before each test it gets a Homed guest token, sets a logged-in user with
 * a phone in AppConfig, opens the activity and takes the YangQuanSnowFragment from its holder. It
 * then waits until the video plays, the area pager has an adapter and the news line has text. Each
 * test drives that fragment through a news column, an alarm type, an area tab or the landscape
 * switcher.
 */
package com.melsadex.alarm.ui.user;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.AlarmTests;
import com.melsadex.alarm.R;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.media.ProgramListActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The resident's monitor screen against the stand-in alarm server, for a logged-in Homed user with a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class SnowMonitorTest {
    private YangQuanSnowFragment screen;

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void open() throws Exception {
        AlarmTests.homedGuest();
        AppConfig.loginState = 1;
        AppConfig.userId = 50001;
        AppConfig.phone = "13800000001";
        SnowActivity activity = Robolectric.buildActivity(SnowActivity.class).setup().get();
        // The screen is the fragment that the activity puts into its holder view.
        screen = (YangQuanSnowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        MainLooper.runUntil(() -> screen.mVideoView.isPlaying() && screen.viewPager.getAdapter() != null
                && screen.mMediaControl.getNewsTv().length() > 0);
    }

    @Test
    public void theScreenPlaysTheAreasFirstCameraWithTheNewsAndTheAreaTabs() {
        assertEquals("义井路口", screen.locationName);
        // The account id is filled in while the screen loads.
        assertEquals("8101", AlarmConstants.accountId);
        assertEquals(4, screen.alarmTypeRecyclerView.getAdapter().getItemCount());
        // The screen shows four alarm types and two news columns.
        assertEquals(2, screen.newsTypeRecyclerView.getAdapter().getItemCount());
        ViewPager areas = screen.viewPager;
        // The first area tab holds the first camera's area, and the last tab is always the public
        // area.
        assertEquals("义井街道", areas.getAdapter().getPageTitle(0));
        assertEquals("公共区域", areas.getAdapter().getPageTitle(areas.getAdapter().getCount() - 1));
        // The news line shows the first news title.
        assertEquals("城区广场周边交通管制通知", screen.mMediaControl.getNewsTv().getText().toString());
    }

    /** 平安阳泉 lists its own articles (not the homed news column's), and a row opens its article. */
    @Test
    public void aNewsColumnListsItsOwnArticlesAndOneOpens() throws Exception {
        screen.newsTypeRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent the screen started is replayed to build ProgramListActivity, since
        // Robolectric does not open it by itself.
        ProgramListActivity columns = Robolectric.buildActivity(ProgramListActivity.class, Screens.nextStarted(screen.getActivity())).setup().get();
        RecyclerView list = columns.findViewById(com.melsadex.join.homed.mobile.R.id.recyclerView);
        // Waits until the column's two articles have loaded.
        MainLooper.runUntil(() -> list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        List<?> articles = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals("平安阳泉周报", ((ProgramListItem) articles.get(0)).getName());
        assertEquals("社区安防讲堂", ((ProgramListItem) articles.get(1)).getName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ReadNewsActivity.class.getName(), Screens.nextStarted(columns).getComponent().getClassName());
    }

    @Test
    public void anAlarmFromThePlayingCameraIsSentWithTheTypedPhone() throws Exception {
        // Tapping the first alarm type opens the phone dialog.
        screen.alarmTypeRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.et_input);
        // The phone field starts with the phone set in AppConfig, and the test replaces it before
        // confirming.
        assertEquals("13800000001", phone.getText().toString());
        phone.setText("13800000099");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Only the success toast is checked, after the server has accepted the alarm.
        MainLooper.runUntil(() -> "报警成功，请保持电话通畅".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aCameraOfAnotherAreaTabPlays() throws Exception {
        screen.viewPager.setCurrentItem(1);
        // The second tab's fragment is taken from the pager's adapter.
        MonitorListFragment city = (MonitorListFragment) ((android.support.v4.app.FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(1);
        // Waits until that area's single camera is loaded and its row laid out, since the row has
        // to exist before it can be tapped.
        MainLooper.runUntil(() -> city.adapter.getData().size() == 1 && city.recyclerView.findViewHolderForAdapterPosition(0) != null);
        city.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The camera with channel code 4003 replaces the playing one, and its location becomes the
        // screen's.
        MainLooper.runUntil(() -> "4003".equals(screen.channelCode) && screen.mVideoView.isPlaying());
        assertEquals("城区广场", screen.locationName);
    }

    @Test
    public void anotherCameraPickedInTheLandscapeSwitcherPlays() throws Exception {
        // Calls the controller's location listener directly, as a tap on the location would, which
        // opens the landscape switcher as a child fragment.
        screen.mediaControlListener.onLocationClick();
        MainLooper.runUntil(() -> screen.getChildFragmentManager().findFragmentByTag("SwitchAreaAndMonitorLandscapeDialogFragment") != null);
        SwitchAreaAndMonitorLandscapeDialogFragment switcher = (SwitchAreaAndMonitorLandscapeDialogFragment)
                screen.getChildFragmentManager().findFragmentByTag("SwitchAreaAndMonitorLandscapeDialogFragment");
        // The switcher lists two cameras, and the second one, at index 1, is picked.
        MainLooper.runUntil(() -> switcher.recyclerView.getAdapter() != null && switcher.recyclerView.getAdapter().getItemCount() == 2);
        switcher.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The pick changes the location, switches to channel 4002 and starts playing again.
        MainLooper.runUntil(() -> "义井小区东门".equals(screen.locationName) && screen.channelCode.equals("4002")
                && screen.mVideoView.isPlaying());
        TextView location = screen.mMediaControl.getMonitorLocationView();
        // The controller's location text follows the picked camera.
        assertEquals("义井小区东门", location.getText().toString());
    }
}
