/*
 * Plain holder that GameUpdateRequest.handleResult fills from the reply. A new instance has both
 * flags false and all strings null.
 */
package com.baidu.platformsdk.update;

/**
 * The server's answer to the game update check: whether a newer version exists, whether it must
 * be installed, and where to get it.
 */
public class GameUpdateModel {

    private boolean hasUpdate;
    /**
     * When the request builds the model, UpdateType 2 sets this and hasUpdate together, so forced
     * implies hasUpdate.
     */
    private boolean forced;
    private String version;
    private String downloadUrl;
    private String description;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
