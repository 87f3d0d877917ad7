package com.gardanex.ingenium.tca495.Activity.Introduction;

import android.content.Intent;

public class ActivityLiveStream extends ActivityBBBStream {

    // Joins roomName on serverUrl, signed in with the token when the server asks for it
    @Override
    protected String getStreamUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("serverUrl") + "/" + intent.getStringExtra("roomName");
        if ("true".equalsIgnoreCase(intent.getStringExtra("user_auth"))) {
            url += "?jwt=" + intent.getStringExtra("token");
        }
        return url;
    }
}
