/*
 * Shows the anchor service agreement from a bundled HTML asset in a WebView, and lets the user go
 * on to certification only after ticking an agreement box. The tick box and submit button stay
 * hidden until the page has finished loading. The box's tag flips between "0" and "1" and sets the
 * submit button's enabled state and background. Tapping submit opens CertificationActivity and
 * closes this screen.
 */
package com.melsadex.join.mobile.live.certification;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.live.BaseActivity;
import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.widget.NormalToolBar;

public class AnchorAgreeServiceActivity extends BaseActivity{

    NormalToolBar toolBar;
    ImageView readImage;
    TextView agreeText;
    Button submitButton;
    GradientDrawable enabledBackground;
    GradientDrawable disabledBackground;

    private void updateSubmitState(boolean enabled) {
        submitButton.setEnabled(enabled);
        if (enabled) {submitButton.setBackground(enabledBackground);}
        else
        {submitButton.setBackground(disabledBackground);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_anchor_agree_service);

        toolBar =(NormalToolBar)findViewById(R.id.toolbar);
        toolBar.setBackText(getResources().getString(R.string.back_text));
        toolBar.setTitleText(LiveConstants.cityName+"主播服务协议");
        readImage =(ImageView)findViewById(R.id.image_read_service);
        // The tag is the only record of whether the box is ticked: "0" for unticked, "1" for
        // ticked. The toggle listener reads it and flips it.
        readImage.setTag("0");
        agreeText =(TextView)findViewById(R.id.tv_agree_service);
        agreeText.setText(Html.fromHtml("我同意<font color='"+getResources().getColor(AppConfig.themeColorRes)+"'>使用协议</font>"));

        submitButton =(Button) findViewById(R.id.btn_sumbit);
        // mutate gives each copy its own state, so colouring the disabled copy grey leaves the
        // enabled copy and other users of the shape untouched.
        disabledBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_textview_radius_5).mutate();
        disabledBackground.setColor(getResources().getColor(R.color.color_eee));
        enabledBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_textview_radius_5).mutate();
        enabledBackground.setColor(getResources().getColor(AppConfig.themeColorRes));
        // Starts disabled to match the unticked tag set above.
        updateSubmitState(false);
        // Hidden until onPageFinished, so the user cannot agree before the agreement text has
        // loaded.
        findViewById(R.id.wrap_image_view).setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        readImage.setOnClickListener(readToggleListener);
        // The icon and its label share one listener, so a tap on either toggles the same state.
        agreeText.setOnClickListener(readToggleListener);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second quick tap cannot start another certification screen
                // before finish() runs.
                submitButton.setEnabled(false);
                goToCertification();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);//显示放大缩小
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // onPageFinished may fire more than once; setting VISIBLE again has no further
                // effect.
                findViewById(R.id.wrap_image_view).setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl("file:///android_asset/bo_service.html");
    }
    View.OnClickListener readToggleListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(readImage.getTag().equals("0")){
                readImage.setImageResource(R.drawable.icon_live_select);
                readImage.setTag("1");
                updateSubmitState(true);
            }
            else
            {
                readImage.setImageResource(R.drawable.icon_live_unselect);
                readImage.setTag("0");
                updateSubmitState(false);
            }
        }
    };

    private void goToCertification() {
        Intent intent = new Intent(this, CertificationActivity.class);
        startActivity(intent);
        // Finishing removes the agreement screen, so Back from certification does not return here.
        finish();
    }

}
