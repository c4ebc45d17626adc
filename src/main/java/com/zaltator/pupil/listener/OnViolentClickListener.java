/*
 * Click listener that drops a click made too soon after the last accepted one, and passes each
 * accepted click to onClick(View, String) with an empty string.
 */
package com.zaltator.pupil.listener;

import android.view.View;

public abstract class OnViolentClickListener extends OnViolentLisenter
        implements View.OnClickListener {
    
    public abstract void onClick(View v, String ex);
    
    @Override
    public void onClick(View v) {
        if (isViolentClick() == false) {
            onClick(v, "");
        }   
    }
}
