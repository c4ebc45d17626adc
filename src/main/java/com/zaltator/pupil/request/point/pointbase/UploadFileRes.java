/*
 * Holds the result of a file upload: a status, the id assigned to the uploaded file and its cdn
 * address. The fields are public and also have setters, so either route can change them.
 * getHttpString is a second name for reading cdn.
 */
package com.zaltator.pupil.request.point.pointbase;

public class UploadFileRes {
    public String status;
    public String upload_file_id;
    public String cdn;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpload_file_id() {
        return upload_file_id;
    }

    public void setUpload_file_id(String upload_file_id) {
        this.upload_file_id = upload_file_id;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    @Override
    public String toString() {
        return "UploadFileRes{" +
                "status='" + status + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", cdn='" + cdn + '\'' +
                '}';
    }

    /**
     * Returns exactly the cdn field, the same value getCdn returns.
     */
    public String getHttpString() {
        return cdn;
    }
}
