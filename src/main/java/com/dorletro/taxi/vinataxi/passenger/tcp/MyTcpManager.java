/*
 * Wraps a MyTcpClient with a reconnect loop and a send queue. open starts a thread that calls
 * connect about every 5 seconds while opened, and flushes the queue after each pause. send appends
 * to the queue and starts a flush thread. A flush sends queued items oldest first and leaves
 * unsent ones for a later flush.
 */
package com.dorletro.taxi.vinataxi.passenger.tcp;

import java.util.ArrayList;

public class MyTcpManager {
	private MyTcpClient mTcpClient = null;
	
	/**
	 * FIFO of pending payloads; its own monitor guards every access.
	 */
	ArrayList<byte[]> mSendingBuffer = new ArrayList<byte[]>();
	
	private boolean mOpened = false;
	
	public MyTcpManager(String ipAddress, int port, 
			MyTcpClient.ConnectedListener connectedListener,
			MyTcpClient.DisconnectedListener disconnectedListener,
			MyTcpClient.ReceivedListener receivedListener) {
		
		mTcpClient = new MyTcpClient(ipAddress, port);
		mTcpClient.setConnectedListener(connectedListener);
		mTcpClient.setDisconnectedListener(disconnectedListener);
		mTcpClient.setReceivedListener(receivedListener);
	}
	
	public boolean isOpened() {
		return mOpened;
	}
	
	public void open() {
		mOpened = true;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// connect is a no-op while connected, so this loop only reconnects after a drop,
				// plus one 5 s sleep per pass.
				while(mOpened) {
					try {
						mTcpClient.connect();
						Thread.sleep(5000);
						flushSendingBuffer();
					}
					catch(Exception e) {}
				}
			}
		}).start();
	}
	
	public void close() {
		// The loop thread exits after its current sleep; disconnect ends the reader thread.
		mOpened = false;
		mTcpClient.disconnect();
	}
	
	public void send(byte[] data) {
		synchronized(mSendingBuffer) {
			mSendingBuffer.add(data);
		}
		
		// Each send starts its own flush thread; the lock on the queue keeps them sending one at a
		// time and in order.
		flushSendingBuffer();
	}
	
	private void flushSendingBuffer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(mSendingBuffer) {
					while(true) {
						if(mOpened ==false) break;
				
						if(mSendingBuffer.size() <= 0) break;
						
						byte[] data = mSendingBuffer.get(0);
						if(data == null) break;
						
						// Only a successful send removes the head, so a failed payload stays first
						// for the next flush.
						if(mTcpClient.send(data)) {
							mSendingBuffer.remove(0);
							if(mSendingBuffer.size() <= 0) break;
							
							data = mSendingBuffer.get(0);
						}
						else {
							break;
						}
					}
				}
			}
		}).start();
	}
	
	public void send(String data) {
		if(data != null) {
			send(data.getBytes());
		}
	}
}
