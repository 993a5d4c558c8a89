/*
 * A Runnable that is handed its input object before it runs.
 */
package com.dorletro.taxi.vinataxi.passenger.tcp;

public abstract class ObjectRunnable implements Runnable {
	public abstract void setObject(Object object);
}
