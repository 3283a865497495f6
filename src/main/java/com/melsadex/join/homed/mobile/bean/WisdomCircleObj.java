/*
 * Serializable container for a list of wisdom circle entries; each entry keeps its label, link,
 * number, picture, status, type and name in public fields.
 */
package com.melsadex.join.homed.mobile.bean;

import java.io.Serializable;
import java.util.List;

public class WisdomCircleObj implements Serializable {
    public List<WisdomCircleItem> wisdomCircle;

    public class WisdomCircleItem implements Serializable {
        public int wisdomCircleLable;
        public String wisdomCircleLink;
        public int wisdomCircleNo;
        public String wisdomCirclePicture;
        public int wisdomCircleStatus;
        public int type;
        public String wisdomCircleName;
    }
}
