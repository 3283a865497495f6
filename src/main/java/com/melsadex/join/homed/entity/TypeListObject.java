package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the column/category tree ("type_list"). Callers compare ret as text
 * (getRet().equals("0")), so this is not a BaseResponse, whose ret is an int.
 */
public class TypeListObject implements Serializable {
    @Expose
    private String ret;
    @Expose
    private String ret_msg;
    @Expose
    @SerializedName("type_list")
    private List<TypeChildren> type_list;

    public String getRet() {
        return ret;
    }

    public List<TypeChildren> getType_list() {
        return type_list;
    }

    /**
     * One node of the category tree.
     */
    public static class TypeChildren implements Serializable {
        @Expose
        private int id;
        @Expose
        private String name;
        @Expose
        @SerializedName("label_position")
        private int labelPosition;
        @Expose
        @SerializedName("content_type")
        private int contentType;
        @Expose
        @SerializedName("program_property")
        private ProgramProperty program_property;
        @Expose
        @SerializedName("poster_list")
        private PosterList poster_list;
        @Expose
        @SerializedName("children")
        private List<TypeChildren> children;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLabelPosition() {
            return labelPosition;
        }

        public int getContentType() {
            return contentType;
        }

        public ProgramProperty getProgram_property() {
            return program_property;
        }

        /**
         * The node's icon of this size, or of the nearest size it has; "" when it has none.
         */
        public String getPosterUrl(String size) {
            return poster_list == null ? "" : poster_list.getFitPostUrl(size);
        }

        public List<TypeChildren> getChildren() {
            return children;
        }

        /**
         * The "program_property" object of a node; only its content type is read.
         */
        public static class ProgramProperty implements Serializable {
            @Expose
            private int content_type;

            public int getContent_type() {
                return content_type;
            }
        }
    }
}
