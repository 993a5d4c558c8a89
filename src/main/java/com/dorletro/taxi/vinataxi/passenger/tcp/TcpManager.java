/*
 * Sends a "$"-prefixed keep-alive token every 10 seconds over a MyTcpManager and retires itself
 * when superseded. A static version counter rises with each new instance. A one-second Timer
 * checks every tenth tick whether this instance is still the newest and still running. If not, it
 * closes the connection and cancels the timer.
 */
package com.dorletro.taxi.vinataxi.passenger.tcp;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;

import java.util.Timer;
import java.util.TimerTask;

public class TcpManager {
	protected MyTcpManager mTcpManager;
	private String _token = "";
	/**
	 * Shared across instances; only the most recently constructed TcpManager matches it.
	 */
	private static int Version = 0;
	private int _version = 0;
	public boolean running = true;

	public TcpManager() {
		// The token joins "10-", the registered phone and the device id; it is lowercased when
		// sent.
		_token = "10-" + TaxiApp.getInstance().getAppPreferences().getRegisteredPhone() + "-" + TaxiApp.getInstance().getAppPreferences().getDeviceId();
		Version ++;
		_version = Version;
	}

	public void connect(MyTcpManager tcpManager) {
		mTcpManager = tcpManager;
		final Timer globalTimer = new Timer();
		globalTimer.schedule(new TimerTask() {
			int counter = 0;

			@Override
			public void run() {
				boolean close = true;
				counter++;
				// With a 1000 ms period, the body runs on every tenth tick, so about every 10 s.
				if (counter > 9) {
					counter = 0;
					if (mTcpManager != null && mTcpManager.isOpened() && running) {
						// An older instance finds its version behind and closes even while
						// running, so only one connection keeps sending keep-alives.
						if (_version == Version) close = false;
						if (_token.length() > 0) {
							if (mTcpManager != null) {
								mTcpManager.send("$" + _token.toLowerCase()+ "\r\n");
							}
						}
					}
					if (close) {
						if (mTcpManager != null) {
							if (mTcpManager.isOpened()) mTcpManager.close();
							mTcpManager = null;
						}

						globalTimer.cancel();
					}
				}
			}

		}, 0, 1000);
	}

	/**
	 * Takes effect at the next tenth tick, which closes the connection and stops the timer.
	 */
	public void stop() {
		running = false;
	}
}
