package com.melsadex.join.homed.style.data;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the home page style config (asset styleConfig.json, read by AppStyleHelper).
 */
public class StyleConfigResp implements Serializable {
    private String version;
    private String headerType;
    private List<String> primaryList;
    private List<String> secondaryList;
    private List<HomePageStyleBean> styles;
    private HomePageStyleBean defaultStyle;

    /** "V1" or "V2": picks the layout variants of the home page. */
    public String getVersion() {
        return version;
    }

    /** "Logo" shows channel logos in the header; anything else shows names. */
    public String getHeaderType() {
        return headerType;
    }

    /** Names of first-level types left out of the entry section. */
    public List<String> getPrimaryList() {
        return primaryList;
    }

    /** Names of types that get no module on the recommend page. */
    public List<String> getSecondaryList() {
        return secondaryList;
    }

    public List<HomePageStyleBean> getStyles() {
        return styles;
    }

    public HomePageStyleBean getDefaultStyle() {
        return defaultStyle;
    }
}
