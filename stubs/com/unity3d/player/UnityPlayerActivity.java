// Stand-in for the activity that the game's Unity build supplies, which hosts the Unity player.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

public class UnityPlayerActivity extends Activity {
    // As the host does, the new intent becomes the activity's own.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
