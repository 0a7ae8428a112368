/*
 * Shows a settings screen for a debugger connection made of a URL and three port values, stored as
 * lines of a debug.cfg file in the app's files directory. onCreate reads that file through
 * getStringFromFile, splits it into lines and falls back to the field defaults for each missing or
 * empty line, then fills the four text boxes. The save button writes the box values back as
 * newline-separated lines in the same order: URL, command port, log port, file port. Reading and
 * writing both depend on that order. The delete button removes the file, the quit button ends the
 * app, and the exit button closes only this screen.
 */
package com.pridanex.debugger;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pridanex.AppHelper;
import com.pridanex.base.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebuggerActivity extends AppCompatActivity {

    /**
     * Defaults used when the config file is absent or a line is empty; onCreate replaces each one
     * with the file's value when there is one.
     */
    protected String debugUrl = "ws://192.168.";
    /**
     * Ports are kept as strings because they are only shown in and saved from text boxes, never
     * parsed.
     */
    protected String cmdPort = "9527";
    protected String logPort = "9528";
    protected String filePort = "9529";

    public static final String LOG_FLAG = "DebuggerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugger);
        final EditText urlTxt = findViewById(R.id.debugUrlTxt);
        final EditText cmdTxt = findViewById(R.id.debugCmdPortTxt);
        final EditText logTxt = findViewById(R.id.debugLogPortTxt);
        final EditText fileTxt = findViewById(R.id.debugFilePortTxt);
        Button saveBtn = findViewById(R.id.debug_save_btn);
        Button delBtn = findViewById(R.id.debug_delete_btn);
        Button quitBtn = findViewById(R.id.debug_quit_btn);
        Button exitBtn = findViewById(R.id.debug_exit_settings_btn);

        //read settings:
        final String  configPath = getFilesDir()+"/debug.cfg";
        // Starts empty so that a failed read still leaves a string to split. getStringFromFile
        // already catches its own errors and returns whatever it read.
        String cfg = "";
        try {
            cfg = getStringFromFile(configPath);
        } catch (Exception e) {
        }
        // split never yields an empty array here, so settings[0] always exists. Trailing empty
        // lines are dropped: a file holding "url\n\n\n" gives length 1 and keeps all three default
        // ports.
        String[] settings = cfg.split("\n");
        debugUrl = (settings[0] != null && !settings[0].equals("")) ? settings[0]:debugUrl;
        cmdPort = (settings.length>=2 && settings[1] != null && !settings[1].equals(""))? settings[1]:cmdPort;
        logPort = (settings.length>=3 && settings[2] != null && !settings[2].equals("") )? settings[2]:logPort;
        filePort = (settings.length>=4 && settings[3] != null && !settings[3].equals("")) ? settings[3]:filePort;
        urlTxt.setText(debugUrl);
        cmdTxt.setText(cmdPort);
        logTxt.setText(logPort);
        fileTxt.setText(filePort);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lines are written in the order onCreate reads them back. An empty box writes an
                // empty line, which the next read replaces with the default.
                String content = urlTxt.getText()+"\n"+
                        cmdTxt.getText()+"\n"+
                        logTxt.getText()+"\n"+
                        fileTxt.getText();
                File file = new File(configPath);
                FileOutputStream fs = null;
                try {
                    // Opening without append truncates the file, so each save replaces the whole
                    // config.
                    fs = new FileOutputStream(file);
                    fs.write(content.getBytes());
                } catch (Exception e) {
                    Log.e(LOG_FLAG,"write debugger settings error:");
                    e.printStackTrace();
                    AppHelper.toast("Can't write settings:"+e.getMessage(),true);
                }
                // the stream could not be opened, nothing to close
                if (fs == null) {
                    return;
                }
                try {
                    // Success is reported only after the close succeeds; a failed close shows its
                    // own toast and returns.
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppHelper.toast("Can't close write steam:"+e.getMessage(),true);
                    return;
                }
                AppHelper.toast("Write settings success,please restart app:",true);
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(configPath);
                // A missing file counts as nothing to clear and gets its own message instead of
                // the success toast.
                if(!file.exists()){
                    AppHelper.toast("No file need be clear.",true);
                    return;
                }

                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.toast("Can't delete file:"+e.getMessage(),true);
                    return;
                }
                AppHelper.toast("Clear settings success,please restart app:",true);
            }
        });
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the whole app through AppHelper, while the exit button below only finishes
                // this activity.
                AppHelper.exitApp();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads the file as UTF-8 line by line and rejoins the lines with single newlines, dropping
     * any final line break. On any error, such as a missing file, it prints the stack trace and
     * returns what was read so far, which may be an empty string.
     */
    public String getStringFromFile (String filePath) {
        File fl = new File(filePath);
        StringBuilder ret = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(fl), "UTF-8")) {
            BufferedReader reader = new BufferedReader(in);
            String line ="";
            while(line != null){
                line = reader.readLine();
                if(line == null)break;
                // keep line breaks so the settings can be split per line
                if(ret.length() > 0)ret.append('\n');
                ret.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager wm = getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Stretches the dialog body to the full default display size each time the screen resumes.
        View view = findViewById(R.id.dialog_body);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
    }
}
