/*
 * Serializable wrapper for the app module list, exposed only through a getter.
 */
package com.melsadex.join.homed.mobile.bean;

import java.io.Serializable;
import java.util.List;

public class AppModuleObj implements Serializable {

    private List<AppModuleItem> appModuleList;

    public List<AppModuleItem> getAppModuleList() {
        return appModuleList;
    }
}
