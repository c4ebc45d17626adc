/*
 * Keeps one binding to RecordService for the process and forwards start, stop and state queries to
 * its binder. Binding is asynchronous, so a start that comes before onServiceConnected is kept in
 * two fields and run once the binder arrives. A stop clears that waiting start first. After
 * release, getInstance builds a new helper and binds again.
 */
package com.zaltator.pupil.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltator.pupil.service.RecordService;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.RecordUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.io.File;

/**
 * Process-wide singleton that binds RecordService. A start asked for before the binder arrives is
 * held and run in onServiceConnected.
 */
public class RecorderHelper {
    public final String LOG_TAG = "RecorderHelper";
    /**
     * Set to null by release, so the next getInstance creates a new helper with a new binding.
     */
    private static RecorderHelper mRecorderHelper = null;

    private RecordService.RecordServiceBinder mRecordBinder;
    private RecordServiceConn mRecordServiceConn;
    /**
     * The start waiting for the binder. Only the latest is kept; an earlier waiting start is
     * overwritten.
     */
    private File mPendingFile;
    private RecordUtils.RecordListener mPendingListener;

    public static RecorderHelper getInstance() {
        if (mRecorderHelper == null) {
            synchronized (RecorderHelper.class) {
                if (mRecorderHelper == null) {
                    mRecorderHelper = new RecorderHelper();
                }
            }
        }
        return mRecorderHelper;
    }

    private RecorderHelper() {
        Context context = UIUtils.getContext();
        Intent intent = new Intent(context, RecordService.class);
        mRecordServiceConn = new RecordServiceConn();
        context.bindService(intent, mRecordServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void startRecord(File recordFile, RecordUtils.RecordListener listener) {
        if (mRecordBinder != null) {
            mRecordBinder.startRecord(recordFile, listener);
        } else {
            mPendingFile = recordFile;
            mPendingListener = listener;
        }
    }

    public boolean isRecord() {
        // Before the binder arrives, a waiting start counts as recording.
        return mRecordBinder != null ? mRecordBinder.isRecord() : mPendingFile != null;
    }

    public void stopRecord() {
        // Dropping the waiting start stops onServiceConnected from starting a recording that was
        // already stopped.
        mPendingFile = null;
        mPendingListener = null;
        if (mRecordBinder != null) {
            mRecordBinder.stopRecord();
        }
    }

    /**
     * Stops the recording without further callbacks, unbinds and drops the singleton, so the next
     * getInstance binds afresh.
     */
    public void release() {
        if (mRecordBinder != null) {
            // Callbacks are turned off before the stop, so the stop reaches no listener.
            mRecordBinder.setNotCallback();
            mRecordBinder.stopRecord();
        }
        if (mRecordServiceConn != null) {
            try {
                // Unbinding a connection the system no longer holds throws
                // IllegalArgumentException; here it is logged and ignored.
                UIUtils.getContext().unbindService(mRecordServiceConn);
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "release " + e.getMessage());
            }
            mRecordServiceConn = null;
        }
        mRecordBinder = null;
        mRecorderHelper = null;
    }

    private class RecordServiceConn implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordBinder = (RecordService.RecordServiceBinder) service;
            if (mPendingFile != null) {
                // The waiting fields are copied and cleared before the start, so a later
                // reconnection does not run the same start again.
                File file = mPendingFile;
                RecordUtils.RecordListener listener = mPendingListener;
                mPendingFile = null;
                mPendingListener = null;
                mRecordBinder.startRecord(file, listener);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost. Until it reconnects, startRecord keeps
            // its request waiting and isRecord reports that waiting start.
            mRecordBinder = null;
        }
    }
}
