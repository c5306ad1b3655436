/*
 * Checks the notification plugin's dialogs, loader and toast on a page hosted by a real
 * WebviewActivity, so the dialogs have an activity window. Most calls go through execOffMain and
 * return null, with the dialog posted to the main thread. shown() runs the looper, returns the
 * latest dialog and requires it to be showing. The answer for the button pressed is then read with
 * messages(); answers give the zero-based buttonIndex, plus the typed value for a prompt.
 */
package com.eldero.android.jssdklib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;
import com.eldero.android.jssdklib.intent.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ApiConfig;
import app.dialog.TipDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
    private static final String PAGE = "https://pages.example/form.html";
    private JsPage page;

    @Before
    public void openPage() {
        ApiConfig.isvalid = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.URL, PAGE).putExtra(WebviewActivity.TITLE, "form");
        page = new JsPage(Robolectric.buildActivity(WebviewActivity.class, intent).setup().get(), PAGE);
    }

    @After
    public void restoreSwitch() {
        ApiConfig.notificationEnabled = true;
    }

    /** The call as the page's bridge thread makes it. */
    private String exec(String action, String args) throws Exception {
        return page.execOffMain("NotificationPlugin", action, args);
    }

    private static Dialog shown() {
        // idleFor also runs tasks posted with a delay of up to 50 ms, so the dialog is on screen
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the text from the toast's own view, so this only works for a toast whose view
        // holds an android.R.id.message TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void alertConfirmAndPromptAnswerWithTheButtonPressed() throws Exception {
        assertNull(exec("alert", "[\"t\",\"m\",\"OK\"]"));
        Dialog alert = shown();
        assertEquals("m", ((TextView) alert.findViewById(R.id.dialog_msg_tv)).getText().toString());
        alert.findViewById(R.id.dialog_positive_btn).performClick();
        // The positive button is index 0.
        assertTrue(page.messages().endsWith("{\"buttonIndex\":0}"));

        exec("confirm", "[\"t\",\"m\",[\"Yes\",\"No\"]]");
        shown().findViewById(R.id.dialog_negative_btn).performClick();
        // The negative button of a two-button confirm is index 1.
        assertTrue(page.messages().endsWith("{\"buttonIndex\":1}"));

        exec("prompt", "[\"t\",\"m\",[\"OK\"]]");
        Dialog prompt = shown();
        ((EditText) prompt.findViewById(R.id.dialog_et)).setText("typed");
        prompt.findViewById(R.id.dialog_positive_btn).performClick();
        // A prompt adds the text typed in its field as value.
        assertTrue(page.messages().endsWith("{\"buttonIndex\":0,\"value\":\"typed\"}"));
    }

    @Test
    public void promptFieldIsClearedOnlyWhereItsDeleteIconShows() throws Exception {
        exec("prompt", "[\"t\",\"m\",[\"OK\"]]");
        Dialog prompt = shown();
        EditText field = prompt.findViewById(R.id.dialog_et);
        field.setText("typed");
        // focus on the button: the field shows no delete icon
        prompt.findViewById(R.id.dialog_positive_btn).requestFocus();
        // The tap lands one pixel inside the right padding, where the field's delete icon sits.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - field.getPaddingRight() - 1, 5, 0);
        field.onTouchEvent(tap);
        // Without focus the icon is hidden, and the tap leaves the text as it was.
        assertEquals("typed", field.getText().toString());
        field.requestFocus();
        field.onTouchEvent(tap);
        // With focus, the same tap clears the field.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void confirmWithoutButtonsShowsNothing() throws Exception {
        page.exec("NotificationPlugin", "confirm", "[\"t\",\"m\",[]]");
        // An empty button list gives no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void actionSheetAnswersWithTheItemTapped() throws Exception {
        exec("actionSheet", "[\"Pick\",\"\",[\"a\",\"b\",\"c\"]]");
        RecyclerView list = shown().findViewById(R.id.dialog_list_rv);
        // There is one row for each item: a, b and c.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        // Tapping the second row answers index 1.
        assertTrue(page.messages().endsWith("{\"buttonIndex\":1}"));
    }

    @Test
    public void preloaderAndToast() throws Exception {
        exec("showPreloader", "[\"Loading\"]");
        Dialog loader = shown();
        // The loader is a TipDialog; hidePreloader dismisses it and answers success at once.
        assertTrue(loader instanceof TipDialog);
        assertTrue(page.exec("NotificationPlugin", "hidePreloader", "[]").endsWith("success"));
        assertFalse(loader.isShowing());

        assertTrue(page.exec("NotificationPlugin", "toast", "[\"Saved\"]").endsWith("success"));
        assertEquals("Saved", toastText());
    }

    @Test
    public void switchedOffItToastsAndNeverAnswers() throws Exception {
        ApiConfig.notificationEnabled = false;
        // With notificationEnabled off, the call returns null and shows a toast with the
        // switch-off text.
        assertNull(page.exec("NotificationPlugin", "toast", "[\"Saved\"]"));
        assertEquals("页面控件组件未被开启", toastText());
        // Nothing is sent to the page later either.
        assertNull(page.messages());
    }
}
