package org.cocos2dx.lib;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

class Cocos2dChromeClient extends WebChromeClient {
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        request.grant(request.getResources());
    }
}
