package com.cj.androidseriallibrary;

/**
 * Gets each frame that a port's parser reports. Called on the port's receive thread.
 */
public interface IReceiver {

    void receive(byte[] data);
}
