/*
 * Robolectric tests that seed the hosts file with a known text, start HostActivity, and check the
 * list rows, dialogs and files that each screen action produces. Every test calls launch first,
 * which sets the activity and list fields that all the helpers read. The helpers then click rows,
 * run options-menu items by id, pick long-press dialog items and confirm the edit dialog. The list
 * is populated again after each change, because rows are read from its child views rather than
 * from the adapter.
 */
package com.dorsalor.hosteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalor.hosteditor.comons.HostConstrains;
import com.dorsalor.hosteditor.comons.HostUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Drives every job of the screen as a user would. Runs only inside stubs/device, where /etc/hosts
 * is a scratch file and /sdcard a private folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    /**
     * The tests both seed this file and read it back to check what a save wrote.
     */
    private static final Path HOSTS = Paths.get(HostUtils.HOST_PATH);
    /**
     * Save writes this copy before the hosts file, so one test turns the path into a directory to
     * make that first step fail.
     */
    private static final Path SD_COPY = Paths.get(HostUtils.SD_CARD_PATH);
    private HostActivity activity;
    private ListView list;

    @Before
    public void requireDevice() throws Exception {
        // Fails before anything is written when /sdcard is absent, because outside the device
        // environment HOSTS would be the machine's own file.
        assertTrue("no /sdcard: run the tests through stubs/device (stubs/device mvn -B test), "
                   + "or saving would overwrite this machine's /etc/hosts", new File("/sdcard").isDirectory());
        // Deleting any leftover copy means the save assertions read only what this test wrote.
        Files.deleteIfExists(SD_COPY);
    }

    @After
    public void removeCopy() throws Exception {
        Files.deleteIfExists(SD_COPY);
    }

    /**
     * The file is written before setup() so that the activity's first load sees this text.
     */
    private void launch(String hosts) throws Exception {
        Files.write(HOSTS, hosts.getBytes());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.hostListView);
        // Without this the list has no child views and every helper below would find nothing at
        // getChildAt.
        shadowOf(list).populateItems();
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ItemTitle)).getText().toString();
    }

    private String address(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.ItemText)).getText().toString();
    }

    private int icon(int row) {
        ImageView image = (ImageView) list.getChildAt(row).findViewById(R.id.ItemImage);
        // Returns the drawable's source resource id, so tests compare it with R.drawable.checked
        // or not_checked.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void menu(int id) {
        // The tests use ids 0 to 5 as add, save, reload, restart browser, about and exit.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
    }

    private AlertDialog longPressChoose(int row, int item) {
        // The long press opens a list dialog, where item 0 edits and item 1 deletes. Callers use
        // the returned dialog only after choosing edit.
        list.getChildAt(row).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void fillAndSave(AlertDialog dialog, String domain, String ip) {
        ((EditText) dialog.findViewById(R.id.domainEditText)).setText(domain);
        ((EditText) dialog.findViewById(R.id.ipEditText)).setText(ip);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the rows are rebuilt.
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
    }

    private String browserRestarted() {
        // Reads the package the activity last passed to ActivityManager for killing as a
        // background process.
        return shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void launchListsEachNonEmptyLineWithCommentedOnesDisabled() throws Exception {
        // Six non-empty lines hold five entries; the blank line is skipped. A "#" with or without
        // a following space disables the row, a tab separates like a space, and "#comment" becomes
        // domain "comment" with an empty address.
        launch("127.0.0.1 localhost\n\n#10.0.0.2   ads.example.com\n10.0.0.3\ttab.example.com\n"
               + "# 10.0.0.5 spaced.example.com\n#comment\n");
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("localhost", title(0));
        assertEquals("127.0.0.1", address(0));
        assertEquals(R.drawable.checked, icon(0));
        assertEquals("ads.example.com", title(1));
        assertEquals(R.drawable.not_checked, icon(1));
        assertEquals("tab.example.com", title(2));
        assertEquals("10.0.0.3", address(2));
        assertEquals("spaced.example.com", title(3));
        assertEquals("10.0.0.5", address(3));
        assertEquals("comment", title(4));
        assertEquals("", address(4));
    }

    @Test
    public void tapFlipsEnabledAndIcon() throws Exception {
        launch("127.0.0.1 localhost\n");
        // The click flips HOST_ENABLE in the shared HostUtils.hostItems, and repopulating
        // refreshes the icon.
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertEquals(false, HostUtils.hostItems.get(0).get(HostConstrains.HOST_ENABLE));
        assertEquals(R.drawable.not_checked, icon(0));
    }

    @Test
    public void editOpensFilledDialogAndReplacesTheRow() throws Exception {
        launch("127.0.0.1 localhost\n#10.0.0.2 ads.example.com\n");
        AlertDialog dialog = longPressChoose(1, 0);
        assertEquals("ads.example.com", ((EditText) dialog.findViewById(R.id.domainEditText)).getText().toString());
        assertEquals("10.0.0.2", ((EditText) dialog.findViewById(R.id.ipEditText)).getText().toString());
        // Unchecked because the file line was commented; it is left untouched, so the edited row
        // stays disabled.
        assertFalse(((CheckBox) dialog.findViewById(R.id.enableCheckBox)).isChecked());
        fillAndSave(dialog, "edited.example.com", "10.0.0.3");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("edited.example.com", title(1));
        assertEquals(R.drawable.not_checked, icon(1));
    }

    @Test
    public void deleteRemovesTheRowButNotTheFileLine() throws Exception {
        launch("127.0.0.1 localhost\n10.0.0.2 ads.example.com\n");
        // Deletion only changes the list; with no save, the file keeps both lines.
        longPressChoose(0, 1);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ads.example.com", title(0));
        assertEquals("127.0.0.1 localhost\n10.0.0.2 ads.example.com\n", new String(Files.readAllBytes(HOSTS)));
    }

    @Test
    public void addOpensEnabledEmptyDialogAndAppendsARow() throws Exception {
        launch("127.0.0.1 localhost\n");
        menu(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.domainEditText)).getText().toString());
        // A new entry starts enabled, so the appended row shows the checked icon.
        assertTrue(((CheckBox) dialog.findViewById(R.id.enableCheckBox)).isChecked());
        fillAndSave(dialog, "new.example.com", "10.0.0.4");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("localhost", title(0));
        assertEquals("new.example.com", title(1));
        assertEquals(R.drawable.checked, icon(1));
    }

    @Test
    public void saveWritesCopyAndHostsThenRestartsBrowser() throws Exception {
        launch("127.0.0.1 localhost\n10.0.0.2 ads.example.com\n");
        shadowOf(list).performItemClick(1);
        menu(1);
        // The disabled row is written back with "#" directly before the address, and the copy and
        // the hosts file match.
        String saved = "127.0.0.1 localhost\n#10.0.0.2 ads.example.com\n";
        assertEquals(saved, new String(Files.readAllBytes(SD_COPY)));
        assertEquals(saved, new String(Files.readAllBytes(HOSTS)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tipSaveSuccessTitle), shadowOf(dialog).getTitle().toString());
        // Confirming the success dialog is what restarts the browser.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.android.browser", browserRestarted());
    }

    @Test
    public void saveShowsErrorAndLeavesHostsWhenTheCopyOrTheRootWriteFails() throws Exception {
        launch("127.0.0.1 localhost\n");
        shadowOf(list).performItemClick(0);
        // A directory at the copy path makes the copy write fail before the hosts file is touched.
        Files.createDirectory(SD_COPY);
        menu(1);
        AlertDialog copyError = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tipSaveErrorTitle), shadowOf(copyError).getTitle().toString());
        Files.delete(SD_COPY);
        // The read-only remount makes the write to the hosts file fail. The finally block restores
        // rw so later tests can still seed the file.
        remountHosts("ro");
        try {
            menu(1);
        } finally {
            remountHosts("rw");
        }
        AlertDialog writeError = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog shows that the second save raised its own error.
        assertNotSame(copyError, writeError);
        assertEquals(activity.getString(R.string.tipSaveErrorTitle), shadowOf(writeError).getTitle().toString());
        // Row 0 was disabled, yet the file still holds the original enabled line.
        assertEquals("127.0.0.1 localhost\n", new String(Files.readAllBytes(HOSTS)));
    }

    private static void remountHosts(String mode) throws Exception {
        // Requires mount to exit with 0, so the test stops if the remount is refused.
        assertEquals(0, new ProcessBuilder("mount", "-o", "remount,bind," + mode, HostUtils.HOST_PATH)
                        .inheritIO().start().waitFor());
    }

    @Test
    public void reloadReadsTheFileAgainDroppingChanges() throws Exception {
        launch("127.0.0.1 localhost\n");
        shadowOf(list).performItemClick(0);
        // The file changes on disk after the launch. Reload must show this new text and drop the
        // earlier flip, so row 0 is checked again.
        Files.write(HOSTS, "127.0.0.1 localhost\n10.0.0.2 ads.example.com\n".getBytes());
        menu(2);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.checked, icon(0));
        assertEquals("ads.example.com", title(1));
    }

    @Test
    public void restartBrowserMenuRestartsTheStockBrowser() throws Exception {
        launch("127.0.0.1 localhost\n");
        menu(3);
        assertEquals("com.android.browser", browserRestarted());
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        launch("127.0.0.1 localhost\n");
        menu(4);
        assertEquals(activity.getString(R.string.aboutValue),
                     shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        launch("127.0.0.1 localhost\n");
        menu(5);
        assertTrue(activity.isFinishing());
    }
}
