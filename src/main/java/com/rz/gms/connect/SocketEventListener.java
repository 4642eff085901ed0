/*
 * Adapter that a socket.io emitter can call as a listener; it forwards the arguments of each call
 * together with the event name given at construction.
 */
package com.rz.gms.connect;

import io.socket.emitter.Emitter;

class SocketEventListener extends Emitter implements  Emitter.Listener{
    private String mEvent;
    private SocketEventListener.Listener mListener;

    public interface Listener {
        void onEventCall(String event, Object... args);
    }

    public SocketEventListener(String event, SocketEventListener.Listener listener){
        mEvent = event;
        mListener = listener;
    }


    public void call(Object... args) {
        // With a null listener, calls do nothing.
        if (mListener != null){
            mListener.onEventCall(mEvent, args);
        }
    }
}
