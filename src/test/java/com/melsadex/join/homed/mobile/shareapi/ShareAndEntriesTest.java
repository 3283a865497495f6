/*
 * Checks the share strategies and the entry screens without the QQ, WeChat or Weibo apps present.
 * The WeChat and Weibo strategies get a dynamic proxy for their SDK interface that keeps the
 * request they send, so the test reads the built request instead of the SDK handling it. QQ gets a
 * real Tencent instance, and its failure toast is read. The entry screens are built with the
 * intents those apps return, and their views, toasts and finishing state are checked. The
 * pay-result test logs in through Session first.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.yangquan.wxapi.WXEntryActivity;
import com.melsadex.join.homed.mobile.yangquan.wxapi.WXPayEntryActivity;
import com.melsadex.join.homed.share.ShareContent;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The QQ, WeChat and Weibo share strategies, and the screens the WeChat and Weibo apps return to. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndEntriesTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the server answers the screens' requests.
        StandInServer.startOnLoopback();
    }

    /** An SDK object that hands the first argument of the named call to the reference. */
    @SuppressWarnings("unchecked")
    private static <T> T capturing(Class<T> api, String call, int argument, AtomicReference<Object> sent) {
        // The proxy implements only the given interface. Each call returns false when its method
        // returns boolean and null otherwise. A method with any other primitive return type would
        // therefore throw when the null is unboxed.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            // Only the named method records. If it is called more than once, the last argument it
            // received is kept.
            if (method.getName().equals(call)) {
                // argument is an index into the call's arguments: 0 takes sendReq's request, and 1
                // takes sendRequest's second argument.
                sent.set(args[argument]);
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static ShareContent programme() {
        // These values feed the checks below: 7001 is the videoid in each share URL, and the Weibo
        // text puts 星际旅行 in 《》 before 一部科幻片.
        return new ShareContent("一部科幻片", "7001", "星际旅行", "1.0", 2);
    }

    @Test
    public void theWeChatAndWeiboSharesLinkToTheProgrammesSharePage() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Object> wx = new AtomicReference<>();
        WeChatShare weChat = new WeChatShare();
        weChat.setApi(capturing(IWXAPI.class, "sendReq", 0, wx));
        // true selects the timeline scene, which is checked against WXSceneTimeline below.
        weChat.shareToWx(true, programme());
        SendMessageToWX.Req req = (SendMessageToWX.Req) wx.get();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // Only the prefix up to userid= is fixed; the user id after it is not asserted.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(AppConfig.shareUrl + "?videoid=7001&userid="));

        AtomicReference<Object> weibo = new AtomicReference<>();
        WeiboShare weiboShare = new WeiboShare();
        weiboShare.setContext(activity);
        // Weibo's request is the second argument of sendRequest, hence index 1.
        weiboShare.setApi(capturing(IWeiboShareAPI.class, "sendRequest", 1, weibo));
        weiboShare.shareToWeibo(activity, programme());
        SendMultiMessageToWeiboRequest request = (SendMultiMessageToWeiboRequest) weibo.get();
        // The title in 《》, then the description, then an ellipsis.
        assertEquals("《星际旅行》一部科幻片…", request.multiMessage.textObject.text);
        assertTrue(((WebpageObject) request.multiMessage.mediaObject).actionUrl.startsWith(AppConfig.shareUrl + "?videoid=7001"));
    }

    @Test
    public void aQqShareWithoutTheQqAppTellsTheUserItFailed() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QQShare qq = new QQShare();
        qq.setContext(activity);
        // A real SDK instance with no QQ app behind it, so the share ends in the 分享失败 toast.
        qq.setTencentApi(Tencent.createInstance(AppConfig.qqAppId, activity));
        qq.shareToQQ(activity, programme());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayersSharePickerSharesThroughTheAppsShareManagers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PortalShareDialog picker = PortalShareDialog.newInstance("一部科幻片", "", "7001", "星际旅行", "", 21);
        // executePendingTransactions below makes the picker's view exist before the click.
        picker.show(activity.getSupportFragmentManager(), "PortalShareDialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        // The QQ button goes through the app's share managers, so it ends in the same 分享失败 toast
        // as the direct QQ test.
        picker.getView().findViewById(R.id.share_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePayResultShowsThePaidOrder() throws Exception {
        // The result screen's order lookup runs under this session; the test stops here if login
        // does not return 3.
        assertEquals(3, Session.login("alice", "alice123"));
        // The screen reads order id 880001 from this JSON extra. Its views fill later, so the name
        // is awaited before the price and pay type are read.
        Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("pay_result",
                "{\"package_id\":\"p1\",\"result\":1,\"order_id\":\"880001\"}")).setup().get();
        TextView name = result.findViewById(R.id.order_name);
        MainLooper.runUntil(() -> name.getText().length() > 0);
        assertEquals("影视VIP月卡", name.getText().toString());
        assertEquals("￥15.0", ((TextView) result.findViewById(R.id.order_price)).getText().toString());
        assertEquals("微信支付", ((TextView) result.findViewById(R.id.pay_type)).getText().toString());
    }

    @Test
    public void aRefusedWeChatLoginEndsTheLoginScreenAndAShareResultIsToasted() {
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp refused = new SendAuth.Resp();
        // For a response with error code -4, the screen shows wx_login_failed and then finishes.
        refused.errCode = -4;
        login.onResp(refused);
        assertEquals(login.getString(R.string.wx_login_failed),
                ((TextView) login.findViewById(R.id.show_result)).getText().toString());
        assertTrue(login.isFinishing());

        // opened with a share result, as the Weibo app opens it
        WBEntryActivity weibo = Robolectric.buildActivity(WBEntryActivity.class,
                new Intent().putExtra(WeiboShareSDK.RESPONSE_ERROR_CODE, 1)).setup().get();
        // The Weibo response extra carries error code 1; it yields the 分享取消 toast, and the screen
        // finishes at once.
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
    }
}
