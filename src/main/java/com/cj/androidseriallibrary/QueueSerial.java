/*
 * Pairs SerialDataSource with SerialQueueWriter, so each write is queued and sent from one worker
 * thread with pauses between sends. Parsed input reaches every IReceiver registered here through
 * the shared SerialRegister. Writes are ignored until open has started the write task.
 */
package com.cj.androidseriallibrary;

import java.io.IOException;

public class QueueSerial {

	public static class Builder{
		String path;
		int baundRate;
		IDataParser dataParser;

		public Builder baundRate(int baundRate){
			this.baundRate = baundRate;
			return this;
		}

		public Builder path(String path){
			this.path = path;
			return this;
		}

		public Builder dataParser(IDataParser dataParser){
			this.dataParser = dataParser;
			return this;
		}

		public QueueSerial build(){
			return new QueueSerial(baundRate, path, dataParser);
		}
	}

	private SerialRegister register = new SerialRegister();

	private SerialDataSource dataSource;

	private SerialQueueWriter writer;

	private QueueSerial(int baundRate, String path, IDataParser dataParser){
		dataSource = new SerialDataSource(path, baundRate, register, dataParser);
		writer = new SerialQueueWriter(dataSource);
	}

	public void register(IReceiver receiver){
		register.register(receiver);
	}

	public void unRegister(IReceiver receiver){
		register.unRegister(receiver);
	}

	public void write(byte[] data){
		writer.write(data);
	}

	/**
	 * Stops the write task first and then the port. Arrays still in the queue are not cleared and
	 * are sent after a later open.
	 */
	public void close() throws IOException{
		writer.closeWriteTask();
		dataSource.close();
	}

	public void open() throws IOException, SecurityException{
		writer.openWriteTask();
		dataSource.open();
	}

}
