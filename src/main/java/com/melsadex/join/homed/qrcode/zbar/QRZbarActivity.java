package com.melsadex.join.homed.qrcode.zbar;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.account.AddAccountFragment;

import org.json.JSONObject;

/**
 * Scans a family QR code (EnterCodeFragment's {homeid, accesstoken, devicetype}) to join that
 * home. The finder frame is drawn over the camera preview; a decoded text is handled by
 * {@link #onQrcodeDecoded(String)}: the "processing" page, then the form that adds this phone's
 * account to the home. The camera and the ZBar decoder are devices this build has none of, so
 * nothing is decoded until a code is handed in.
 */
public class QRZbarActivity extends BaseActivity {
    static final int HOLDER_ID = 0x7f0a7001;
    FinderView finderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(HOLDER_ID);
        finderView = new FinderView(this);
        frame.addView(finderView);
        setContentView(frame);
    }

    public void onQrcodeDecoded(String text) {
        HandleQrcodeFragment processing = new HandleQrcodeFragment();
        getSupportFragmentManager().beginTransaction().replace(HOLDER_ID, processing).commitNow();
        try {
            JSONObject code = new JSONObject(text);
            String token = code.getString("accesstoken");
            int homeId = code.getInt("homeid");
            finderView.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(HOLDER_ID, AddAccountFragment.newInstance(token, homeId)).commitNow();
        } catch (Exception e) {
            Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            getSupportFragmentManager().beginTransaction().remove(processing).commitNow();
        } finally {
            // the processing page's spinner repeats without end: it stops as the page goes
            processing.loadingView.clearAnimation();
        }
    }
}
