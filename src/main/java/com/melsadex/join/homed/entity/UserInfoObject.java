/*
 * Gson-mapped model of a user profile response that also carries room application data, either
 * nested under room_info or as flat top-level fields. The getApplyStatus, getRoomId and getSubtype
 * getters read room_info when it is present and fall back to the flat fields otherwise, so callers
 * see one value whichever shape was sent. The rejection text comes only from the nested form. The
 * remaining getters return the deserialized fields unchanged.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfoObject extends BaseResponse {

    @Expose
    private int source;
    @Expose
    private String user_name;
    @Expose
    private String nick_name;
    @Expose
    private String email;
    @Expose
    private String telephone;
    @Expose
    private String id_number;
    @Expose
    private String passport_num;
    @Expose
    private String address;
    @Expose
    private String create_time;
    @Expose
    private String last_login_time;
    @Expose
    private String last_device_no;
    @Expose
    private String last_device_type;
    @Expose
    public String signature;
    @Expose
    private int qq_bind_flag;
    @Expose
    private String birthday;
    @Expose
    private int gender;
    @Expose
    private int rank_id;
    @Expose
    private String rank_name;
    @Expose
    private IconUrl icon_url;
    @Expose
    private int color_id;
    @Expose
    private int style_id;
    @Expose
    private String style_name;
    @Expose
    private int format_id;
    @Expose
    private List<Home> home_list;
    @Expose
    private String portal_name;
    @Expose
    private int portal_id;
    @Expose
    private int font_id;
    @Expose
    private int show_name;

    private String name;
    private String idnumber;
    private String[] idphoto;
    private String sub_type;
    private long room_id;
    private int apply_status;
    private String room_name;

    private String ca_isonline;

    public String ca_deviceid;

    private Integer content_type;
    private String cacard;
    private int limit_num;

    @SerializedName("partyduty")
    private String partyDuty;

    /**
     * Nested room data; when non-null it takes precedence over the matching flat fields in the
     * getters below.
     */
    public RoomInfo room_info;
    public class RoomInfo implements Serializable {
        public long room_id;
        public int apply_status;
        public String rejection;
        public String sub_type;
        public String idnumber;
        public String name;
        public String[] idphoto;
        public int limit_num;
        public String room_name;
        public Integer content_type;
    }

    public int role;

    /**
     * Entry of home_list, filled from the JSON keys home_id, home_name and is_super_user.
     */
    public class Home implements Serializable {
        @Expose
        private int home_id;
        @Expose
        private String home_name;
        @Expose
        private int is_super_user;
        public int getHome_id() {
            return home_id;
        }
        public String getHome_name() {
            return home_name;
        }
    }

    /**
     * If room_info is present, its apply_status wins even when it is 0 and the flat field holds
     * another value. Otherwise the flat apply_status is returned, which stays 0 when absent.
     */
    public int getApplyStatus() {
        return (room_info != null) ? room_info.apply_status : apply_status;
    }


    public long getRoomId() {
        return (room_info != null) ? room_info.room_id : room_id;
    }


    public String getSubtype() {
        return (room_info != null) ? room_info.sub_type : sub_type;
    }

    /**
     * Rejection text lives only in room_info, so this returns null whenever room_info was not
     * sent.
     */
    public String getRejection() {
        return (room_info == null) ? null : room_info.rejection;
    }

    public int getSource() {
        return source;
    }

    public int getRank_id() {
        return rank_id;
    }

    public String getRank_name() {
        return rank_name;
    }

    public List<Home> getHome_list() {
        return home_list;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAddress() {
        return address;
    }

    public IconUrl getIcon_url() {
        return icon_url;
    }

    public int getStyle_id() {
        return style_id;
    }

    public int getFormat_id() {
        return format_id;
    }

    public int getColor_id() {
        return color_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public int getQq_bind_flag() {
        return qq_bind_flag;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getShow_name() {
        return show_name;
    }

    public int getPortal_id() {
        return portal_id;
    }
}
