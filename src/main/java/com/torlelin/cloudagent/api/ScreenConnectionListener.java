/*
 * Callback pair for a screen provider connection starting or stopping on a device, tagged with the
 * provider service type involved.
 */
package com.torlelin.cloudagent.api;

public interface ScreenConnectionListener {

    enum ScreenProviderServiceType {
        MINICAP,
        IOS_PALTIELX,
        IOS_VALERIA
    }

    void onStartConnection(final String deviceUdid, final ScreenProviderServiceType serviceType);

    void onStopConnection(final String deviceUdid, final ScreenProviderServiceType serviceType);
}
