/*
 * Builds home page sections outside any of the app's own screens and checks what they show and
 * which taps they report. The first test stacks four vlayout delegate adapters in one
 * RecyclerView: a title, a poster grid over six programmes, a foot with a next-batch button, and a
 * grid of fold entries. It lays the RecyclerView out by hand and records each tap as a string in a
 * list. The second test attaches a ProgramSection to a HeaderListAdapter and checks its rows and
 * taps. The helpers walk view trees to find views by the text they show.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.HeaderListAdapter;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.homepage.adapter.FootSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.PosterGridAdapter;
import com.melsadex.join.homed.mobile.homepage.adapter.TitleSectionAdapter;
import com.melsadex.join.homed.mobile.homepage.entry.FoldEntryAdapter;
import com.melsadex.join.homed.mobile.widget.badge.ProgramClickListener;
import com.melsadex.join.homed.mobile.widget.badge.ProgramSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page's sections show the items they are given and say which one was tapped. */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

    /**
     * A category with id 1003 named 电影, parsed from JSON into the entity type; both tests use it
     * as their section's type.
     */
    private static final TypeListObject.TypeChildren MOVIES =
            new Gson().fromJson("{\"id\":1003,\"name\":\"电影\",\"label_position\":3}", TypeListObject.TypeChildren.class);

    /**
     * Builds count programmes as JSON and parses them with Gson, so the items have the same shape
     * as parsed server data. Item i gets id "70"+i and name 片i, so a count of 6 gives ids 701 to
     * 706 and names 片1 to 片6. Each is type 2, marked purchased, and has one 246x138 poster under a
     * loopback port 9 address.
     */
    private static List<ProgramListItem> programmes(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            // The comma is written before every item except the first, so the array has no
            // trailing comma.
            json.append(i > 1 ? "," : "").append("{\"id\":\"70").append(i).append("\",\"name\":\"片").append(i)
                    .append("\",\"type\":2,\"is_purchased\":1,\"poster_list\":{\"dir\":\"http://127.0.0.1:9/\",\"list\":{\"246x138\":\"")
                    .append(i).append(".jpg\"}}}");
        }
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ProgramListItem>>() {}.getType());
    }

    /** The texts of all laid-out views, in order. */
    private static List<String> texts(View view, List<String> into) {
        // A TextView with text is a leaf and its text is added; an empty TextView adds nothing.
        // Child groups are walked depth first in child order, so the list follows the layout
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Returns the direct child of parent whose subtree shows the text, so the tap goes to the
     * whole item rather than to an inner TextView. It throws instead of returning null, so a
     * missing item fails the test with the text named.
     */
    private static View holding(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (texts(parent.getChildAt(i), new ArrayList<>()).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Depth-first search for the TextView whose text equals the given one; unlike holding, it
     * returns that view itself and can reach any depth. It returns null when nothing matches.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layOut(View view) {
        // Pending main looper work runs first. Then measuring and laying out by hand at an exact
        // 1080 by 6000 makes the RecyclerView bind child views for the lookups that follow.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    @Test
    public void theVlayoutSectionsShowTheirItemsRouteTapsAndPageInBatches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        VirtualLayoutManager manager = new VirtualLayoutManager(activity);
        recycler.setLayoutManager(manager);
        DelegateAdapter sections = new DelegateAdapter(manager, true);
        List<String> taps = new ArrayList<>();

        TitleSectionAdapter title = new TitleSectionAdapter(HomepageLayouts.createSingleRowLayout(), MOVIES, "电影", true, 1);
        title.setListener(type -> taps.add("more " + type.getName()));
        // The grid gets six programmes but shows three at a time, as the first item count shows.
        PosterGridAdapter grid = new PosterGridAdapter(HomepageLayouts.createAdaptiveGridLayout(sections, 3, false),
                0, true, 3, 2, programmes(6));
        grid.setTag("电影");
        // The grid listener receives the tag set just above, so a tap on 片2 is recorded as "电影
        // 片2".
        grid.setClickListener((view, position, item, tag) -> taps.add(tag + " " + item.getName()));
        FootSectionAdapter foot = new FootSectionAdapter(HomepageLayouts.createSingleRowLayout(), MOVIES, "更多电影", true, true);
        // The foot's next-batch listener pages the grid, which is why 片5 can be found after 换一批 is
        // tapped.
        foot.setNextBatchListener(grid::nextPage);
        List<ProgramTypeItem> entries = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            entries.add(new ProgramTypeItem(1030 + i, "类" + i, 0));
        }
        // Six fold entries in all: five categories 类1 to 类5 with ids 1031 to 1035, and one with id
        // -1 and no name; all six count as items at first.
        entries.add(new ProgramTypeItem(-1, "", 0));
        FoldEntryAdapter fold = new FoldEntryAdapter(HomepageLayouts.createGridLayout(), entries);
        sections.setAdapters(Arrays.<DelegateAdapter.Adapter>asList(title, grid, foot, fold));
        recycler.setAdapter(sections);
        activity.setContentView(recycler);
        layOut(recycler);

        // 1 title, 3 grid items, 1 foot and 6 fold entries.
        assertEquals(1 + 3 + 1 + 6, sections.getItemCount());
        holding(recycler, "片2").performClick();
        holding(recycler, "电影").performClick();
        text(recycler, "换一批").performClick();
        // The grid's next page has to be laid out before 片5 can be found.
        layOut(recycler);
        holding(recycler, "片5").performClick();
        assertEquals(Arrays.asList("电影 片2", "more 电影", "电影 片5"), taps);

        // Tapping the last laid-out child, the final fold entry, shrinks the fold section from six
        // items to four.
        View toggle = recycler.getChildAt(sections.getItemCount() - 1);
        toggle.performClick();
        assertEquals(1 + 3 + 1 + 4, sections.getItemCount());
    }

    @Test
    public void theListSectionShowsAFeatureCardAndThreeRowsAndRoutesTaps() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        List<String> taps = new ArrayList<>();
        ProgramSection section = new ProgramSection(activity, list, MOVIES, programmes(5));
        section.setListener(new ProgramClickListener() {
            @Override
            public void onHeaderClick(TypeListObject.TypeChildren type) {
                taps.add("more " + type.getName());
            }

            @Override
            public void onItemClick(TypeListObject.TypeChildren type, ProgramListItem item) {
                taps.add(type.getName() + " " + item.getName());
            }
        });
        HeaderListAdapter rows = new HeaderListAdapter();
        section.attachTo(rows);

        // One header, one feature card and three rows are built from the five programmes.
        assertEquals(1 + 1 + 3, rows.getCount());
        assertEquals("电影", ((TextView) rows.getView(0, null, list).findViewById(R.id.name)).getText().toString());
        // Position 3 is the second of the three rows, which shows 片3.
        View secondRow = rows.getView(3, null, list);
        assertEquals("片3", ((TextView) secondRow.findViewById(R.id.name)).getText().toString());
        secondRow.performClick();
        // Tapping the header view reports the "more" tap for the section's type.
        rows.getView(0, null, list).performClick();
        assertEquals(Arrays.asList("电影 片3", "more 电影"), taps);
    }
}
