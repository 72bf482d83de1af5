/*
 * Provides one injected Serial for /dev/ttyS1 at 9600 baud that writes without a queue. Its parser
 * passes each raw read chunk to the receivers as is, so one device message may arrive split over
 * several calls.
 */
package com.cj.androidseriallibrary.business;

import com.cj.androidseriallibrary.IDataParser;
import com.cj.androidseriallibrary.Serial;
import com.cj.androidseriallibrary.SerialDataSource;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 不使用队列
 */
@Singleton
public class InputSerial{

    /**
     * Nothing opens here; callers open the port through getSerial.
     */
    private Serial serial = new Serial.Builder()
                        .path("/dev/ttyS1")
                        .baundRate(9600)
                        .dataParser(new IDataParser() {
                            @Override
                            public byte[] parse(byte[] source, SerialDataSource dataSource) {
                                dataSource.sendResult(source);
                                return null;
                            }
                        }).build();

    @Inject
    public InputSerial(){

    }

    public Serial getSerial(){
        return serial;
    }
}
