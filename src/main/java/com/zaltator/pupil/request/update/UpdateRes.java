/*
 * Holds one update reply: the server version code and name, the notice text, the force flag and
 * the download link. UpdateManager fills it from the request and can also rebuild it from stored
 * values.
 */
package com.zaltator.pupil.request.update;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 从服务器获取版本信息
 */
public class UpdateRes extends BaseRespone {

    /**
     * UpdateManager treats a value greater than the installed version code as a newer build.
     */
    private int client_version;
    private String client_verions_name;
    private String text;
    /**
     * A value of 1 selects the forced-update dialog; any other value means a normal update.
     */
    private int force;
    private String link;

    public int getClient_version() {
        return client_version;
    }

    public String getClient_verions_name() {
        return client_verions_name;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public void setClient_version(int client_version) {
        this.client_version = client_version;
    }

    public void setClient_verions_name(String client_verions_name) {
        this.client_verions_name = client_verions_name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getForce() {
        return force;
    }
}
