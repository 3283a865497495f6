/*
 * Checks that a login saved through PreferenceStore and committed is what
 * AppConfig.loadSavedConfig loads into its static fields. The user_id string "50001" comes back as
 * the long 50001, and the stored identity 1 becomes loginState 1. After clearLogin and a commit, a
 * second load leaves the token empty and reports logged out.
 */
package com.melsadex.join.homed;

import android.content.Context;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void aSavedLoginIsWhatTheNextStartLoads() {
        Context context = RuntimeEnvironment.getApplication();
        // Built from JSON the way a server login answer would be parsed, so the field names match
        // Logininfo's.
        Logininfo info = new Gson().fromJson("{\"ret\":0,\"access_token\":\"tok\",\"user_id\":\"50001\","
                + "\"user_name\":\"alice\",\"home_id\":7,\"device_id\":99,\"is_super_user\":1}", Logininfo.class);
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.saveLoginInfo(info);
        store.putInt("identity", 1);
        // Committed before loadSavedConfig, so the load reads what was just stored.
        store.commit();

        AppConfig.loadSavedConfig(context, false);
        assertEquals("tok", AppConfig.accessToken);
        assertEquals(50001L, AppConfig.userId);
        assertEquals(7, AppConfig.homeId);
        assertEquals(99L, AppConfig.deviceId);
        assertEquals("alice", AppConfig.username);
        assertEquals(1, AppConfig.loginState);
        assertTrue(AppConfig.isLoggedIn());

        store.clearLogin();
        store.commit();
        // Loads again into the same static fields, showing the cleared login overwrites the
        // earlier values.
        AppConfig.loadSavedConfig(context, false);
        assertEquals("", AppConfig.accessToken);
        assertFalse(AppConfig.isLoggedIn());
    }
}
