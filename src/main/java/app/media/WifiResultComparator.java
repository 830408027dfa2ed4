package app.media;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * Orders Wi-Fi scan results for the device list: the strongest signal (highest RSSI) first,
 * equal signals by name.
 */
public class WifiResultComparator implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult a, ScanResult b) {
        if (a.level != b.level) {
            // Arguments reversed so the higher RSSI comes first, -40 before -70.
            return Integer.compare(b.level, a.level);
        }
        // A null SSID sorts as "", first among equal signals.
        String sa = a.SSID == null ? "" : a.SSID;
        String sb = b.SSID == null ? "" : b.SSID;
        return sa.compareToIgnoreCase(sb);
    }
}
