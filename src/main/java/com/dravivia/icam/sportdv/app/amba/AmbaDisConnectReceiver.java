/*
 * Shows ConfirmDialog's exit dialog in the receiving context whenever a broadcast this receiver is
 * registered for arrives.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.camera.ConfirmDialog;

public class AmbaDisConnectReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new ConfirmDialog(context).showExitDialog();
    }
}
