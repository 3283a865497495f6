package com.melsadex.join.homed.mobile.widget.MP3player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text into lines sorted by time. A line may carry several stamps ("[00:12.30][01:40.00]text"
 * gives two lines); a stamp is [mm:ss], [mm:ss.xx] or [mm:ss:xx] (the fraction in tenths, hundredths or
 * thousandths by its digits). Lines without a stamp ([ti:...] and other tags, plain text) are left out.
 */
public class LyricParser {
    private static final Pattern STAMP = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public List<LyricLine> parse(String lrcText) {
        List<LyricLine> lines = new ArrayList<>();
        if (lrcText == null) {
            return lines;
        }
        for (String row : lrcText.split("\r?\n|\r")) {
            Matcher m = STAMP.matcher(row);
            List<Long> times = new ArrayList<>();
            int textStart = 0;
            while (m.find() && m.start() == textStart) {
                long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
                String fraction = m.group(3);
                if (fraction != null) {
                    ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                times.add(ms);
                textStart = m.end();
            }
            String text = row.substring(textStart).trim();
            for (Long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine a, LyricLine b) {
                return a.time < b.time ? -1 : a.time == b.time ? 0 : 1;
            }
        });
        return lines;
    }
}
