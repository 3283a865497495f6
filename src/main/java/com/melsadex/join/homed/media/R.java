package com.melsadex.join.homed.media;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131820553;
        public static final int AppTheme = 2131820555;
        public static final int ThemeDialogFullscreen = 2131820944;
    }

    public static final class string {
        public static final int app_name = 2131755059;
    }

    public static final class layout {
        public static final int activity_main = 2131492913;
        public static final int dialog_error = 2131493010;
        public static final int video_control = 2131493431;
        public static final int video_viewer = 2131493435;
    }

    public static final class id {
        public static final int control_buffering = 2131296543;
        public static final int control_duration = 2131296545;
        public static final int control_ffwd = 2131296546;
        public static final int control_pause = 2131296548;
        public static final int control_rew = 2131296550;
        public static final int control_seek = 2131296551;
        public static final int control_time = 2131296552;
        public static final int info = 2131296878;
        public static final int message = 2131297051;
        public static final int ok = 2131297171;
        public static final int video_controller = 2131297749;
        public static final int video_cut = 2131297750;
        public static final int video_title = 2131297768;
        public static final int video_view_video = 2131297769;
    }

    public static final class drawable {
        public static final int cut = 2131230991;
        public static final int ic_launcher = 2131231123;
        public static final int ic_pause = 2131231152;
        public static final int ic_play = 2131231154;
        public static final int ic_seek_thumb = 2131231181;
        public static final int progress_video = 2131231377;
        public static final int sl_button_bg = 2131231450;
    }
}
