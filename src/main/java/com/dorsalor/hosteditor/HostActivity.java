/*
 * Shows the entries of the device hosts file as a checkable list and lets the user toggle, add,
 * edit, delete, reload and save them. HostUtils.readHosts fills one static list, and the
 * SimpleAdapter binds to that same list. Every edit changes maps in that list in place and then
 * calls notifyDataSetChanged. The add and edit dialogs share saveHostListener, which reads the
 * form through hostDialog and uses editHostPos to choose between appending and replacing. The Save
 * menu item calls HostUtils.writeHosts, reports the outcome and can restart the browser.
 */
package com.dorsalor.hosteditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorsalor.hosteditor.comons.HostConstrains;
import com.dorsalor.hosteditor.comons.HostUtils;

import java.util.HashMap;
import java.util.List;

public class HostActivity extends Activity {
    /**
     * The add or edit dialog shown most recently; saveHostListener finds the form fields through
     * it, so each open method must reassign it before the positive button can be pressed.
     */
    AlertDialog hostDialog;
    /**
     * One listener shared by both dialogs; it is built by init and stays null until init runs.
     */
    DialogInterface.OnClickListener saveHostListener;
    SimpleAdapter listItemAdapter;
    /**
     * Target row for saveHostListener: -1 appends a new entry, and any other value replaces the
     * entry at that index.
     */
    int editHostPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // init must run before any dialog opens, since both dialogs pass saveHostListener as their
        // positive button.
        init();
        ListView hostListView = (ListView) findViewById(R.id.hostListView);
        // readHosts returns the static HostUtils.hostItems itself, so listItem, the adapter and
        // HostUtils all work on one list, and reload and save act on what is shown here.
        final List<HashMap<String, Object>> listItem = HostUtils.readHosts();
        // Binds the keys to views by position: HOST_IMG to ItemImage, HOST_DOMAIN to ItemTitle and
        // HOST_IP to ItemText.
        listItemAdapter = new SimpleAdapter(HostActivity.this, listItem, R.layout.list_item,
                                            new String[]{HostConstrains.HOST_IMG, HostConstrains.HOST_DOMAIN, HostConstrains.HOST_IP},
                                            new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText});
        hostListView.setAdapter(listItemAdapter);
        hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                HashMap<String, Object> item = listItem.get(index);
                // The cast needs every entry to hold a Boolean under HOST_ENABLE, which both
                // readHosts and saveHostListener store.
                boolean isEnable = (Boolean) item.get(HostConstrains.HOST_ENABLE);
                item.put(HostConstrains.HOST_ENABLE, !isEnable);
                // The icon is kept in step with the flag; the change stays in memory until the
                // Save menu item writes the file.
                item.put(HostConstrains.HOST_IMG, !isEnable ? R.drawable.checked : R.drawable.not_checked);
                listItemAdapter.notifyDataSetChanged();
            }
        });
        hostListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.contextMenuTitle);
                MenuItem editItem = menu.add(0, 0, 0, R.string.contextMenuEdit);
                MenuItem delItem = menu.add(0, 1, 0, R.string.contextMenuDelete);
                // The final info is captured so that both item handlers act on the row that was
                // long-pressed; for example, the third row gives position 2.
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int listPos = info.position;
                        HashMap<String, Object> hostItem = listItem.get(listPos);
                        Log.i("edit host domain", hostItem.get(HostConstrains.HOST_DOMAIN).toString());
                        // Recording the position before the dialog opens makes saveHostListener
                        // replace entry 2 instead of appending a new one.
                        editHostPos = listPos;
                        openHostEditDialog(hostItem);
                        return false;
                    }

                });
                delItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int listPos = info.position;
                        HashMap<String, Object> hostItem = listItem.get(listPos);
                        Log.i("delete host domain", hostItem.get(HostConstrains.HOST_DOMAIN).toString());
                        // Because listItem is HostUtils.hostItems, this also drops the entry from
                        // what writeHosts will save; the file itself changes only on save.
                        listItem.remove(listPos);
                        listItemAdapter.notifyDataSetChanged();
                        return true;
                    }

                });
            }
        });
    }

    public void openHostAddDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.edit_host_dialog, null);
        // -1 tells saveHostListener to append the result.
        editHostPos = -1;
        hostDialog = new AlertDialog.Builder(this).setTitle(R.string.addHostMenuText)
                     .setView(layout).setPositiveButton(R.string.addBtnText, saveHostListener).setNegativeButton(R.string.cancelBtnText, null).show();
        CheckBox enableCheckBox = (CheckBox) layout.findViewById(R.id.enableCheckBox);
        // New entries start enabled. The box is looked up on the inflated layout, which is the
        // dialog's content view.
        enableCheckBox.setChecked(true);
    }

    /**
     * Leaves editHostPos alone, so the caller must set it first; keys missing from data leave
     * their fields empty.
     */
    public void openHostEditDialog(HashMap<String, Object> data) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.edit_host_dialog, null);
        hostDialog = new AlertDialog.Builder(this).setTitle(R.string.editHostMenuText)
                     .setView(layout).setPositiveButton(R.string.addBtnText, saveHostListener).setNegativeButton(R.string.cancelBtnText, null).show();
        if (data == null) {
            CheckBox enableCheckBox = (CheckBox) layout.findViewById(R.id.enableCheckBox);
            enableCheckBox.setSelected(true);
        } else {
            if (data.get(HostConstrains.HOST_DOMAIN) != null) {
                EditText domainEditText = (EditText) layout.findViewById(R.id.domainEditText);
                domainEditText.setText(data.get(HostConstrains.HOST_DOMAIN).toString());
            }
            if (data.get(HostConstrains.HOST_IP) != null) {
                EditText ipEditText = (EditText) layout.findViewById(R.id.ipEditText);
                ipEditText.setText(data.get(HostConstrains.HOST_IP).toString());
            }
            if (data.get(HostConstrains.HOST_ENABLE) != null) {
                CheckBox enableCheckBox = (CheckBox) layout.findViewById(R.id.enableCheckBox);
                enableCheckBox.setChecked((Boolean) data.get(HostConstrains.HOST_ENABLE));
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.addHostMenuText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openHostAddDialog();
                return false;
            }

        });
        menu.add(0, 1, 1, R.string.saveHostMenuText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The result is true only when both the copy on the SD card and the root write of
                // the hosts file succeed.
                boolean success = HostUtils.writeHosts();
                if (!success) {
                    new AlertDialog.Builder(HostActivity.this).setTitle(R.string.tipSaveErrorTitle)
                    .setMessage(R.string.tipSaveErrorContent).setPositiveButton(R.string.okBtnText, null)
                    .show();
                } else {
                    new AlertDialog.Builder(HostActivity.this).setTitle(R.string.tipSaveSuccessTitle)
                    .setMessage(R.string.tipSaveSuccessContent).setPositiveButton(R.string.killBrowserBtnText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            killBrowser();
                        }

                    }).setNegativeButton(R.string.notKillBrowserBtnText, null)
                    .show();
                }
                return true;
            }

        });
        menu.add(0, 2, 2, R.string.reloadBtnText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // readHosts refills the same list object that the adapter holds, so the notify
                // shows the reloaded file, and unsaved toggles and edits are lost.
                HostUtils.hostItems.clear();
                HostUtils.readHosts();
                listItemAdapter.notifyDataSetChanged();
                return false;
            }

        });
        menu.add(0, 3, 3, R.string.killBrowserMenuText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                killBrowser();
                return false;
            }

        });
        menu.add(0, 4, 4, R.string.aboutMenuText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new AlertDialog.Builder(HostActivity.this).setTitle(R.string.aboutMenuText)
                .setMessage(R.string.aboutValue).setPositiveButton(R.string.okBtnText, null)
                .show();
                return false;
            }

        });
        menu.add(0, 5, 5, R.string.exitBtnText).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }

        });
        // Every item is added with a listener that handles its own click, so the base class only
        // adds its default result.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Must run before either dialog is opened, because the dialog builders take saveHostListener
     * as their positive handler.
     */
    public void init() {
        saveHostListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button saves. The negative button has a null handler and just
                // closes the dialog.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    EditText domainEditText = (EditText) hostDialog.findViewById(R.id.domainEditText);
                    // getText returns the Editable itself rather than a String; writeHosts later
                    // turns it into text through StringBuffer.append(Object).
                    map.put(HostConstrains.HOST_DOMAIN, domainEditText.getText());
                    EditText ipEditText = (EditText) hostDialog.findViewById(R.id.ipEditText);
                    map.put(HostConstrains.HOST_IP, ipEditText.getText());
                    CheckBox enableCheckBox = (CheckBox) hostDialog.findViewById(R.id.enableCheckBox);
                    boolean isEnable = enableCheckBox.isChecked();
                    map.put(HostConstrains.HOST_ENABLE, isEnable);
                    // The stored icon must match the flag, because the list shows HOST_IMG and not
                    // the flag.
                    map.put(HostConstrains.HOST_IMG, isEnable ? R.drawable.checked : R.drawable.not_checked);
                    if (editHostPos < 0) {
                        HostUtils.hostItems.add(map);
                    } else {
                        // Replacing in place keeps the entry at the same row, for example row 2
                        // after editing the third row.
                        HostUtils.hostItems.set(editHostPos, map);
                    }
                    listItemAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Shared by the save-success dialog's positive button and the kill-browser menu item.
     */
    private void killBrowser() {
        ActivityManager ams = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ams.restartPackage("com.android.browser");
    }
}
