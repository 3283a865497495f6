package com.melsadex.join.homed.mobile.search;

import android.view.KeyEvent;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Search: a typed word, then Enter, lists the programmes whose names hold it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aWordFindsTheProgrammesNamedWithIt() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        SearchActivity_2 search = Robolectric.buildActivity(SearchActivity_2.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.text_input);
        input.setText("大江");
        // the suggestions come as the word is typed; Enter then asks for the results
        Screens.runUntil(() -> Screens.texts(search.findViewById(R.id.search_listview)).contains("大江大河"));
        // a key press: down, then up (a second result page would be dropped and crash on its answer)
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.runUntil(() -> Screens.texts(search.findViewById(R.id.my_frame_holder)).contains("大江大河"));
        assertFalse(Screens.texts(search.findViewById(R.id.my_frame_holder)).contains("长城"));
    }
}
