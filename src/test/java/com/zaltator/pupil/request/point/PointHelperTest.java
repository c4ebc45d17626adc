/*
 * Drives PointHelper end to end against the StandInServer. A voice clip is written as PCM, encoded
 * by AudioProcess into a sibling .ogg file, described in a PointRequestBean and scored. The
 * listener's two callbacks fill one-slot arrays that the test polls. The result's xml, its kept
 * detail copy and the uploaded recording are then checked.
 */
package com.zaltator.pupil.request.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.testing.VoiceSource;
import com.zaltator.standin.StandInServer;
import com.iflytek.audio.AudioProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PointHelperTest {

    @Before
    public void setUp() {
        // The server and the seeded pupil's log-in come first, so that EtsApplication.userInfo
        // holds a token before PointHelper sends anything.
        StandInServer.ensureStarted();
        TestSession.logIn();
    }

    /** A recording goes up through the signed form, is marked, polled, and its result xml fetched and stored again. */
    @Test
    public void aRecordingIsUploadedScoredByFileAndItsResultKept() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File pcm = new File(dir, "apple.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // The file sits in the app's files dir, so one path serves both AudioProcess and the
            // bean.
            out.write(VoiceSource.voice(1000));
        }
        int handle = AudioProcess.createInstance(4);
        AudioProcess.setParam(handle, "sampleRate", 16000);
        AudioProcess.init(handle);
        // The encoded copy is written next to the PCM as apple.pcm.ogg; only the PCM path is
        // handed to the bean below.
        AudioProcess.procssFile(handle, pcm.getPath(), pcm.getPath() + ".ogg");

        PointRequestBean bean = new PointRequestBean();
        bean.setMaterialId("m10113-1");
        bean.setMarkType("read_word");
        bean.setEngineType("1");
        bean.setPointResXmlDir(new File(dir, "res").getPath());
        bean.setWovpath(pcm.getPath(), true);
        // One-element arrays let the anonymous listener store what the polling lambda and the
        // asserts read afterwards.
        final PointResData[] result = new PointResData[1];
        final String[] error = new String[1];
        PointHelper helper = new PointHelper(RuntimeEnvironment.getApplication());
        helper.setPointListener(new PointHelper.PointListener() {
            public void onSuccess(PointResData data) {
                result[0] = data;
            }

            public void onError(String msg, PointResData data) {
                error[0] = msg;
            }
        });
        helper.getPoint(bean);
        // Await.until idles the main looper and rechecks every 20 ms until either callback has
        // fired. It fails after 20 s, so a hang shows as a timeout rather than a null dereference.
        Await.until("the score", () -> result[0] != null || error[0] != null);

        assertEquals(null, error[0]);
        assertTrue(Float.parseFloat(result[0].getScore()) >= 4);
        // getXml holds a local file path; the file is read back as UTF-8 and must contain the
        // scored word.
        String xml = new String(Files.readAllBytes(new File(result[0].getXml()).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<word content=\"apple\""));
        assertNotNull(result[0].getDetail_file_id());
        // the review of a new install downloads the kept copy
        assertEquals(xml, new String(get(result[0].getDetail_file_url()), StandardCharsets.UTF_8));
        // The uploaded recording must come back starting with the four ASCII bytes of a RIFF
        // header.
        byte[] recording = get(result[0].getUpload_file_url());
        assertEquals("RIFF", new String(recording, 0, 4, StandardCharsets.US_ASCII));
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies until read returns -1 at end of stream, so the result is the whole response
            // body.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
