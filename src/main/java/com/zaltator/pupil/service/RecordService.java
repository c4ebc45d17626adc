/*
 * A bound service that gives clients recording control through RecordServiceBinder, and each
 * binder method goes to the RecordUtils instance fetched in onCreate. Android runs onCreate before
 * onBind, so the field is set by the time any binder method is called. onDestroy stops recording,
 * so a capture a client started does not keep running after the service is gone.
 */
package com.zaltator.pupil.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.pupil.utils.RecordUtils;

import java.io.File;

/**
 *录音式Service
 */

public class RecordService extends Service {


    private RecordUtils mRecordUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        if(mRecordUtils==null){
            mRecordUtils = RecordUtils.getInstance();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordServiceBinder();
    }

    public class RecordServiceBinder extends Binder{

        /**
         * 开始录音
         * @param filePath 录音文件
         * @param listener 监听
         */
        public void startRecord(File filePath, RecordUtils.RecordListener listener){
            // filePath is the destination file, and it is passed straight through together with
            // the listener.
            mRecordUtils.startRecord(filePath, listener);
        }

        /**
         * 停止录音
         */
        public void stopRecord(){
            mRecordUtils.stopRecord();
        }

        public boolean isRecord(){
            return mRecordUtils.isRecord();
        }

        public void setNotCallback(){
            if(mRecordUtils!=null){
                mRecordUtils.setNotCallback();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRecordUtils!=null){
            // Stops recording on teardown even if a client bound and never called stopRecord.
            mRecordUtils.stopRecord();
        }
    }
}
