package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.format.TimeUtil;

import cn.melsadex.android.net.imgcache.ImageLoader;

import java.util.List;

/**
 * The player's seek overlay (despite its name): the channel's preview frame and the text of the
 * programme marks. Mode "1" is look-back (marks shown with their time), "2" live and time-shift.
 */
public class TimeFormatUtil {
    private final ImageView iframeView;
    private final TextView markInfoText;
    private final String mode;

    public TimeFormatUtil(ImageView iframeView, TextView markInfoText, View unused, String mode) {
        this.iframeView = iframeView;
        this.markInfoText = markInfoText;
        this.mode = mode;
    }

    /** The preview frame of the channel (its iframe picture), if it has one. */
    public void showChannel(ChannelDetail channel) {
        if (channel == null || iframeView == null) {
            return;
        }
        String url = channel.getIframe_url();
        if (url != null && url.length() > 0) {
            ImageLoader.getInstance(iframeView.getContext()).displayImage(url, iframeView);
        }
    }

    /** The event's name while no mark is shown. */
    public void showEvent(EventDetail event) {
        if (event != null && markInfoText != null) {
            markInfoText.setText(event.getEvent_name());
        }
    }

    /** The marks of the programme: "mm:ss name" per line in look-back, names only otherwise. */
    public void showMarkInfo(MarkInfo markInfo) {
        if (markInfo == null || markInfoText == null) {
            return;
        }
        List<MarkInfo.MarkItem> marks = markInfo.getMark_list();
        StringBuilder text = new StringBuilder();
        if (marks != null) {
            for (MarkInfo.MarkItem mark : marks) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                if ("1".equals(mode)) {
                    text.append(TimeUtil.formatHourMinSec(mark.getTime())).append(' ');
                }
                text.append(mark.getName());
            }
        }
        markInfoText.setText(text.toString());
    }
}
