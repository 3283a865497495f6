package com.melsadex.join.homed.application;

import android.app.Application;
import android.content.Context;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.connection.ConnectionManager;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.receiver.AccountAbnormalHandler;
import com.melsadex.join.homed.share.QqShareManager;
import com.melsadex.join.homed.share.QqShareStrategy;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.melsadex.join.homed.share.WeiboShareStrategy;
import com.melsadex.join.homed.share.WxShareManager;
import com.melsadex.join.homed.share.WxShareStrategy;
import com.vector.update_app.custom.UpdateHelper;

/**
 * The application object. At start it loads the configuration and the saved login state, sets
 * up routing, and lets AccountAbnormalHandler see every API response. It also holds the home
 * column tree (currentType) that the screens look columns up in.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;
    /** Opens the login screen (onContextReady); the same object as instance. */
    public static BaseApplication callback;

    /** Top-level home type; its children are the columns. */
    public TypeListObject.TypeChildren currentType;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        callback = this;
        AppConfig.init(this);
        registerRoutes();
        ARouter.init(this);
        JSONApiHelper.setResponseProxy(new AccountAbnormalHandler(this));
        UpdateHelper.setUpdateParams(AppConfig.updateCheckUrl, "");
    }

    /**
     * Hands ARouter the route classes its processor generated (this app's, and its own services' in
     * arouter-api), as its Gradle plugin does: without the plugin it looks for them in the APK's dex
     * files, which a JVM host such as Robolectric does not have. Runs before init, which then opens
     * the interceptor service by its route.
     */
    private static void registerRoutes() {
        try {
            java.lang.reflect.Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : new String[]{"app", "arouterapi"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$" + module);
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$" + module);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the login screen from the given context (the "立即登录" buttons).
     */
    public void onContextReady(Context context) {
        ARouter.getInstance().build("/activity/login").navigation(context);
    }

    /**
     * Start-up work is done: the push link is opened unless it is open already, and the share
     * managers get the app's share strategies (each manager keeps the first it is given).
     */
    public void onReady() {
        ConnectionManager.getInstance(this).reconnect();
        Object wx = newShareStrategy("WeChatShare");
        if (wx instanceof WxShareStrategy) {
            WxShareManager.init(this, (WxShareStrategy) wx);
        }
        Object qq = newShareStrategy("QQShare");
        if (qq instanceof QqShareStrategy) {
            QqShareManager.init(this, (QqShareStrategy) qq);
        }
        Object weibo = newShareStrategy("WeiboShare");
        if (weibo instanceof WeiboShareStrategy) {
            WeiboShareManager.init(this, (WeiboShareStrategy) weibo);
        }
    }

    /**
     * The app's share strategy of that name in homed.mobile.shareapi, or null while that package
     * is not part of the build. (Named, so that this class builds without the screens.)
     */
    private static Object newShareStrategy(String name) {
        try {
            return Class.forName("com.melsadex.join.homed.mobile.shareapi." + name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The column of the home type whose label position is the given one, or null.
     */
    public static TypeListObject.TypeChildren getTypeByLabelPosition(int labelPosition) {
        TypeListObject.TypeChildren root = instance == null ? null : instance.currentType;
        if (root == null || root.getChildren() == null) {
            return null;
        }
        for (TypeListObject.TypeChildren child : root.getChildren()) {
            if (child.getLabelPosition() == labelPosition) {
                return child;
            }
        }
        return null;
    }

    /**
     * The column of the home type with this id, or null.
     */
    public static TypeListObject.TypeChildren getTypeById(int id) {
        TypeListObject.TypeChildren root = instance == null ? null : instance.currentType;
        if (root == null || root.getChildren() == null) {
            return null;
        }
        for (TypeListObject.TypeChildren child : root.getChildren()) {
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    /**
     * The type with this id at any depth below the home type, or null.
     */
    public static TypeListObject.TypeChildren getTypeByIdDeep(int id) {
        TypeListObject.TypeChildren root = instance == null ? null : instance.currentType;
        return root == null ? null : findById(root.getChildren(), id);
    }

    private static TypeListObject.TypeChildren findById(java.util.List<TypeListObject.TypeChildren> types, int id) {
        if (types == null) {
            return null;
        }
        for (TypeListObject.TypeChildren type : types) {
            if (type.getId() == id) {
                return type;
            }
            TypeListObject.TypeChildren found = findById(type.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
