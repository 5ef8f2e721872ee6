/*
 * Immutable event pairing a provider name with its on or off state; only toString reads the
 * fields.
 */
package com.velvadex.mmdk.record.event;

/**
 * A location provider was found on or off.
 */
public class GpsStatusEvent {

    private final String mProvider;
    private final boolean mEnabled;

    public GpsStatusEvent(String provider, boolean enabled) {
        mProvider = provider;
        mEnabled = enabled;
    }

    @Override
    public String toString() {
        // For a provider named p that is off, this prints GpsStatusEvent[p disabled].
        return "GpsStatusEvent[" + mProvider + (mEnabled ? " enabled]" : " disabled]");
    }
}
