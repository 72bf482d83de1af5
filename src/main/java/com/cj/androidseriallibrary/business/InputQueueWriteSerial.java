/*
 * Provides one injected QueueSerial for /dev/ttyS1 at 9600 baud. Its parser forwards each received
 * chunk unchanged to the receivers and returns null, so nothing carries over between reads.
 */
package com.cj.androidseriallibrary.business;

import com.cj.androidseriallibrary.IDataParser;
import com.cj.androidseriallibrary.QueueSerial;
import com.cj.androidseriallibrary.SerialDataSource;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 使用队列
 *
 */
@Singleton
public class InputQueueWriteSerial {

	/**
	 * Built when the instance is created; the port stays closed until open is called on it.
	 */
	private QueueSerial queueSerial = new QueueSerial.Builder()
			.path("/dev/ttyS1")
			.baundRate(9600)
			.dataParser(new IDataParser() {
				@Override
				public byte[] parse(byte[] source, SerialDataSource dataSource) {
					dataSource.sendResult(source);
					return null;
				}
			})
			.build();

	@Inject
	public InputQueueWriteSerial(){

	}

	public QueueSerial getQueueSerial() {
		return queueSerial;
	}
}
