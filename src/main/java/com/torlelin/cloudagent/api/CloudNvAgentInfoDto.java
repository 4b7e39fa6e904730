/*
 * Holds the NV server host and port, both as strings, the names of the available NV profiles and
 * the active profile. All four are fixed at construction, since there are no setters, and the
 * getters hand back the stored references.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;
import java.util.List;

public class CloudNvAgentInfoDto implements Serializable {
    private String NvServerHost;
    private String NvServerPort;
    private List<String> NvProfiles;
    private CloudNvProfile activeProfile;

    public CloudNvAgentInfoDto(String nvServerHost, String nvServerPort, List<String> nvProfiles, CloudNvProfile activeProfile) {
        this.NvServerHost = nvServerHost;
        this.NvServerPort = nvServerPort;
        this.NvProfiles = nvProfiles;
        this.activeProfile = activeProfile;
    }

    public String getNvServerHost() {
        return NvServerHost;
    }

    public String getNvServerPort() {
        return NvServerPort;
    }

    public List<String> getNvProfiles() {
        return NvProfiles;
    }

    public CloudNvProfile getActiveProfile() {
        return activeProfile;
    }
}
