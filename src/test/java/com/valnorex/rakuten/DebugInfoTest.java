/*
 * Opens the debug info screen from the support web tab's debug button, then checks its system info
 * text and both of its purchase buttons. The static DebugInfo.isSubmit switch turns the debug info
 * on for the test and is set back to false after every test, because a static value outlives the
 * test that changed it.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorex.rakuten.utils.DebugInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the debug screen from a web tab's debug button, its values and its purchase buttons. */
@RunWith(RobolectricTestRunner.class)
public class DebugInfoTest {
    @After
    public void releaseBuild() {
        DebugInfo.isSubmit = false;
    }

    @Test
    public void debugButtonOpensTheScreenWhoseButtonsOpenThePurchase() throws Exception {
        DebugInfo.isSubmit = true;   // a build that shows the debug info
        Activity_Main main = MainScreen.start();
        // The click on main_menu1 followed by settle must leave the SHOW_SUPPORT page with a built
        // view, since getView() is used on it right away.
        main.findViewById(R.id.main_menu1).performClick();
        MainScreen.settle();
        ((com.valnorex.rakuten.fragment.Fragment_WebView) ((Activity_Main.Adapter_Pager) main.main_pager.getAdapter())
                .getItem(Activity_Main.SHOW_SUPPORT)).getView().findViewById(R.id.btn_debug_info).performClick();
        Activity_Debug_Info debug = MainScreen.follow(main, Activity_Debug_Info.class).get();

        debug.findViewById(R.id.btnSystemInfo).performClick();
        String log = ((TextView) debug.findViewById(R.id.tvDebugInfo)).getText().toString();
        // The system info text must show the test account's user id and name.
        assertTrue(log, log.contains("1001"));
        assertTrue(log, log.contains("Taro"));

        ((EditText) debug.findViewById(R.id.text_purchase_id)).setText("point_500");
        // Clicking with a product id typed in must start Activity_Purchase from the debug screen.
        debug.findViewById(R.id.bt_purchase).performClick();
        Intent purchase = shadowOf(debug).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), purchase.getComponent().getClassName());

        // The retry button must also start Activity_Purchase; it is read as the next started
        // intent after the one above was taken.
        debug.findViewById(R.id.bt_retry_purchase).performClick();
        assertEquals(Activity_Purchase.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }
}
