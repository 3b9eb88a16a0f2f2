/*
 * Opens the help screen from MainActivity's right drawer through RightDrawerSupport and checks its
 * title and content against the string resources. It then saves a screenshot and closes the opened
 * screens before closing the DashcamSession.
 */
package com.pelberix.wifi;

import com.pelberix.wifi.ui.activity.HelpActivity;
import com.pelberix.wifi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.pelberix.wifi.RightDrawerSupport.text;
import static org.junit.Assert.assertEquals;

/** Help (right drawer): the help page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpScreenTest {

    @Test
    public void helpPageOpensFromTheDrawer() throws Exception {
        MainActivity main = DashcamSession.startApp();
        HelpActivity h = RightDrawerSupport.open(main, R.id.rl_help, HelpActivity.class).get();
        assertEquals(h.getString(R.string.nd_help_title), text(h, R.id.nd_title_text));
        assertEquals(h.getString(R.string.nd_help_content), text(h, R.id.help_tv_content));
        DashcamSession.screenshot(h, "help");
        RightDrawerSupport.closeScreens();
        DashcamSession.close();
    }
}
