package com.melsadex.join.homed.mobile.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.activity.NewsListActivity;
import com.melsadex.join.homed.mobile.log.ViewTagRouter;
import com.melsadex.join.homed.mobile.widget.ImagePopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: a column lists its news; an article opens with its title, source, pictures and comments; the user praises and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // a tall phone: the pictures are below the title
    public void anArticleOpensWithItsComments() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ReadNewsActivity news = Robolectric.buildActivity(ReadNewsActivity.class, new Intent().putExtra("news_id", "60012")).setup().get();
        // the title and source, then the comments (none yet: the prompt to write the first)
        Screens.runUntil(() -> Screens.texts(news.getWindow().getDecorView()).contains("天气预报|阳泉台"));
        Screens.runUntil(() -> Screens.texts(news.getWindow().getDecorView()).contains("发表第1条评论"));
        // its pictures: a tap opens them in the gallery
        TextView pictures = (TextView) news.findViewById(R.id.news_count);
        assertEquals("共3张图", pictures.getText().toString());
        ((View) pictures.getParent()).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ImagePopupWindow);
    }

    private static ReadNewsActivity open(String id) {
        return Robolectric.buildActivity(ReadNewsActivity.class, new Intent().putExtra("news_id", id)).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // a tall phone: the comments are below the article
    public void aPraiseAndACommentStay() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ReadNewsActivity news = open("60013");
        Screens.runUntil(() -> news.upText != null && "0".contentEquals(news.upText.getText()));
        // the praise: its count and colour change at once, and the server keeps it
        news.upIcon.performClick();
        Screens.runUntil(() -> "1".contentEquals(news.upText.getText()));
        assertEquals(news.getResources().getColor(AppConfig.themeColorRes), news.upIcon.getCurrentTextColor());
        ReadNewsActivity again = open("60013");
        Screens.runUntil(() -> again.upText != null && "1".contentEquals(again.upText.getText()));
        // the comment, written in the screen's comment popup, joins the list
        again.findViewById(R.id.popview_comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView input = (TextView) popup.getContentView().findViewById(R.id.input);
        // a symbol inside the text: the tail goes until the text passes
        input.setText("路口%施工");
        Screens.runUntil(() -> "路口".contentEquals(input.getText()));
        input.setText("路口施工请绕行");
        popup.getContentView().findViewById(R.id.send).performClick();
        Screens.runUntil(() -> Screens.texts(again.getWindow().getDecorView()).contains("路口施工请绕行|"));
        Screens.runUntil(() -> Screens.texts(again.getWindow().getDecorView()).contains("发表第2条评论"));
    }

    @Test
    public void aColumnListsItsNewsAndATapOpensOne() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        View tile = new View(RuntimeEnvironment.getApplication());
        tile.setTag(1004);
        ViewTagRouter.routeTagClick(tile);
        NewsListActivity column = Robolectric.buildActivity(NewsListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // the column's first news heads it, the others follow
        RecyclerView list = (RecyclerView) column.findViewById(R.id.recyclerView);
        Screens.runUntil(() -> Screens.texts(list).contains("阳泉新闻|天气预报|阳泉台|城区道路施工提示|阳泉台|"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).startsWith("天气预报|")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("60012", read.getStringExtra("news_id"));
    }
}
