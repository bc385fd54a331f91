/*
 * Stores an on/off flag and the start and end month and day in bytes 0 to 4 of an eight-byte
 * buffer; bytes 5 to 7 stay zero.
 */
package com.beltenor.aicam.classify;

public class SDstTimeInfo {
	private byte[] mBuf = new byte[8];
	
	public SDstTimeInfo(byte byOnOff, byte byStartMonth, byte byStartDay, byte byEndMonth, byte byEndDay)
	{
		mBuf[0] = byOnOff;
		mBuf[1] = byStartMonth;
		mBuf[2] = byStartDay;		
		mBuf[3] = byEndMonth;
		mBuf[4] = byEndDay;
		
	}

}
