/*
 * Activity base that picks a page-indicator style from the current theme number after the usual
 * base setup, using styles 1 through 13 for themes 1 through 13 and the default style for any
 * other value, including 0 or negative numbers.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;

import com.melsadex.join.homed.AppConfig;

public class BasePageIndicatorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after BaseActivity.onCreate has already called ThemeHelper.applyTheme, so the
        // style chosen here is the last theme set; subclasses need to call setContentView after
        // this super call for it to apply to their views.
        switch (AppConfig.currentTheme) {
        case 1:
            setTheme(R.style.Theme_PageIndicatorDefaults1);
            break;
        case 2:
            setTheme(R.style.Theme_PageIndicatorDefaults2);
            break;
        case 3:
            setTheme(R.style.Theme_PageIndicatorDefaults3);
            break;
        case 4:
            setTheme(R.style.Theme_PageIndicatorDefaults4);
            break;
        case 5:
            setTheme(R.style.Theme_PageIndicatorDefaults5);
            break;
        case 6:
            setTheme(R.style.Theme_PageIndicatorDefaults6);
            break;
        case 7:
            setTheme(R.style.Theme_PageIndicatorDefaults7);
            break;
        case 8:
            setTheme(R.style.Theme_PageIndicatorDefaults8);
            break;
        case 9:
            setTheme(R.style.Theme_PageIndicatorDefaults9);
            break;
        case 10:
            setTheme(R.style.Theme_PageIndicatorDefaults10);
            break;
        case 11:
            setTheme(R.style.Theme_PageIndicatorDefaults11);
            break;
        case 12:
            setTheme(R.style.Theme_PageIndicatorDefaults12);
            break;
        case 13:
            setTheme(R.style.Theme_PageIndicatorDefaults13);
            break;
        default:
            setTheme(R.style.Theme_PageIndicatorDefaults);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
