/*
 * Passes each write straight to SerialDataSource.sendData on the caller's thread, with no queue or
 * delay.
 */
package com.cj.androidseriallibrary;

public class SerialWriter {

    private SerialDataSource dataSource;

    public SerialWriter(SerialDataSource dataSource){
        this.dataSource = dataSource;
    }

    public void write(byte[] data){
        dataSource.sendData(data);
    }
}
