/*
 * Mutable event pairing a download URL with the entity order it belongs to. Both values are set in
 * the constructor and can be replaced later through setters.
 */
package com.zaltator.pupil.model.event;

public class DownloadXmlEvent {
    private String downloadUrl;
    private String entityOrder;

    public DownloadXmlEvent(String downloadUrl, String entityOrder) {
        this.downloadUrl = downloadUrl;
        this.entityOrder = entityOrder;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    public void setEntityOrder(String entityOrder) {
        this.entityOrder = entityOrder;
    }
}
