/*
 * Shows a command menu for one note and carries out the chosen action on it. fillListView adds
 * seven command items keyed by their string resource ids, and onCmdItemClicked switches on that
 * same id to edit, copy, share, export, delete or print the note. The NoteBean given to the
 * constructor is the one note every command reads or changes. The refresh handler is passed to the
 * quick-edit path and called after deletion. The full editor is launched with request code 3 so
 * that onActivityResult can write the note back through ND.update.
 */
package com.elvator.notepad;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.ClipboardManager;

import analytics.event.core.EventAgent;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.notepad.provider.ND;
import com.elvator.notepad.wxapi.ShareFusion;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class NoteViewFragment extends CommonListFragment {	
	private final NoteBean note;
	public NoteViewFragment(CommonListActivity activity,
			NoteBean note,
			RefreshRequestHandler handler) {
		super(activity, handler);
		this.note = note;
	}

	@Override
	public void fillListView(List<ListItem> listItems) {
		// Each string id doubles as the command key that onCmdItemClicked switches on, so ids must
		// stay unique within this list.
		listItems.add(new CmdListItem(R.string.super_edit, mActivity.getString(R.string.super_edit)));		
		listItems.add(new CmdListItem(R.string.note_modify, mActivity.getString(R.string.note_modify)));		
		listItems.add(new CmdListItem(R.string.note_del, mActivity.getString(R.string.note_del)));
		listItems.add(new CmdListItem(R.string.note_copy, mActivity.getString(R.string.note_copy)));		
		listItems.add(new CmdListItem(R.string.note_share, mActivity.getString(R.string.note_share)));
		listItems.add(new CmdListItem(R.string.note_export, mActivity.getString(R.string.note_export)));
		listItems.add(new CmdListItem(R.string.note_print, mActivity.getString(R.string.note_print)));
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		switch (item.cmdStrId) {
		case R.string.super_edit:		
			// Request code 3 must match the case in onActivityResult, which saves the note when
			// the editor returns.
			ContentDetailEditor.launchNote(mActivity, note.getId(), note.getContent(), 3);
			break;
		case R.string.note_modify:		
			EventAgent.onEvent(mActivity, "RapidEditNote");
			new NoteCreater(mActivity).updateNode(note, handler);
			break;
		case R.string.note_copy:		
			EventAgent.onEvent(mActivity, "CopyNote");
			// HONEYCOMB is API 11, where android.content.ClipboardManager and ClipData are
			// available; older devices use the deprecated text-only clipboard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				addIntoClipboardApi11();
			} else {
				addIntoClipboard();
			}
			Fusion.syncTTS("笔记内容已经添加到剪切板,您现在可以在其他地方进行粘贴");
			break;
		case R.string.note_share:		
			EventAgent.onEvent(mActivity, "ShareNote");
			ShareFusion.share(mActivity, note.getTitle(), note.getContent());
			break;
		case R.string.note_export:		
			EventAgent.onEvent(mActivity, "ExportNote");
			mActivity.enter(new ExportFragment(mActivity, note));
			break;
		case R.string.note_del:
			ConfirmDialog.open(mActivity, "确定要删除此笔记吗?", new FullScreenDialog.onResultListener() {
				@Override
				public void onResult(boolean success) {
					if (success) {
						EventAgent.onEvent(mActivity, "DeleteNote");
						// Deletion sets the delete flag to 1 and saves the note through
						// ND.saveNote rather than removing it.
						note.setDelete(1);
						ND.saveNote(mActivity.getContentResolver(), note, false);
						Fusion.syncForceTTS("删除笔记成功");
						handler.onRefreshRequest(note);
						
						// The first back() leaves this menu; when ND.TotalCount is zero after the
						// save, a second back() also leaves the screen beneath it.
						mActivity.back();
						if (ND.TotalCount == 0) {
							mActivity.back();
						}
					}
				}
			});
			break;
		case R.string.note_print:
			boolean isAutoPrint = true;
			XprinterSettings settings = new XprinterSettings(mActivity);
			SharedPreferences sp = settings.getSharedPreferences();		
			// The saved printer address is looked up as a Bluetooth device. Printing goes ahead
			// only when that device exists and is bonded; otherwise a prompt is spoken and the
			// printer settings screen is opened.
			String curBluetoothAddr = sp.getString("xprint_addr", null);
			BluetoothDevice curPrintDeviceInfo = settings.getBluetoothDevice(curBluetoothAddr);
			if (curPrintDeviceInfo != null && curPrintDeviceInfo.getBondState() == BluetoothDevice.BOND_BONDED) {			
			} else {
				isAutoPrint = false;
				Fusion.syncForceTTS("蓝牙打印设备未设置好，请先设置好后再试");
				mActivity.enter(new XprinterSettings(mActivity));
			}
			if (isAutoPrint) {
				// The title is printed only when the print-title option is on; otherwise printBill
				// receives null for it.
				boolean isPrintTitle = settings.getPrintType(mActivity, XprinterKeyUtils.PRINT_TITLE);
				String title = null;
				if (isPrintTitle) {
					title = note.getTitle();
				}
				String content = settings.getContent(note);			
				settings.printBill(title, content);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void addIntoClipboard() {
		ClipboardManager cbm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.setText(note.getContent());
	}
	
	@SuppressLint("NewApi") 
	private void addIntoClipboardApi11() {
		android.content.ClipboardManager cmb = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
		// The note title becomes the clip's label and the content its text.
		cmb.setPrimaryClip(ClipData.newPlainText(note.getTitle(), note.getContent()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// request code passed to the content editor on super edit
		case 3:
			// resultCode is not checked, so the note is written back even when the editor was
			// cancelled.
			ND.update(mActivity.getContentResolver(), note);
			break;
		default:
			break;
		}
	}

	@Override
	public String getPromptText() {
		return "笔记操作界面";
	}
}
