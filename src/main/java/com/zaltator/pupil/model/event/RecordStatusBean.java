/*
 * Recording-status event for an entity order, in which status 5 (STATUS_FLUSH_VIEW) is the only
 * value with its own query.
 */
package com.zaltator.pupil.model.event;

public class RecordStatusBean {

    public static final int STATUS_FLUSH_VIEW = 5;

    private String entityOrder;
    private int status;

    public RecordStatusBean(String entityOrder, int status) {
        this.entityOrder = entityOrder;
        this.status = status;
    }

    public boolean isFlushView() {
        return status == STATUS_FLUSH_VIEW;
    }

    public String getEntityOrder() {
        return entityOrder;
    }
}
