/*
 * A plain blocking TCP socket client with callback listeners. connect opens the socket and starts
 * a reader thread. That thread passes each chunk to the received listener and reports a disconnect
 * once on end of stream or error. mConnected is shared between the caller's thread and the reader
 * thread and gates both connect and send.
 */
package com.dorletro.taxi.vinataxi.passenger.tcp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class MyTcpClient {

	private String mHostName = null;
	private InetAddress mInetAddress = null;
	private int mPort = 0;
	private Socket mSocket = null;
	private boolean mConnected = false;
	private InputStream _InputStream = null;
	private OutputStream _OutputStream = null;
	

	private ConnectedListener mConnectedListener = null;
	private DisconnectedListener mDisconnectedListener = null;
	private ReceivedListener mReceivedListener = null;
	
	
	public MyTcpClient(String ipAddress, int port) {
		mHostName = ipAddress;
		mPort = port;
		try {
			// A lookup failure is swallowed and the address stays null, so connect tries the
			// lookup again.
			mInetAddress = InetAddress.getByName(ipAddress);
		} catch (Exception e) {
		}
	}
	
	public void setConnectedListener(ConnectedListener listener) {
		mConnectedListener = listener;
	}
	
	public void setDisconnectedListener(DisconnectedListener listener) {
		mDisconnectedListener = listener;
	}
	
	public void setReceivedListener(ReceivedListener listener) {
		mReceivedListener = listener;
	}
	
	public void connect() {
		// Repeated calls are no-ops while connected, which lets a caller's retry loop call this
		// freely.
		if(mConnected) return;
		
		try {
			// Closes any socket left from an earlier connection before opening a new one.
			if(mSocket != null) {
				try {
					mSocket.close();
				} catch (Exception e) {}
			}
			
			if(mInetAddress == null) mInetAddress = InetAddress.getByName(mHostName);
			// Blocks until the connection is made or fails; a failure falls through to the outer
			// catch.
			mSocket = new Socket(mInetAddress, mPort);
			_InputStream = mSocket.getInputStream();
			_OutputStream = mSocket.getOutputStream();;
			
			if(mConnectedListener != null) {
				// OnConnected runs on the caller's thread, before mConnected is set and before the
				// reader starts.
				mConnectedListener.OnConnected();
			}
		
			mConnected = true;
			new Thread() {
				public void run() {
					while(mConnected) {
						try {
							// Each read returns up to 1024 bytes; only the count actually read is
							// copied, so listeners get exact-length arrays.
							byte[] buffer = new byte[1024];
							int count = _InputStream.read(buffer);
							if(count > 0) {
								if(mReceivedListener != null) {
									byte[] data = new byte[count];
									System.arraycopy(buffer, 0, data, 0, count);
									mReceivedListener.OnReceived(data);
								}
							}
							else {
								// read returns -1 at end of stream, which ends the reader after
								// one disconnect callback.
								mConnected = false;
								if(mDisconnectedListener != null) {
									mDisconnectedListener.OnDisconnected();
								}
								break;
							}
						}
						catch(Exception e) {
							// The socket being closed by disconnect also lands here, so
							// OnDisconnected fires then as well.
							mConnected = false;
							if(mDisconnectedListener != null) {
								mDisconnectedListener.OnDisconnected();
							}
							break;
						}
					}
				};
			}.start();
		}
		catch(Exception e) {
			// Leaves the client disconnected, so the next connect call retries from scratch.
			mConnected = false;
		}
		
	}
	

	public void disconnect() {
		if(mConnected) {
			try {
				// Closing the socket makes the reader's blocked read throw, which ends that
				// thread.
				mSocket.close();
			} catch (Exception e) {}
			
			mConnected = false;
		}
	}
	
	public boolean send(byte[] data) {
		try {
			 if(mConnected) {
				 _OutputStream.write(data);
				 return true;
			 }
		}
		catch(Exception e) {
			// A failed write marks the client disconnected without closing the socket or calling
			// the listener; the next connect closes the old socket.
			mConnected = false;
		}
		return false;
	}
	
	public boolean send(String data) {
		try {
			 if(mConnected) {
				 // Encodes with the platform default charset.
				 _OutputStream.write(data.getBytes());
				 return true;
			 }
		}
		catch(Exception e) {
			mConnected = false;
		}
		return false;
	}

	
	
	public static interface ConnectedListener {
		public void OnConnected();
	}
	
	public static interface DisconnectedListener {
		public void OnDisconnected();
	}
	
	public static interface ReceivedListener {
		public void OnReceived(byte[] data);
	}
}
