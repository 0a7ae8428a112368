/*
 * Empty subclass of the JPush SDK's common service, adding no behaviour.
 */
package com.pridanex.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
