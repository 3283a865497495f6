/*
 * A bottom popup for writing a news comment or a reply. It checks the input as it is typed and
 * posts it to the slave server's score/comment endpoint. The constructor builds the view, wires
 * both the send button and the Enter key to submitComment, restores any unsent draft and opens the
 * keyboard after a delay. draftText is static, so a draft outlives a single popup and is cleared
 * only by a successful post. A TextWatcher recolors the send button. When the text contains a
 * listed symbol, an invalid character or more than 200 characters after trimming, it shows a toast
 * and tells clearHandler to drop the last character.
 */
package com.melsadex.join.homed.mobile.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow {
    /**
     * Shared by all instances. beforeTextChanged and afterTextChanged keep it equal to the current
     * text, and clearHandler trims its last character.
     */
    private static String draftText;
    private String newsId;
    private String content;
    /**
     * Id of the comment being replied to. When it is empty, the comment is top-level: the reply
     * hint is not set and no commentid is sent.
     */
    private String replyId;
    private CommentListener listener;
    private EditText inputView;
    private FragmentActivity activity;
    private TextView sendView;
    /**
     * Used only to open the soft keyboard 200 ms after construction.
     */
    private Handler keyboardHandler;
    private Handler  clearHandler;
    @SuppressWarnings("deprecation")
    public CommentPopupWindow(final FragmentActivity activity, final String newsId, final String replyId , String replyName , CommentListener listener) {
        super(activity);
        this.activity = activity;
        this.newsId = newsId;
        this.replyId = replyId ;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popwindow_write_comment, null);
        inputView = view.findViewById(R.id.input);
        if(!TextUtils.isEmpty(replyId)){
            inputView.setHint("回复"+replyName+"：");
        }
        sendView = view.findViewById(R.id.send);
        // This same drawable object is recolored and set again when a restored draft marks the
        // button active.
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(activity.getResources().getColor(R.color.app_line_color));
        sendView.setBackgroundDrawable(drawable);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button posts without checking login state; only the Enter key path
                // checks it.
                content = inputView.getText().toString().trim();
                submitComment(newsId,content,replyId);
            }
        });

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText inside can take input. With SOFT_INPUT_ADJUST_RESIZE, the
        // window resizes when the keyboard opens.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if( keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // A login state below 0 shows a login prompt dialog instead of posting.
                        if(AppConfig.loginState >= 0){
                            content = inputView.getText().toString().trim();
                            submitComment(newsId,content,replyId);
                        }else{
                            MessageDialog.newInstance(105 , "登录才能评论，请先登录!").show(activity.getSupportFragmentManager(),"tipDialog");
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter as well.
                return false;
            }
        });
        // Restores text left by an earlier popup, puts the cursor at its end and colors the send
        // button as active.
        if(!TextUtils.isEmpty(draftText)) {
            inputView.setText(draftText);
            inputView.setSelection(draftText.length());
            drawable.setColor(activity.getResources().getColor(AppConfig.themeColorRes));
            sendView.setBackgroundDrawable(drawable);
        }


        // drops the last typed character when the input was rejected
        clearHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    // By the time this message is handled, draftText holds the rejected text
                    // (afterTextChanged has already stored it), so its last character is dropped,
                    // e.g. "好%" becomes "好". The change is posted through the handler so setText
                    // runs after the current text-change callbacks finish, not from inside them.
                    // Repeats are dropped first: a text that setText leaves still rejected queues
                    // the next rollback, until the text passes.
                    clearHandler.removeMessages(1);
                    final String s = draftText.substring(0, draftText.length() - 1);
                    inputView.setText(s);
                    inputView.setSelection(s.length());
                }
            }
        };

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The button is theme-colored while any text is present and line-colored when the
                // text is empty.
                if (s.length()>0) {
                    final GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(10);
                    drawable.setColor(activity.getResources().getColor(AppConfig.themeColorRes));
                    sendView.setBackgroundDrawable(drawable);
                }else{
                    final GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(10);
                    drawable.setColor(activity.getResources().getColor(R.color.app_line_color));
                    sendView.setBackgroundDrawable(drawable);
                }

                // Both checks look at the whole text, so any listed symbol or emoji anywhere
                // triggers rollbacks of the last character until none is left.
                if(containsSpecialChars(s.toString()) || containsInvalidChars(s.toString())){
                    showToast("评论不支持特殊字符或表情的提示语");
                    clearHandler.sendEmptyMessage(1);
                }
                Html.fromHtml("评论不能超过<font color='#FF0000'>200</font>字");
                // Counts UTF-16 chars of the trimmed text, so 201 characters trigger a rollback
                // while surrounding spaces do not count.
                if(s.toString().trim().length()> 200){
                    showToast("评论超过200字");
                    clearHandler.sendEmptyMessage(1);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                draftText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                draftText = s.toString();
            }
        });

        keyboardHandler = new Handler();
        keyboardHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 200);//200毫秒后打开输入法
    }

    /**
     * Checks connectivity first, then empty content, and only then builds the JSON body. The body
     * holds the access token, news id, comment text, source "3", and commentid when this is a
     * reply.
     */
    void submitComment(String newsId , String content , String replyId){
        if(!isNetworkAvailable(activity)){
            showToast("网络未连接，发表失败");
            return;
        }

        if(TextUtils.isEmpty(content)){
            showToast("评论内容不能为空");
            return;
        }
        String url = AppConfig.slaveServerUrl+"score/comment";

        JSONObject data= new JSONObject();
        HttpRequester requester = new HttpRequester();
        StringEntity entity = null;
        try {
            data.put("accesstoken", AppConfig.accessToken);
            data.put("id", newsId);
            data.put("comment", content);
            data.put("commentsource", "3");
            if(!TextUtils.isEmpty(replyId)){
                data.put("commentid",replyId);
            }
            entity = new StringEntity(data.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requester.post(activity, url, entity, "text/html",new HttpResponseListener() {
            @Override
            public void onResponse(String s) {
                // A null response counts as a server access failure. A body that is not JSON or
                // has no ret, or a nonzero ret, counts as a backend error.
                if (s!= null){
                    try {
                        Log.d("CommentPopupWindow",s);
                        JSONObject jsonObject = new JSONObject(s);
                        if(jsonObject.getInt("ret") == 0){
                            // The success steps run only when a listener was supplied. They notify
                            // it, show a pending-review notice, clear the shared draft and close
                            // the popup.
                            if(listener!= null){
                                listener.onCommentPosted();
                                MessageDialog.newInstance(105 , "评论成功，等待审核").show(activity.getSupportFragmentManager() , "tipDialog");
                                // Clearing the shared draft stops the next popup from restoring
                                // text that has already been posted.
                                draftText ="";
                                dismiss();
                            }
                        }else{
                            showToast("后台返回出错，发表失败");
                        }
                    } catch (JSONException e) {
                        showToast("后台返回出错，发表失败");
                    }
                }else{
                    showToast("服务器访问出错，发表失败");
                }
                super.onResponse(s);
            }
        });
    }
    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, logging each
     * entry's state and type along the way. No connectivity manager, or no connected entry, gives
     * false.
     */
    public boolean isNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null){
            return false;
        }else{
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null){
                for (int i = 0; i < info.length; i++){
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private void showToast(String s) {
        Toast toast = Toast.makeText(activity, s, 2000);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
    /**
     * Matches if any one of the listed ASCII or full-width punctuation characters appears anywhere
     * in the string, e.g. "hi#" matches but "hi!" does not.
     */
    private  boolean containsSpecialChars(String str){
        String regEx="[`~@#$%^&*()+=|{}':;'\\[\\]<>/~@#￥%……&*（）——+|{}【】‘；”“’]";
        Pattern p = Pattern.compile(regEx);
        Matcher m =p.matcher(str);
        if(m.find()){
            return true;
        }else{
            return false;
        }

    }
    /**
     * Flags the text when any single UTF-16 char falls outside the allowed ranges. Emoji are
     * stored as surrogate pairs (0xD800–0xDFFF), which fit no allowed range, so any emoji makes
     * this return true.
     */
    public static boolean containsInvalidChars(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (!isValidXmlChar(ch)){
                return true;
            }
        }
        return false;
    }
    /**
     * Tests one char against the allowed ranges, e.g. 'A' (0x41) and a tab pass, while 0x1F fails.
     */
    private static boolean isValidXmlChar(char ch) {
        return ch == 0x0
                || ch == 0x9
                || ch == 0xA
                || ch == 0xD
                || (ch >= 0x20 && ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD)
                || (ch >= 0x10000 && ch <= 0x10FFFF);
    }
    /**
     * Called when the server answers with ret 0, before the popup dismisses itself.
     */
    public interface CommentListener{
        void onCommentPosted();
    }
}
