package com.obrefen.mergetraffic.component;

import android.content.Intent;

/**
 * A plugin that Component creates in initPlugin and hands the activity's lifecycle to.
 */
public interface IPlugin
{
    void onResume();

    void onPause();

    Boolean onExit();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent data);
}
