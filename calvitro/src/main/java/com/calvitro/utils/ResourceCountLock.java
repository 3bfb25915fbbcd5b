/*
 * Counting lock: getLock takes one of a fixed number of permits and blocks while none are left,
 * and releaseLock returns one and wakes all waiters, so each getLock needs a matching releaseLock.
 */
package com.calvitro.utils;

public class ResourceCountLock {

	private int availiableCount;
	public static boolean TRACE = false;
	
	private Object mutex = new Object();
	
	public ResourceCountLock(int maxCount){
		availiableCount = maxCount;
	}
	
	/**
	 *获得一个锁
	*/
	public void getLock(){
		synchronized(mutex){
			while(availiableCount == 0){
				try{
					// An interrupt is only traced; the loop keeps waiting until a permit frees up.
					mutex.wait();					 
				}catch(InterruptedException e){
					if(ResourceCountLock.TRACE){
						System.out.println(Thread.currentThread().toString() + " interrupted, availiableCount = " +availiableCount);
					}
				}
			}
			
			availiableCount --;
			
			if(ResourceCountLock.TRACE){
				System.out.println(Thread.currentThread().toString() + " got lock, availiableCount = " +availiableCount);
			}
		}
	}
	
	/**
	 * 释放一个锁
	 */
	public void releaseLock(){
		synchronized(mutex){
			availiableCount ++;
			
			if(ResourceCountLock.TRACE){
				System.out.println(Thread.currentThread().toString() + " released lock, availiableCount = " +availiableCount);
			}
			mutex.notifyAll();
		}
	}
}
