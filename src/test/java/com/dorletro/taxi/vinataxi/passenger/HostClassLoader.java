package com.dorletro.taxi.vinataxi.passenger;

/**
 * System class loader for the tests: it refuses Android's classes, so that libraries that look
 * Android up through the system loader (rx) don't reach the uninstrumented android-all jar.
 */
public class HostClassLoader extends ClassLoader {
    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.") || name.startsWith("com.android.")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
