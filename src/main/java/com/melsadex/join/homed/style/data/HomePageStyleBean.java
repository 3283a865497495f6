package com.melsadex.join.homed.style.data;

import java.io.Serializable;
import java.util.List;

/**
 * The style of one home page tab, matched by the tab's name or id (matchKeys).
 */
public class HomePageStyleBean implements Serializable {
    private List<String> matchKeys;
    private List<HomePageModelStyleBean> modelStyles;
    private HomePageModelStyleBean defaultModelStyle;

    private boolean showBanner;
    private int bannerCount;
    private String bannerPosition;

    private boolean showTypeEntry;
    private String entryLayout;
    private String entryModel;

    private boolean showTop;
    private int topLabel;
    private String topMode;

    private boolean showEntry;
    private boolean showNews;
    private int newsTextNumber;
    private int newsPosterNumber;

    public List<String> getMatchKeys() {
        return matchKeys;
    }

    public List<HomePageModelStyleBean> getModelStyles() {
        return modelStyles;
    }

    public HomePageModelStyleBean getDefaultModelStyle() {
        return defaultModelStyle;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public int getBannerCount() {
        return bannerCount;
    }

    /** "TOP" for a top banner that scrolls by itself. */
    public String getBannerPosition() {
        return bannerPosition;
    }

    public boolean isShowTypeEntry() {
        return showTypeEntry;
    }

    /** "Icon" or "Folder". */
    public String getEntryLayout() {
        return entryLayout;
    }

    /** "Icon" or "Folder" (entry section of the recommend tab). */
    public String getEntryModel() {
        return entryModel;
    }

    public boolean isShowTop() {
        return showTop;
    }

    /** Label position whose recommendations fill the top banner. */
    public int getTopLabel() {
        return topLabel;
    }

    /** "TOP" for a top banner that scrolls by itself. */
    public String getTopMode() {
        return topMode;
    }

    public boolean isShowEntry() {
        return showEntry;
    }

    public boolean isShowNews() {
        return showNews;
    }

    public int getNewsTextNumber() {
        return newsTextNumber;
    }

    public int getNewsPosterNumber() {
        return newsPosterNumber;
    }
}
