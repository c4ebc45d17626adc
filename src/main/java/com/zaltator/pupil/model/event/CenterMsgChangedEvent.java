/*
 * Event signalling a change of center messages, with an isRequest flag that is false after the
 * no-argument constructor and can be set later.
 */
package com.zaltator.pupil.model.event;

public class CenterMsgChangedEvent {

    public CenterMsgChangedEvent(){

    }
    public CenterMsgChangedEvent(boolean isRequest){
        this.isRequest = isRequest;
    }
    /**
     * Package-private, so code in this package can also read it directly.
     */
    boolean isRequest;

    public boolean getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }
}
