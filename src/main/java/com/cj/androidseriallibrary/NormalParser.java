/*
 * Splits serial input into frames that start with the bytes flag1 and flag2 and whose third byte
 * gives the whole frame's length. Complete frames go to dataSource.sendResult, and an unfinished
 * tail is returned so the receive loop can prepend it to the next read.
 */
package com.cj.androidseriallibrary;

import java.util.Arrays;

/**
 * 解析的例子
 */
public class NormalParser implements IDataParser {

    private int flag1;
    private int flag2;

    public NormalParser(int flag1, int flag2){
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public byte[] parse(byte[] source, SerialDataSource dataSource) {
        for(int i = 0; i < source.length; i++){
            if(i + 2 <= source.length - 1){
                if((source[i] & 0XFF) == flag1 && (source[i+1] & 0XFF) == flag2){
                    // With flags AA 55, the source AA 55 05 01 02 has length 5 ≤ 5 - 0, so one
                    // frame is sent. The source AA 55 06 01 has 6 > 4, so it is returned whole.
                    if((source[i + 2] & 0XFF) <= source.length - i){
                        byte[] data = Arrays.copyOfRange(source, i, (source[i+2] & 0XFF) + i);
                        dataSource.sendResult(data);
                    }else{
                        return Arrays.copyOfRange(source, i, source.length);//帧未收全，留待下一次拼接
                    }
                }
            }else if((source[i] & 0XFF) == flag1 && (i + 1 == source.length || (source[i+1] & 0XFF) == flag2)){
                return Arrays.copyOfRange(source, i, source.length);//帧头未收全
            }
        }
        return null;//源数据全部解析完成后将返回的数据置空，等待下一次数据传过来拼接
    }
}
