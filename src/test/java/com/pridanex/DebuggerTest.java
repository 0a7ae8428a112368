/*
 * Drives DebuggerActivity through its buttons. Save writes the four fields to debug.cfg in the
 * files dir, one per line. A fresh screen shows the saved values again, delete removes the file,
 * and a second delete reports that there is nothing to clear. Close finishes the screen, and quit
 * ends the process, which is caught through KeysTest.trapExit.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.pridanex.base.R;
import com.pridanex.debugger.DebuggerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebuggerTest {

    /**
     * A security manager is JVM-wide, so the exit trap set in closeFinishesAndQuitLeavesTheApp is
     * removed here, or it would still be in force for later tests.
     */
    @After
    public void releaseExit() {
        System.setSecurityManager(null);
    }

    private static String text(DebuggerActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void savesShowsAndClearsTheSettings() throws Exception {
        Shell.launch();
        DebuggerActivity screen = Robolectric.setupActivity(DebuggerActivity.class);
        assertEquals("ws://192.168.", text(screen, R.id.debugUrlTxt));
        assertEquals("9527", text(screen, R.id.debugCmdPortTxt));
        ((EditText) screen.findViewById(R.id.debugUrlTxt)).setText("ws://127.0.0.1");
        ((EditText) screen.findViewById(R.id.debugFilePortTxt)).setText("7000");
        screen.findViewById(R.id.debug_save_btn).performClick();
        File cfg = new File(screen.getFilesDir(), "debug.cfg");
        // Only the URL and the file port were edited. The two middle lines are the untouched
        // defaults, and there is no trailing newline.
        assertEquals("ws://127.0.0.1\n9527\n9528\n7000", new String(Files.readAllBytes(cfg.toPath())));
        assertEquals("Write settings success,please restart app:", ShadowToast.getTextOfLatestToast());

        // A new activity instance reads the file back, so its fields hold the saved values, not
        // the defaults.
        DebuggerActivity again = Robolectric.setupActivity(DebuggerActivity.class);
        assertEquals("ws://127.0.0.1", text(again, R.id.debugUrlTxt));
        assertEquals("7000", text(again, R.id.debugFilePortTxt));
        again.findViewById(R.id.debug_delete_btn).performClick();
        assertFalse(cfg.exists());
        assertEquals("Clear settings success,please restart app:", ShadowToast.getTextOfLatestToast());
        // The file is already gone, so this second click takes the branch that finds no file.
        again.findViewById(R.id.debug_delete_btn).performClick();
        assertEquals("No file need be clear.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeFinishesAndQuitLeavesTheApp() {
        Shell.launch();
        DebuggerActivity screen = Robolectric.setupActivity(DebuggerActivity.class);
        screen.findViewById(R.id.debug_exit_settings_btn).performClick();
        assertTrue(screen.isFinishing());
        // The trap is set only after the close click, so only the quit button can trip it; the
        // exception message carries the exit status, 0 here.
        KeysTest.trapExit();
        try {
            Robolectric.setupActivity(DebuggerActivity.class).findViewById(R.id.debug_quit_btn).performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }
}
