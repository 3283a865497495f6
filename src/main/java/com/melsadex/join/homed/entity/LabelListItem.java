package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of a programme's "label_list": the label it sits under, with that label's top-level
 * label.
 */
public class LabelListItem implements Serializable {
    @Expose
    private TopLabel toplabel;

    public TopLabel getToplabel() {
        return toplabel;
    }

    public static class TopLabel implements Serializable {
        @Expose
        private String id;

        public String getId() {
            return id;
        }
    }
}
