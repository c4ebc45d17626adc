/*
 * Tests the device-safety screen that the log-in flow opens when the server asks to check the
 * device. setUp leaves userInfo as the log-in screen would, and tip builds SafetyTipActivity with
 * a given safety_device_type. One test lists one registered device, follows the check to
 * ValidationPhoneActivity, has a wrong code refused and the SMS code accepted, and ends on
 * MainTabAct. The other lists three devices and checks that the screen offers no check and sends
 * the user back to LoginActivity.
 */
package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Device safety: the account's devices and what is left of its allowance, then the SMS check that adds this device. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTipActivityTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // as LoginActivity leaves it when the server asks for the device check
        EtsApplication.userInfo.setPhone(TestSession.PHONE);
        // The temporary password is set with the phone; the validation screen may need both to
        // finish the log-in once the code passes.
        EtsApplication.userInfo.setTempPassword(TestSession.PASSWORD);
    }

    /**
     * Each test picks the device type through the safety_device_type extra; the screen reads it
     * when it is created.
     */
    private static SafetyTipActivity tip(int type) {
        Intent intent = new Intent(EtsApplication.getContext(), SafetyTipActivity.class);
        intent.putExtra("safety_device_type", type);
        return Robolectric.buildActivity(SafetyTipActivity.class, intent).setup().get();
    }

    @Test
    public void aNewDeviceJoinsWithTheSmsCode() {
        // Seeds the account with exactly one registered device, so the list below holds one row
        // after its divider.
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "Pixel 7");
        SafetyTipActivity tip = tip(1);
        LinearLayout devices = (LinearLayout) tip.findViewById(R.id.layout_device);
        // a divider, then one row per device
        Await.until("the device list", () -> devices.getChildCount() == 2);
        // Child 0 is the divider, so the first device row is child 1.
        assertEquals("Pixel 7", text(devices.getChildAt(1), R.id.tv_device_name));
        assertEquals("Android", text(devices.getChildAt(1), R.id.tv_device_type));
        // The allowance line lies outside layout_device, so it is looked up from the whole window.
        assertEquals("还可添加2台常用设备", text(tip.getWindow().getDecorView(), R.id.tv_allow_devices));

        // With devices still allowed, tv_validation opens the SMS check rather than going back.
        LoginActivityTest.click(tip.findViewById(R.id.tv_validation));
        Intent next = shadowOf(tip).getNextStartedActivity();
        assertEquals(ValidationPhoneActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the check screen gets whatever extras the tip screen
        // passed.
        ValidationPhoneActivity check = Robolectric.buildActivity(ValidationPhoneActivity.class, next).setup().get();
        // The phone shown must be the one setUp put into userInfo.
        assertEquals(TestSession.PHONE, text(check.getWindow().getDecorView(), R.id.tv_user_phone));
        LoginActivityTest.click(check.findViewById(R.id.tv_code_time));
        Await.until("the code sent", () -> "短信验证码已下发，请注意查收".equals(ShadowToast.getTextOfLatestToast()));

        // a wrong code is refused, the one sent by SMS adds this device
        String code = TestSession.smsCode(TestSession.PHONE);
        EditText input = (EditText) check.findViewById(R.id.et_auth_code);
        // Picks a code that cannot match: if the real code is "0000" it types "1111", else "0000".
        input.setText("0000".equals(code) ? "1111" : "0000");
        LoginActivityTest.click(check.findViewById(R.id.tv_ok));
        Await.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        input.setText(code);
        LoginActivityTest.click(check.findViewById(R.id.tv_ok));
        // peekNextStartedActivity only looks, so the next line can still take the same intent off
        // the queue.
        Await.until("the main screen", () -> shadowOf(check).peekNextStartedActivity() != null);
        assertEquals(MainTabAct.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastTheAllowanceTheDeviceCannotJoin() {
        // Three devices give four children below: one divider and three rows.
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "Pixel 7,Galaxy S21,Mi 11");
        SafetyTipActivity tip = tip(3);
        LinearLayout devices = (LinearLayout) tip.findViewById(R.id.layout_device);
        Await.until("the device list", () -> devices.getChildCount() == 4);
        assertEquals("不可变更设备", text(tip.getWindow().getDecorView(), R.id.tv_allow_devices));
        // Past the allowance, the validation button changes its text and only acknowledges.
        assertEquals("我知道了", text(tip.getWindow().getDecorView(), R.id.tv_validation));

        LoginActivityTest.click(tip.findViewById(R.id.tv_validation));
        // Clicking it now returns to LoginActivity instead of opening the SMS check.
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of a TextView under root; throws if the id is missing or is not a TextView.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
