package com.cj.androidseriallibrary;

/**
 * Splits the bytes read from a port into frames and hands each frame to
 * {@link SerialDataSource#sendResult(byte[])}. Runs on the port's receive thread.
 */
public interface IDataParser {

    /**
     * @param source the bytes left over from the previous round followed by the bytes just read
     * @return the bytes to keep for the next round (an unfinished frame), or null to keep none
     */
    byte[] parse(byte[] source, SerialDataSource dataSource);
}
