/*
 * Turns a JSON string delivered by JSONApiHelper into a T with Gson and passes it to onSuccess, or
 * reduces any failure to a numeric code and message for onError. The three-argument onResponse is
 * the entry point. Empty text goes straight to handleError. Otherwise parse picks the target type,
 * and a parsed BaseResponse is accepted only when its ret is 0. Exceptions raised while parsing or
 * inside onSuccess are caught and routed through handleError, so a failing success handler also
 * ends in onError.
 */
package com.melsadex.join.homed.listener.api;

import android.net.ParseException;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.HttpCodeException;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.protocol.chunk.LogChunks;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public abstract class ApiCallback<T> implements JSONApiHelper.AbsStringCallback {
    /**
     * Gson target when set; responseType, if set, takes precedence over it.
     */
    private Class<T> responseClass;
    private Type responseType;

    public ApiCallback() {
    }

    public ApiCallback(Class<T> clazz) {
        // 如果配置了专门的class
        responseClass = clazz;
    }

    @Override
    public void onResponse(String response, boolean cache, Throwable exception) {
        // Null or empty text reports the accompanying exception; if that is null too, handleError
        // falls through to code -10004.
        if (TextUtils.isEmpty(response)) {
            handleError(exception);
        } else {
            //成功
            try {
                T data = parse(response);
                // Gson yields null for a body such as the JSON literal null. The plain Throwable
                // raised here is not a parse exception, so it maps to -10004 rather than -10003.
                if (data == null) {
                    log("data is null");
                    handleError(new Throwable("数据解析异常"));
                    return;
                }

                if (data instanceof BaseResponse) {
                    log("is BaseResponse");
                    if (((BaseResponse) data).ret == 0){
                        log("return code is 0");
                        onSuccess(data);
                    } else {
                        log("api return code error");
                        // A non-zero ret becomes the onError code itself, e.g. ret 2 gives
                        // onError(e, 2, ...).
                        handleError(new ApiException(((BaseResponse) data).ret, ((BaseResponse) data).ret_msg));
                    }
                } else {
                    log("is not BaseResponse");
                    onSuccess(data);
                }
            } catch (Exception e) {
                // Also catches exceptions thrown by onSuccess, since that call sits inside the
                // try.
                handleError(e);
            }
        }
    }

    private T parse(String response) throws JsonSyntaxException {
        final Gson gson = new Gson();
        T data;
        // Type choice order is responseType, then responseClass, then the type argument of the
        // generic superclass. The fallback works when the runtime class directly extends
        // ApiCallback<Foo>, as an anonymous new ApiCallback<Foo>(){} does, giving Foo. Otherwise
        // the cast to ParameterizedType throws ClassCastException, which onResponse catches and
        // handleError reports as -10004.
        if (responseType != null) {
            data = gson.fromJson(response, responseType);
        } else if (responseClass != null) {
            data = gson.fromJson(response, responseClass);
        } else {
            // Api未配置好，则仍然解析
            data = gson.fromJson(response, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        }
        return data;
    }

    private void handleError(Throwable error) {
        if (LogChunks.loggingEnabled && error != null) {
            error.printStackTrace();
            log(error.getMessage());
        }
        int code;
        String msg;
        // Every HTTP status error gets -10005; the status only selects the message, and an
        // unlisted status such as 502 gets the generic network message.
        if (error instanceof HttpCodeException) {
            HttpCodeException httpError = (HttpCodeException) error;
            code = -10005;
            switch (httpError.code()) {
                case 401:
                    msg = "操作未授权";
                    break;
                case 403:
                    msg = "请求被拒绝";
                    break;
                case 404:
                    msg = "资源不存在";
                    break;
                case 408:
                    msg = "服务器执行超时";
                    break;
                case 500:
                    msg = "服务器内部错误";
                    break;
                case 503:
                    msg = "服务器不可用";
                    break;
                default:
                    msg = "网络错误";
                    break;
            }
        } else if (error instanceof JsonParseException
                || error instanceof JSONException
                || error instanceof ParseException
                || error instanceof MalformedJsonException
                ) {
            // Gson's JsonSyntaxException extends JsonParseException, so malformed bodies from
            // parse land here.
            code = -10003;
            msg = "数据解析异常";
        } else if (error instanceof ApiException) {
            // API failures keep the server's ret code instead of a fixed negative one.
            code = ((ApiException) error).getCode();
            msg = "数据返回异常";
        } else if (error instanceof ConnectException) {
            code = -10000;
            msg = "连接失败";
        } else if (error instanceof SSLException) {
            code = -10002;
            msg = "证书验证失败";
        } else if (error instanceof ConnectTimeoutException) {
            code = -10001;
            msg = "连接超时";
        } else if (error instanceof SocketTimeoutException) {
            code = -10001;
            msg = "连接超时";
        } else if (error instanceof UnknownHostException) {
            // Connect timeouts, socket timeouts and unknown hosts all share -10001 and differ only
            // in msg.
            code = -10001;
            msg = "主机地址未知";
        } else {
            code = -10004;
            msg = "未知错误";
        }
        onError(error, code, msg);
    }

    private void log(String msg) {
        LogChunks.logChunked("IPanelApiCallback", msg);
    }

    public abstract void onSuccess(T arg);

    /**
     * code is either one of the fixed negative values from handleError or a server ret; exception
     * may be null when empty text arrived without a cause.
     */
    public abstract void onError(Throwable exception, int code, String msg);

    /**
     * Results arrive only through the three-argument overload; this one ignores its input.
     */
    @Deprecated
    @Override
    public void onResponse(String response) {
    }

}
