/*
 * Wraps another ServiceConnection and keeps PlaybackController's service field in step with the
 * binding. The field is set from the binder before the delegate hears of a connection, and it is
 * cleared only after the delegate has handled a disconnect.
 */
package com.wellelor.happyboy.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.PlaybackController;

public class DelegatingServiceConnection implements ServiceConnection {

    private final ServiceConnection delegate;

    public DelegatingServiceConnection(ServiceConnection delegate){
        this.delegate = delegate;
    }

    @Override
    public void onServiceConnected(ComponentName name,IBinder binder) {
        PlaybackController.getInstance().service = PlayBackService2.Stub.asInterface(binder);
        // A null delegate is allowed; only the shared field is updated then.
        if(this.delegate != null) {
            delegate.onServiceConnected(name,binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if(this.delegate != null) {
            delegate.onServiceDisconnected(name);
        }
        PlaybackController.getInstance().service = null;
    }

}
