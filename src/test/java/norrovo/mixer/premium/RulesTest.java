/*
 * Runs two helper rules under Robolectric: how mp3List formats millisecond durations, and that
 * mobencodes text survives encrypt, hex conversion and decryptForSdk while empty input is refused.
 */
package norrovo.mixer.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void durationsShowHoursOnlyWhenThereAreAnyAndPadSeconds() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s. Minutes stay unpadded even after hours, and only
        // seconds get two digits.
        assertEquals("1:2:05", mp3List.formateMilliSeccond(3725000));
        assertEquals("3:07", mp3List.formateMilliSeccond(187000));
        assertEquals("10:15", mp3List.formateMilliSeccond(615000));
        // 999 ms is under a second, so it rounds down to zero.
        assertEquals("0:00", mp3List.formateMilliSeccond(999));
    }

    @Test
    public void encodedTextComesBackAndEmptyTextIsRefused() throws Exception {
        mobencodes codes = new mobencodes();
        String sealed = mobencodes.bytesToHex(codes.encrypt("Mix my name"));
        assertEquals("Mix my name", codes.decryptForSdk(sealed));
        assertThrows(Exception.class, () -> codes.encrypt(""));
    }
}
