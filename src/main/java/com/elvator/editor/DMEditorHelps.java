/*
 * Lists the files, skipping directories, of a zip stored as a raw resource and opens the text of a
 * chosen file in ContentDetailEditor. onCreate scans the archive once and keeps the ZipEntry
 * objects. The list fragment uses each entry's position in zipEntries as its command id. A click
 * reopens the archive and scans from the start for that entry's name. An exception while reading
 * finishes the activity.
 */
package com.elvator.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DMEditorHelps extends CommonListActivity {
	private final List<ZipEntry> zipEntries = new ArrayList<ZipEntry>();

	private String readZipEntry(String entryName) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(getResources().openRawResource(Raw.dmeditor_helps));
			
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					continue;
				}
				
				// The first name match ends the scan: the entry's bytes are copied in 512-byte
				// chunks and decoded with the platform default charset; with no match the method
				// returns null.
				if (TextUtils.equals(entryName, zipEntry.getName())) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						byte[] data = new byte[512];
						int count;
						while ((count = in.read(data)) > 0) {
							baos.write(data, 0, count);
						}
						return baos.toString();
					} finally {
						baos.close();
					}
				}
			}
		} catch (Exception e) {
			finish();
		} finally {
			try {in.close();}catch(Exception ignore){}
		}
		
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(getResources().openRawResource(Raw.dmeditor_helps));
			
			
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					continue;
				}
				
				// The position in this list becomes the CmdListItem id in fillListView, so the
				// order read here must be kept.
				zipEntries.add(zipEntry);
			}
			
			enterMainFragment();
			
		} catch (Exception e) {
			finish();
		} finally {
			try {in.close();}catch(Exception ignore){}
		}
	}

	private void enterMainFragment() {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> items) {
				for (int i = 0; i < zipEntries.size(); i++) {
					ZipEntry zipEntry = zipEntries.get(i);
					items.add(new CmdListItem(i, zipEntry.getName()));
				}
			}

			@Override
			public String getPromptText() {
				return "超级编辑器帮助界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				// cmdStrId is the list position that fillListView assigned, so it indexes
				// zipEntries directly.
				ZipEntry zipEntry = zipEntries.get(item.cmdStrId);
				String text = readZipEntry(zipEntry.getName());
				ContentDetailEditor.launch(mActivity, text, "");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		zipEntries.clear();
		super.onDestroy();
	}
}
