/*
 * Creates the app's RecordService and AudioPlayService through Robolectric. It registers each
 * one's binder with the application's shadow, so later bindService calls for those intents connect
 * to these instances.
 */
package com.zaltator.pupil.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zaltator.pupil.service.AudioPlayService;
import com.zaltator.pupil.service.RecordService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Robolectric hands a bound client no service of its own: binds the app's recording and playing services. */
public final class BoundServices {
    private BoundServices() {
    }

    /**
     * Call this before any code binds either service; each call sets up new service instances.
     */
    public static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's creation lifecycle; onBind is then called directly to
        // get the binder to hand out.
        RecordService record = Robolectric.setupService(RecordService.class);
        Intent recordIntent = new Intent(app, RecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recordIntent,
                new ComponentName(app, RecordService.class), record.onBind(recordIntent));
        AudioPlayService play = Robolectric.setupService(AudioPlayService.class);
        Intent playIntent = new Intent(app, AudioPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playIntent,
                new ComponentName(app, AudioPlayService.class), play.onBind(playIntent));
    }
}
