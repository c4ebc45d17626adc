/*
 * Re-encodes a recorded audio file through the AudioProcess library, writing the output next to
 * the input with an .ogg suffix. The public method runs the work as a task passed to ThreadUtils
 * and returns at once; the result reaches ProcessAudioListener along with the caller's stream id.
 * The private method creates a handle, sets the encoder parameters, initializes it, processes the
 * file and then releases the handle. It returns the output path only if that file exists
 * afterward, and null on any failure.
 */
package com.zaltator.pupil.third.processaudio;

import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.ThreadUtils;
import com.iflytek.audio.AudioProcess;

public class ProcessAudio {


    /**
     * speex封装（异步），结果通过监听回调
     * @param inFilePath 输入文件路径
     */
    public static void speexProcssFile(final String stream_id, final String inFilePath, final ProcessAudioListener listener){
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is called inside the queued task, not on the caller's stack;
                // outFilePath is null if encoding failed or no output file appeared.
                listener.stopRecord(stream_id,speexProcssFile(inFilePath));
            }
        });
    }

    /**
     * speex封装
     * @param inFilePath 输入文件路径
     * @return 输出文件名称
     */
    private static String speexProcssFile(String inFilePath){
        String retFilePath = null;
        try {
            // At 16000 samples per second, a bit rate of 32000 bits per second means 2 bits per
            // sample, so 10 s of mono input comes to about 40000 bytes of encoded audio.
            int nSampleRate = 16000;  //采样率（每秒的音频点采集数）
            int nBitRate = 32000;  //比特率
            int nChannel = 1; //单声道为1，立体声为2
            int nWithOgg = 1;
            int nVBR = 0;
            int nHandle = AudioProcess.createInstance(4);
            AudioProcess.setParam(nHandle, "sampleRate", nSampleRate);
            AudioProcess.setParam(nHandle, "channels", nChannel);
            AudioProcess.setParam(nHandle, "bitRate", nBitRate);
            AudioProcess.setParam(nHandle, "withOgg", nWithOgg);
            AudioProcess.setParam(nHandle, "vbr", nVBR);
            // If init fails, the handle is destroyed without unInit and the method returns null.
            int ret = AudioProcess.init(nHandle);
            if (0 == ret) {
                String targetPath = inFilePath + ".ogg";
                try {
                    AudioProcess.procssFile(nHandle, inFilePath, targetPath);
                } finally {
                    AudioProcess.unInit(nHandle);
                    AudioProcess.destroyInstance(nHandle);
                }

                // Success is judged only by the output file existing; procssFile's result is not
                // checked.
                if(FileUtils.exists(targetPath)){
                    retFilePath = targetPath;
                }
            } else {
                AudioProcess.destroyInstance(nHandle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return retFilePath;
    }


    public interface ProcessAudioListener{
        void stopRecord(String streamId,String outFilePath);
    }
}
