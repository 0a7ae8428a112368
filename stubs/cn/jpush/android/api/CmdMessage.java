/* Stand-in for the JPush client SDK (see JPushInterface): a command result. */
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public String msg;
    public Bundle extra;
}
