/*
 * Declares a broadcast receiver that holds its own Functions helper and does nothing in onReceive
 * when a broadcast arrives.
 */
package com.tech.gm.pegasusdriver.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tech.gm.pegasusdriver.utility.Functions;

public class SyncReceiver extends BroadcastReceiver {
    private final Functions functions = new Functions();

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
