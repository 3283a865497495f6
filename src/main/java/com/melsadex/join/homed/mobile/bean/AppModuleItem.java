/*
 * Serializable description of one app module: label, link, number, picture, icon font, color, name
 * and status, plus a list of sub-entries held as AppModuleInfo. Some fields are public and read
 * directly; others are private behind accessors.
 */
package com.melsadex.join.homed.mobile.bean;

import java.io.Serializable;
import java.util.List;

public class AppModuleItem implements Serializable{


    /**
     * appModuleLable : 1
     * appModuleLink : AAAA
     * appModuleNo : 1
     * appModuleStatus : 1
     */

    public int appModuleLable;
    /**
     * Has a getter but no setter; appModuleNo below has neither accessor.
     */
    private String appModuleLink;
    private int appModuleNo;
    public String appModulePicture;
    /**
     * Sub-entries of this module, one AppModuleInfo each.
     */
    public List<AppModuleInfo> appModuleLinkInfo;

    private String appModuleIconFont; //图标unicode码
    private String appModuleIconColor; //图标颜色
    private String appModuleName;  //名字
    private int appModuleStatus; //状态

    public String getAppModuleIconColor() {
        return appModuleIconColor;
    }

    public void setAppModuleIconColor(String appModuleIconColor) {
        this.appModuleIconColor = appModuleIconColor;
    }

    public String getAppModuleName() {
        return appModuleName;
    }

    public void setAppModuleName(String appModuleName) {
        this.appModuleName = appModuleName;
    }

    public String getAppModuleIconFont() {
        return appModuleIconFont;
    }

    public void setAppModuleIconFont(String appModuleIconFont) {
        this.appModuleIconFont = appModuleIconFont;
    }

    public int getAppModuleStatus() {
        return appModuleStatus;
    }

    public void setAppModuleStatus(int appModuleStatus) {
        this.appModuleStatus = appModuleStatus;
    }

    public String getAppModuleLink() {
        return appModuleLink;
    }


    /**
     * Non-static inner class, so creating one in code needs an enclosing AppModuleItem instance.
     */
    public class AppModuleInfo implements Serializable{      //各个子项

        /**
         * appModuleLink:字符串,//该单元的URL地址
         * appModuleInfoPicture :字符串,//应用模块项的图片
         */
        public int appModuleInfoNo; //这个是子项的id
        public String appModuleLink;
        public String appModuleInfoPicture;
        public String appModuleInfoName; //应用模块名
        public int type;  //1：普通应用,2：EPG
    }


}
