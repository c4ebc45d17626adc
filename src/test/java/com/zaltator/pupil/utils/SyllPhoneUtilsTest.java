package com.zaltator.pupil.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scored text shows each phone code of the result XML as its phonetic symbol. */
@RunWith(RobolectricTestRunner.class)
public class SyllPhoneUtilsTest {
    @Test
    public void codesMapToSymbolsAndUnknownCodesToNothing() {
        SyllPhoneUtils utils = SyllPhoneUtils.getInstance();
        assertEquals("θ", utils.getPhoneBySyll("th"));
        assertEquals("j", utils.getPhoneBySyll("y"));
        // "uw" is the vowel of "food", "ur" the one of "tour"
        assertEquals("u:", utils.getPhoneBySyll("uw"));
        assertEquals("ʊə", utils.getPhoneBySyll("ur"));
        assertEquals("", utils.getPhoneBySyll("TH"));
        assertEquals("", utils.getPhoneBySyll(null));
    }
}
