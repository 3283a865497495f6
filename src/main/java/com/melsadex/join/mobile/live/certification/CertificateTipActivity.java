/*
 * Shows a real-name certification tip screen. Its single button is tinted with the app theme
 * colour and opens the service agreement screen, closing this one.
 */
package com.melsadex.join.mobile.live.certification;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

public class CertificateTipActivity extends BaseActivity{

    NormalToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifiacte_tip);
        toolBar =(NormalToolBar)findViewById(R.id.toolbar);
        toolBar.setTitleText("实名认证");
        toolBar.setBackText(getResources().getString(R.string.back_text));

        TextView textView =(TextView) findViewById(R.id.tv_sumbit);
        // setBackground exists only from API 16 (Jelly Bean), so older devices keep the layout's
        // own background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The cast requires the layout to give this view a GradientDrawable background; any
            // other type throws ClassCastException here.
            GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
            gradientDrawable.setColor(getResources().getColor(AppConfig.themeColorRes));
            textView.setBackground(gradientDrawable);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAgreeService();
            }
        });

    }

    private void goToAgreeService() {
        Intent intent = new Intent(this, AnchorAgreeServiceActivity.class);
        startActivity(intent);
        // Finishing means Back from the agreement screen skips this tip.
        finish();
    }

}
