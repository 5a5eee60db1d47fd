/*
 * Drives MainActivity under Robolectric. The widgets are found by walking the window's view tree
 * and are then addressed by their index in screen order. calculate is the shared path through the
 * app's calculate button: it picks both modes, fills the fields and clicks. It then waits for any
 * background request and runs the main looper, so that the toast or result dialog exists when the
 * assertions read it. The server test starts the local CalcServer, so it passes only if the app
 * posts to the port named by the binomialcalculator.server system property.
 */
package jp.eldeza.apli.binomialcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CalcServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The fields that each mode uses: 分数入力, ％入力, 値入力, 範囲入力.
    private static final int[][] MODE_FIELDS = { { 0, 1 }, { 2 }, { 3, 4 }, { 5, 6, 7 } };

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    // In screen order: et11, et12, et13, et21 .. et25; the four radio buttons; both Clear
    // buttons and the calculate button.
    private final List<EditText> fields = new ArrayList<>();
    private final List<RadioButton> radios = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();

    @Before
    public void start() {
        // setup() creates, starts and resumes the activity. screenIsKeptOnOnlyInTheForeground
        // relies on it being resumed at the start.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The walk is depth first from the decor view, and that order is the screen order the
        // index constants assume.
        collect(activity.getWindow().getDecorView());
    }

    private void collect(View v) {
        // RadioButton is a subclass of Button, so it must be tested first, or the radio buttons
        // would end up in buttons. Only ViewGroups are descended into.
        if (v instanceof EditText) fields.add((EditText) v);
        else if (v instanceof RadioButton) radios.add((RadioButton) v);
        else if (v instanceof Button) buttons.add((Button) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
    }

    private static int color(View v) {
        // Fails with ClassCastException unless the background was set as a plain colour.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    // Checks that the fields of the given mode are on and white, and those of the other off and gray.
    private void assertMode(int on, int off) {
        // on and off should be the two rows of one radio group, such as 0 and 1.
        for (int i : MODE_FIELDS[on]) {
            assertTrue(fields.get(i).isEnabled());
            assertEquals(Color.WHITE, color(fields.get(i)));
        }
        for (int i : MODE_FIELDS[off]) {
            assertFalse(fields.get(i).isEnabled());
            assertEquals(Color.DKGRAY, color(fields.get(i)));
        }
    }

    // Picks both modes, types the texts into their fields, clicks the calculate button and waits
    // for the server request, if any. Returns the toast shown, or null.
    private String calculate(int probMode, int obsMode, String... texts) throws Exception {
        // The texts are consumed in order: first the probability fields, then the observed ones.
        // Their count must equal the fields of both modes together, for example 2 + 3 = 5 for
        // modes 0 and 3; too few throws ArrayIndexOutOfBoundsException.
        radios.get(probMode).performClick();
        radios.get(obsMode).performClick();
        int t = 0;
        for (int mode : new int[] { probMode, obsMode })
            for (int i : MODE_FIELDS[mode]) fields.get(i).setText(texts[t++]);
        // Reset so that a toast from an earlier call is not returned; null then means this click
        // showed none.
        ShadowToast.reset();
        // Index 2 is the calculate button; 0 and 1 are the two Clear buttons.
        buttons.get(2).performClick();
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // The serial executor runs its tasks one at a time in order, so this empty task completes
        // only after any task queued before it, such as the request the click started. When the
        // input was rejected, nothing was queued and it returns at once. If the wait passes 20
        // seconds, get throws TimeoutException.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(20, TimeUnit.SECONDS);
        // Runs the main-thread messages posted meanwhile, among them onPostExecute, so
        // MainActivity.response and its dialog have happened before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogMessage() {
        // Throws NullPointerException if no dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startShowsTheFormInFractionAndValueMode() {
        Window window = activity.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(android.R.style.Theme_Holo, (int) shadowOf(activity).callGetThemeResId());
        // Exactly eight fields are expected; MODE_FIELDS indexes into them.
        assertEquals(8, fields.size());
        assertTrue(radios.get(0).isChecked());
        assertTrue(radios.get(2).isChecked());
        // The form starts in mode 0 (fraction) and mode 2 (value).
        assertMode(0, 1);
        assertMode(2, 3);
    }

    @Test
    public void probabilityModeSwitchesItsFields() {
        radios.get(1).performClick();
        assertMode(1, 0);
        radios.get(0).performClick();
        assertMode(0, 1);
    }

    @Test
    public void observedModeSwitchesItsFields() {
        radios.get(3).performClick();
        assertMode(3, 2);
        radios.get(2).performClick();
        assertMode(2, 3);
    }

    @Test
    public void eachClearEmptiesOnlyItsSection() {
        for (EditText field : fields) field.setText("5");
        buttons.get(0).performClick();
        // The first Clear empties indices 0 to 2, which are the probability fields of both its
        // modes; the observed fields still hold "5" until the second Clear.
        for (int i = 0; i < 8; i++) assertEquals(i < 3 ? "" : "5", fields.get(i).getText().toString());
        buttons.get(1).performClick();
        for (EditText field : fields) assertEquals("", field.getText().toString());
    }

    @Test
    public void focusTurnsAFieldYellowAndLeavingItRestoresItsModesColour() {
        EditText first = fields.get(0), second = fields.get(1);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        first.requestFocus();
        assertEquals(Color.YELLOW, color(first));
        // The keyboard is shown on the first field so that the check below proves moving focus
        // hides it.
        imm.showSoftInput(first, 0);
        second.requestFocus();
        assertEquals(Color.WHITE, color(first));
        assertEquals(Color.YELLOW, color(second));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // A field grayed out by the radio buttons stays gray when it loses focus.
        radios.get(1).performClick();
        // Focus moves away from the second field only here, after radio 1 has disabled it. Its
        // restored colour must therefore be its mode's gray, not white.
        fields.get(2).requestFocus();
        assertEquals(Color.DKGRAY, color(second));
    }

    @Test
    public void badInputIsRejectedWithItsToast() throws Exception {
        String prob = "確率入力に問題があります", obs = "実測値入力に問題があります";
        assertEquals(prob + "（未入力または数字以外を入力）", calculate(0, 2, "1", "", "1", "6"));
        assertEquals(prob + "（有効範囲外）", calculate(0, 2, "0", "6", "1", "6"));
        assertEquals(prob + "（有効範囲外）", calculate(0, 2, "1", "0", "1", "6"));
        // 7 of 6 gives a probability of 7/6, above 1, hence the over-100% message.
        assertEquals(prob + "（１００％を超えている）", calculate(0, 2, "7", "6", "1", "6"));
        assertEquals(prob + "（有効範囲外）", calculate(1, 2, "100.5", "1", "6"));
        assertEquals(prob + "（有効範囲外）", calculate(1, 2, "0", "1", "6"));
        assertEquals(obs + "（未入力または数字以外を入力）", calculate(0, 2, "1", "6", "-", "6"));
        assertEquals(obs + "（有効範囲外）", calculate(0, 2, "1", "6", "-1", "6"));
        assertEquals(obs + "（有効範囲外）", calculate(0, 2, "1", "6", "1", "0"));
        // Seven hits in six trials gives the bare observed-input message with no reason appended.
        assertEquals(obs, calculate(0, 2, "1", "6", "7", "6"));
        assertEquals(obs + "（有効範囲外）", calculate(0, 3, "1", "6", "-1", "5", "10"));
        assertEquals(obs + "（有効範囲外）", calculate(0, 3, "1", "6", "0", "0", "10"));
        assertEquals(obs + "（有効範囲外）", calculate(0, 3, "1", "6", "2", "5", "0"));
        assertEquals(obs + "（整数のみ）", calculate(0, 3, "1", "6", "2.5", "5", "10"));
        assertEquals(obs + "（整数のみ）", calculate(0, 3, "1", "6", "2", "5", "10.5"));
        // A lower bound of 5 above an upper bound of 2 is reported as a reversed range.
        assertEquals(obs + "（範囲指定が逆）", calculate(0, 3, "1", "6", "5", "2", "10"));
        assertEquals(obs + "（１００％を超えている）", calculate(0, 3, "1", "6", "2", "12", "10"));
    }

    @Test
    public void calculateShowsTheServersAnswerInTheResultDialog() throws Exception {
        // Throws if the system property is unset, since URI.create then gets null.
        CalcServer server = new CalcServer(URI.create(System.getProperty("binomialcalculator.server")).getPort());
        try {
            // null means no toast, so the input passed validation and the request went out.
            assertNull(calculate(0, 2, "1", "6", "1", "6"));
            String msg = dialogMessage();
            assertTrue(msg, msg.startsWith("《 計 算 結 果 》\n\n確率1.0 ／ 6.0のもとで\n実測値1.0回 ／ 6.0回の状況になる確率は？\n\n"));
            // The expected value is 6 · (1/6) · (5/6)^5 = 3125/7776 ≈ 0.401878, shown as a
            // percent.
            assertEquals(40.18775720164609, percent(msg), 1e-9);
            assertNull(calculate(1, 3, "50", "2", "5", "10"));
            msg = dialogMessage();
            assertTrue(msg, msg.startsWith("《 計 算 結 果 》\n\n確率50.0％のもとで\n実測値2～5回 ／ 10回の状況になる確率は？\n\n"));
            // At p = 0.5, the cases of 2 to 5 hits among 10 trials number 45 + 120 + 210 + 252 =
            // 627 out of 2^10 = 1024.
            assertEquals(100.0 * 627 / 1024, percent(msg), 1e-9);
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            server.stop();
        }
        // With no server to answer, the dialog shows the fallback text.
        calculate(0, 2, "1", "6", "1", "6");
        // With the server stopped, the connection fails and the empty reply makes the dialog show
        // its fallback text.
        assertTrue(dialogMessage().endsWith("回の状況になる確率は？\n\n計算不可%\n"));
    }

    private static double percent(String msg) {
        assertTrue(msg, msg.endsWith("%\n"));
        // The number is the text between the last blank line and the trailing "%\n".
        return Double.parseDouble(msg.substring(msg.lastIndexOf("\n\n") + 2, msg.length() - 2));
    }

    @Test
    public void menuItemsOpenTheirPagesInTheWebView() {
        Menu menu = new RoboMenu(activity);
        // The menu is built straight into a RoboMenu. Items are looked up by the ids 1 and 2 that
        // onCreateOptionsMenu is expected to assign.
        activity.onCreateOptionsMenu(menu);
        assertEquals("プライバシーポリシー", menu.findItem(1).getTitle().toString());
        assertEquals("CalcApps Home Page", menu.findItem(2).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(1));
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://calc-apps.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // Each selection must set JavaScript itself: off for the privacy page, then on for the
        // home page.
        assertFalse(web.getSettings().getJavaScriptEnabled());

        activity.onOptionsItemSelected(menu.findItem(2));
        web = activity.findViewById(R.id.webview);
        assertEquals("https://calc-apps.example/home/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void screenIsKeptOnOnlyInTheForeground() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        // Pausing must clear the flag and resuming must set it again.
        controller.pause();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        controller.resume();
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void randGivesEveryWholeNumberBelowMax() {
        Set<Integer> seen = new HashSet<>();
        // With 300 draws, the chance that one of the three values never appears is 3 · (2/3)^300,
        // far too small to matter.
        for (int i = 0; i < 300; i++) seen.add(activity.rand(3));
        assertEquals(Set.of(0, 1, 2), seen);
        assertThrows(IllegalArgumentException.class, () -> activity.rand(0));
    }
}
