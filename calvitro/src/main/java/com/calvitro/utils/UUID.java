/*
 * Builds IDs as a per-JVM hex prefix from the local IPv4 address and startup time, followed by a
 * hex part combining a time block with a sequence number.
 */
package com.calvitro.utils;

import java.net.InetAddress;

public class UUID {
	
	private static final long INTERVAL = 1023;

	/**
	 * Current time with its low 10 bits cleared; lastCount fills those bits.
	 */
	private static long lastTime = System.currentTimeMillis() & ~INTERVAL;
	private static short lastCount = 0;

	private static final String JVM;

	static {
		long result = 0;
		try {
			byte[] ipadd = InetAddress.getLocalHost().getAddress();
			for (int i = 0; i < 4; i++) {
				// Subtracting Byte.MIN_VALUE adds 128, moving each signed byte into 0..255.
				result = (result << 8) - Byte.MIN_VALUE + ipadd[i];
			}
		} catch (Exception e) {
		}
		JVM = Long.toString((result << 32 | System.currentTimeMillis() & 0xFFFFFFFFL) & 0x7FFFFFFFFFFFFFFFL | 0x4000000000000000L, 16);
	}

	public synchronized static String getUUID() {
		long now;
		long countNow;
		
		countNow = lastCount;
		
		// After 1023 IDs in one 1024 ms block, waits until the masked clock reaches a new block.
		if(countNow == INTERVAL){			
			while(true){
				now = System.currentTimeMillis() & ~INTERVAL;
				
				if (now > lastTime) {
					break;
				}else{
					try{
						Thread.sleep(INTERVAL);					 
					}catch(InterruptedException e1){
					}
				}
			}
			
			lastTime = now;
			lastCount = 0;
		}
		
		lastCount ++;
	
		return JVM + Long.toString((lastTime | lastCount) & 0x7FFFFFFFFFFFFFFFL | 0x4000000000000000L, 16);
	}


}
