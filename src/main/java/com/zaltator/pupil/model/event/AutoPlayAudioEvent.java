/*
 * Event naming the entity, by its order string, whose audio should play automatically, together
 * with a reset flag passed through unchanged.
 */
package com.zaltator.pupil.model.event;

public class AutoPlayAudioEvent {
    private String entityOrder;
    /**
     * The initializer is always overwritten by the single constructor.
     */
    private boolean reset = false;
    public AutoPlayAudioEvent(String entityOrder,boolean reset){
        this.entityOrder = entityOrder;
        this.reset = reset;
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    public boolean isReset() {
        return reset;
    }
}
