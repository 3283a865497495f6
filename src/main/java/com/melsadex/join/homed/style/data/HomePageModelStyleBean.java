package com.melsadex.join.homed.style.data;

import java.io.Serializable;
import java.util.List;

/**
 * The style of one section ("model") inside a home page tab, matched by the section's name or
 * id (matchKeys): its layout, item counts and title/footer flags.
 */
public class HomePageModelStyleBean implements Serializable {
    private List<String> matchKeys;

    private boolean horizontal;
    private boolean showTitle;
    private boolean showMore;
    private boolean showRecommend;
    private boolean showFirstRow;
    private boolean showFoot;

    private String layout;
    private String showStyle;

    private int itemCount;
    private int recommendCount;
    private int pageCount;
    private int itemNumber;
    private int topNumber;
    /** Items of a "List" section shown as text only. */
    public int newsOnlyTextNumber;

    private boolean titleStyle;
    private boolean footStyle;
    private boolean footType;
    private boolean footMode;
    private boolean footAction;

    public List<String> getMatchKeys() {
        return matchKeys;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public boolean isShowRecommend() {
        return showRecommend;
    }

    public boolean isShowFirstRow() {
        return showFirstRow;
    }

    public boolean isShowFoot() {
        return showFoot;
    }

    /** "List", "Vertical", "Circle", or anything else for a grid. */
    public String getLayout() {
        return layout;
    }

    /** "List", "Vertical", "Circle", or anything else for a grid. */
    public String getShowStyle() {
        return showStyle;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public int getTopNumber() {
        return topNumber;
    }

    /** Whether the section title is clickable ("more"). */
    public boolean getTitleStyle() {
        return titleStyle;
    }

    /** Whether the footer shows "read more". */
    public boolean getFootStyle() {
        return footStyle;
    }

    /** Whether the footer shows "next batch". */
    public boolean getFootType() {
        return footType;
    }

    /** Whether the footer shows "read more". */
    public boolean getFootMode() {
        return footMode;
    }

    /** Whether the footer shows "next batch". */
    public boolean getFootAction() {
        return footAction;
    }
}
