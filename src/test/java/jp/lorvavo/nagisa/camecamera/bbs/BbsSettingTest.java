/*
 * Robolectric test of the board settings screen, run against the local server. It checks that the
 * user name is saved both to the preference summary and to the server profile. The tutorial,
 * inquiry and agreement rows must start the right screens, and the inquiry mail and agreement text
 * must come from their asset files. The screen must also come back bound after its process ended.
 * open builds a fresh settings activity and returns the PreferenceFragment in its content view.
 * click taps a row through the list, so the test exercises the same path as a finger would.
 */
package jp.lorvavo.nagisa.camecamera.bbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.TestSupport;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsAgreementActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsSettingActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.help.HelpActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BbsSettingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    private static PreferenceFragment open() {
        // Each call builds a new activity, so a second call shows whatever the screen loads on a
        // fresh start.
        BbsSettingActivity setting = Robolectric.buildActivity(BbsSettingActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        return (PreferenceFragment) setting.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    private static Preference click(PreferenceFragment fragment, int key) {
        // Taps through the list adapter, so the row's own click handling runs rather than a direct
        // call on the preference.
        Preference preference = fragment.findPreference(fragment.getString(key));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by identity because the adapter hands out the preference objects
            // themselves. A key with no row clicks nothing.
            if (list.getAdapter().getItem(i) == preference) {
                // getChildAt(i) is row i only while the list is not scrolled, which holds on this
                // short list at 640dp.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        TestSupport.waitFor(() -> true);
        return preference;
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Reads the whole asset as UTF-8 text, so the comparisons see exactly the file's
            // characters.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsShowAndChangeTheNameAndOpenGuideInquiryAndAgreement() throws Exception {
        // The board is opened first so that a board user id exists for the profile check below.
        BbsTopActivity top = Bbs.open();
        PreferenceFragment fragment = open();
        EditTextPreference name = (EditTextPreference) fragment.findPreference(fragment.getString(R.string.setting_key_user_name));
        // With no name set, the summary shows the no-name text.
        assertEquals(fragment.getString(R.string.bbs_user_no_name), name.getSummary().toString());

        click(fragment, R.string.setting_key_user_name);
        name.getEditText().setText("カメ吉");
        ((AlertDialog) name.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitForDialog(fragment.getString(R.string.saved));
        assertEquals(fragment.getString(R.string.saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("カメ吉", name.getSummary().toString());
        // The server answers profile.json only when uuid and user_id belong to the same user, so
        // both come from the app's stored values.
        JSONObject profile = new JSONObject(TestSupport.post(Constants.BBS_API_URL + "/users/profile.json",
                "uuid=" + Utils.getBbsUuidFromPref(top) + "&user_id=" + Bbs.userId(top)));
        assertEquals("カメ吉", profile.getJSONObject("User").getString("name"));

        PreferenceFragment again = open();
        Preference shown = again.findPreference(again.getString(R.string.setting_key_user_name));
        // A fresh screen must load the name again, maybe after a delay, so the test waits for it.
        TestSupport.waitFor(() -> "カメ吉".equals(String.valueOf(shown.getSummary())));

        click(again, R.string.setting_key_tutorial);
        Intent help = shadowOf(again.getActivity()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Builds the help screen from the intent to make sure it can start.
        Robolectric.buildActivity(HelpActivity.class, help).setup();

        click(again, R.string.setting_key_inquiry);
        Intent mail = shadowOf(again.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"inquiry@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail text is the asset template filled with the OS release and device model, in that
        // order.
        assertEquals(String.format(asset("inquiry_mail.txt"), Build.VERSION.RELEASE, Build.MODEL),
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // Also checked separately, so that a template without placeholders cannot pass the
        // equality check with neither value in the mail.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.VERSION.RELEASE)
                && mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));

        click(again, R.string.setting_key_agreement);
        Intent agreement = shadowOf(again.getActivity()).getNextStartedActivity();
        BbsAgreementActivity shownAgreement = Robolectric.buildActivity(BbsAgreementActivity.class, agreement).setup().get();
        // Relies on the agreement layout: content view, then its scrolling child, then a container
        // whose first child is the text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shownAgreement.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        assertEquals(asset("agreement.txt"), text.getText().toString());

        // Brought back after its process ended: the saved screen comes back bound, with the name.
        Bundle saved = new Bundle();
        // Saves the state of a settled settings screen, as the system would before ending its
        // process.
        Robolectric.buildActivity(BbsSettingActivity.class).setup().saveInstanceState(saved);
        // A new process starts with these static fields unset. Clearing them through reflection
        // imitates that, and field.set(null, null) needs them to be static.
        for (String key : new String[] {"KEY_USER_NAME", "KEY_TUTORIAL", "KEY_INQUIRY", "KEY_AGREEMENT"}) {
            Field field = BbsSettingActivity.class.getDeclaredField(key);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Restoring from the saved bundle must rebind the rows and show the name again.
        BbsSettingActivity restored = Robolectric.buildActivity(BbsSettingActivity.class).setup(saved).get();
        PreferenceFragment back = (PreferenceFragment) restored.getFragmentManager().findFragmentById(android.R.id.content);
        Preference restoredName = back.findPreference(back.getString(R.string.setting_key_user_name));
        TestSupport.waitFor(() -> "カメ吉".equals(String.valueOf(restoredName.getSummary())));
    }
}
