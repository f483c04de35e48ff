package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;

import app.device.StorageVolumes;

import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user walk the storage folders and pick a file, or a folder.
 * <p>
 * Extras: "TargetPath" the folder to start in, under the levels above it (else the list of storage cards);
 * "InvokeType" 2 picks a file, 0 picks a folder; "DirectoryOnly" shows folders only and picks
 * a folder. The result is RESULT_OK with "FilePathName", the absolute path picked.
 */
public class FileExplorer extends CommonListActivity {
	private boolean pickDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// DirectoryOnly wins over InvokeType. A missing InvokeType means 2, so the default is to
		// pick a file.
		pickDirectory = intent.getBooleanExtra("DirectoryOnly", false) || intent.getIntExtra("InvokeType", 2) == 0;
		mEnterString = pickDirectory ? "选择目录界面" : "选择文件界面";
		String target = intent.getStringExtra("TargetPath");
		File dir = target == null ? null : new File(target);
		// A missing target, or one that is not a folder, starts from the card list.
		if (dir != null && dir.isDirectory()) {
			// Made absolute so it can be compared with the absolute card roots below.
			enterWithParents(dir.getAbsoluteFile());
		} else {
			enter(new StorageLevel());
		}
	}

	/** Enters the folder over the levels above it, so that back walks up to its card's root, then the card list. */
	private void enterWithParents(File dir) {
		List<File> roots = new ArrayList<File>();
		for (String path : StorageVolumes.getVolumePaths(this, false)) {
			roots.add(new File(path).getAbsoluteFile());
		}
		List<File> folders = new ArrayList<File>();
		File root = dir;
		// File.equals compares path strings, so both sides are absolute. A path reached through a
		// link never matches a root and is treated as off-card.
		while (root != null && !roots.contains(root)) {
			// Inserting at the front keeps the folders ordered from the root down. With root
			// "/sd", "/sd/a/b" gives [/sd/a, /sd/a/b].
			folders.add(0, root);
			root = root.getParentFile();
		}
		// No folder above it is a card root.
		if (root == null) {
			// Not on a card: the folder alone.
			enter(new FolderLevel(dir));
			return;
		}
		enter(new StorageLevel());
		enter(new FolderLevel(root));
		for (File folder : folders) {
			enter(new FolderLevel(folder));
		}
	}

	private void pick(File file) {
		Intent data = new Intent();
		data.putExtra("FilePathName", file.getAbsolutePath());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/** A file or folder row. */
	private class FileRow extends ListItem {
		final File file;

		FileRow(File file) {
			this.file = file;
		}

		@Override
		protected String getItem() {
			return file.getName();
		}

		@Override
		protected String getDescription() {
			return file.isDirectory() ? "目录" : Formatter.formatFileSize(FileExplorer.this, file.length());
		}
	}

	/** The storage cards. */
	private class StorageLevel extends CommonListFragment {
		StorageLevel() {
			super(FileExplorer.this);
		}

		@Override
		public void fillListView(List<ListItem> list) {
			int count = 1;
			for (String path : StorageVolumes.getVolumePaths(FileExplorer.this, false)) {
				final File root = new File(path);
				// A skipped volume does not take a number, so cards are numbered 1, 2, … without
				// gaps.
				if (!root.exists() || root.getTotalSpace() <= 0) continue;
				list.add(new CommandListItem("存储卡" + count++, root.getAbsolutePath(), new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(CommandListItem item) {
						enter(new FolderLevel(root));
					}
				}));
			}
		}

		@Override
		public String getPromptText() {
			return "请选择存储卡";
		}
	}

	/** One folder: its subfolders first, then its files, each by name. */
	private class FolderLevel extends CommonListFragment {
		final File dir;

		FolderLevel(File dir) {
			super(FileExplorer.this);
			this.dir = dir;
		}

		@Override
		public void fillListView(List<ListItem> list) {
			if (pickDirectory) {
				list.add(new CommandListItem("选择此目录", new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(CommandListItem item) {
						pick(dir);
					}
				}));
			}
			File[] files = dir.listFiles();
			// listFiles is null for an unreadable folder or an I/O error. The level then holds
			// only the pick row, if there is one.
			if (files == null) return;
			List<File> entries = new ArrayList<File>();
			for (File f : files) {
				if (f.isHidden() || (pickDirectory && !f.isDirectory())) continue;
				entries.add(f);
			}
			// A locale-aware order for Chinese names rather than raw character code order.
			final Collator collator = Collator.getInstance(Locale.CHINA);
			Collections.sort(entries, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Folders come before files whatever their names.
					if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
					return collator.compare(a.getName(), b.getName());
				}
			});
			for (File f : entries) {
				list.add(new FileRow(f));
			}
		}

		@Override
		public String getPromptText() {
			// The "选择此目录" row is not an entry, so it is not counted.
			int count = getListModel().size() - (pickDirectory ? 1 : 0);
			return "当前目录:" + dir.getName() + (count > 0 ? "，共" + count + "项" : "，没有内容");
		}

		@Override
		public void onDataItemClicked(ListItem item) {
			File file = ((FileRow) item).file;
			if (file.isDirectory()) {
				enter(new FolderLevel(file));
			} else {
				pick(file);
			}
		}
	}
}
