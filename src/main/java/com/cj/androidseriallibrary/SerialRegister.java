package com.cj.androidseriallibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receivers registered on one port. A copy-on-write list, so receivers can be added or
 * removed while the receive thread is dispatching to them.
 */
public class SerialRegister {

    private final CopyOnWriteArrayList<IReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * A receiver already registered is not added again, so it never gets a frame twice.
     */
    public void register(IReceiver receiver){
        receivers.addIfAbsent(receiver);
    }

    public void unRegister(IReceiver receiver){
        receivers.remove(receiver);
    }

    public List<IReceiver> getAll(){
        return receivers;
    }
}
