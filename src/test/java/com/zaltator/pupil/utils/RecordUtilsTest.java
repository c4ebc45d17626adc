/*
 * Records through RecordUtils after VoiceSource.speak() and checks both of its outputs. The first
 * is the WAV file, whose data part must equal the bytes handed to streamData. The second is the
 * Ogg Speex file passed to finshRecord, together with the PointTimeInfo for the current audio
 * stream.
 */
package com.zaltator.pupil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltator.pupil.logic.AudioStreamPointManager;
import com.zaltator.pupil.model.audiostream.AudioStreamScorePack;
import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.VoiceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordUtilsTest {

    /** Records a WAV from the microphone, streams its bytes, and hands on a real Ogg Speex file. */
    @Test
    public void recordsWavStreamsItAndEncodesOggSpeex() throws Exception {
        VoiceSource.speak();
        AudioStreamScorePack pack = new AudioStreamScorePack();
        pack.questId = "m1_0";
        // The score pack is sent before recording starts, so the PointTimeInfo of the finished
        // recording can be matched to the streamId the pack holds.
        AudioStreamPointManager.sendAudioStreamScorePack(pack);
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r.wav");
        final long[] streamed = {0};
        final Object[] done = new Object[2];
        RecordUtils.getInstance().startRecord(wav, new RecordUtils.RecordListener() {
            public void startRecord(File destFile) {
            }

            public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
                done[0] = oggFilePath;
                done[1] = pointTimeInfo;
            }

            public void stopRecord(File destFile) {
            }

            public void recording(long millisecond, int mVolume) {
            }

            public void recordError() {
            }

            public void recordPermissionForbidden() {
            }

            public void recordEmpty() {
            }

            public void streamData(byte[] data, int len) {
                streamed[0] += len;
            }
        });
        // Recording runs until 16000 bytes have reached streamData. stopRecord then ends it, and
        // encoding finishes later, so a second wait polls for the PointTimeInfo slot.
        Await.until("half a second recorded", () -> streamed[0] >= 16000);
        RecordUtils.getInstance().stopRecord();
        Await.until("the recording encoded", () -> done[1] != null);

        byte[] wavBytes = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(wavBytes, 0, 4, StandardCharsets.US_ASCII));
        // A canonical WAV header is 44 bytes, so the file length minus 44 must equal the total
        // streamed.
        assertEquals(streamed[0], wavBytes.length - 44);
        assertNotNull(done[0]);
        byte[] ogg = Files.readAllBytes(new File((String) done[0]).toPath());
        assertEquals("OggS", new String(ogg, 0, 4, StandardCharsets.US_ASCII));
        // The first Ogg page header is 27 bytes plus a one-entry segment table, so the Speex
        // header's eight-byte magic starts at offset 28.
        assertEquals("Speex   ", new String(ogg, 28, 8, StandardCharsets.US_ASCII));
        // The encoded file must be smaller than a quarter of the WAV file's size.
        assertTrue(ogg.length < wavBytes.length / 4);
        assertEquals(pack.streamId, ((PointTimeInfo) done[1]).getStreamId());
    }
}
