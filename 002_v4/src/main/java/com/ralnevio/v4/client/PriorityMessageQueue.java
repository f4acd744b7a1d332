/*
 * Priority queue of messages whose take blocks until a message exists but leaves it in place. The
 * dispatcher removes the message itself after the service acknowledges it. Adding a message wakes
 * the waiting taker through a private lock.
 */
package com.ralnevio.v4.client;

import android.os.Message;

import com.ralnevio.util.PBLog;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class PriorityMessageQueue extends PriorityBlockingQueue<Object> {
	private final Object lock = new Object();

	PriorityMessageQueue(int initialCapacity, Comparator<Object> c) {
		super(initialCapacity, c);
	}

	public Message takeMessage() throws InterruptedException {
		PBLog.d("CoCoAd-ClientBlockQueue", "Enter take()");
		try {
			Message msg;
			// The peek is checked again inside the lock before waiting. An add made between the
			// outer peek and the wait is therefore not missed, because its notify needs the same
			// lock.
			while ((msg = (Message)super.peek()) == null) {
		        synchronized(lock){
		        	PBLog.d("CoCoAd-ClientBlockQueue", "Before mLock.wait()");
		        	if (super.peek() == null) lock.wait();
		        	PBLog.d("CoCoAd-ClientBlockQueue", "After mLock.wait()");
		        }
		    }
			return msg;
		} catch (InterruptedException ex){
			PBLog.w("CoCoAd-ClientBlockQueue", "Interrupted exception received.");
			throw ex;
		}
	}

	public boolean offerMessage(Message msg){
		boolean result = super.add(msg);
		if (result){
			synchronized(lock){
				lock.notify();
			}
		}
		return result;
	}

	@Override
	public boolean add(Object obj){
		// Anything other than a Message throws ClassCastException here.
		Message msg = (Message)obj;
		return offerMessage(msg);
	}

	@Override
	public Object take() throws InterruptedException {
		return takeMessage();
	}

}
