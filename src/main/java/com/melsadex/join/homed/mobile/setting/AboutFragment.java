/*
 * Builds an about page through TextPages from the app name resource and the versionName that the
 * PackageManager reports for this app's own package.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

/** About the app: its name and the installed version. */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String name = getString(R.string.app_name);
        String version = "";
        // If the package lookup fails, the stack trace is printed and the version stays empty, so
        // the page shows the name and a bare version label.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return TextPages.page(getActivity(), "关于" + name, name + "\n版本 " + version);
    }
}
