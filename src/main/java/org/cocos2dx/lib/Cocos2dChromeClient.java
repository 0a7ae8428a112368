package org.cocos2dx.lib;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

class Cocos2dChromeClient extends WebChromeClient {
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Only the game's own local pages get what they ask for; any other page is refused.
        if ("file".equals(request.getOrigin().getScheme())) {
            // Every request ends in grant or deny; granting returns exactly the resources asked
            // for.
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }
}
