/*
 * Pairs SerialDataSource with SerialWriter, so write sends at once on the calling thread without
 * queueing. Parsed input reaches every IReceiver registered here through the shared
 * SerialRegister. Writes before open are dropped, since SerialDataSource writes only once its port
 * and streams exist.
 */
package com.cj.androidseriallibrary;

import java.io.IOException;

public class Serial {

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

		public Serial build(){
			return new Serial(baundRate, path, dataParser);
		}
	}

	private SerialRegister register = new SerialRegister();

	private SerialDataSource dataSource;

	private SerialWriter writer;

	/**
	 * Only stores the settings; a bad path or rate first shows up when open creates the port.
	 */
	public Serial(int baundRate, String path, IDataParser dataParser){
		dataSource = new SerialDataSource(path, baundRate, register, dataParser);
		writer = new SerialWriter(dataSource);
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

	public void close() throws IOException{
		dataSource.close();
	}

	public void open() throws IOException, SecurityException{
		dataSource.open();
	}

}
