/*
 * Lets the user pick a document to open from spoken lists. onCreate shows the recently opened
 * files kept by RecentFileStore, or the storage cards when that history is empty. From a card the
 * user walks directories, each shown as a new fragment listing only folders and txt, pdf, doc or
 * docx files, with folders first and names in Chinese collation order. Choosing a file hands its
 * absolute path to store.openFile, after which this activity finishes (in the directory view only
 * when openFile reports success).
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import app.device.StorageVolumes;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends CommonListActivity {

	/**
	 * 文件项
	 * 包含了三个属性，文件自身、显示名称、文件说明
	 * 根据是否为文件对应不同显示图标
	 */
	private class FileItem extends ListItem {
		final File file;
		final String displayName, typeDescription;

		public FileItem(File file) {
			this.file = file;
			this.displayName = file.getName();
			this.typeDescription = file.isDirectory() ? "目录" : "文档";
		}

		/**
		 * Used for storage roots: typeDescription stays null, so those rows show no description.
		 */
		public FileItem(File file, String displayName) {
			this.file = file;
			this.displayName = displayName;
			this.typeDescription = null;
		}

		boolean isFolder() {
			return file.isDirectory();
		}

		/**
		 * 文件比对
		 * 按照目录、文档排序，按照名称在各自内部排序
		 */
		public int compareTo(Object o) {
			FileItem another = (FileItem) o;
			// Folders rank 1 and files 2, so a - b puts every folder before every file; within one
			// kind, collator orders by the file's own name, not displayName.
			int a = file.isDirectory() ? 1 : 2;
			int b = another.file.isDirectory() ? 1 : 2;
			return a != b ? a - b : collator.compare(file.getName(), another.file.getName());
		}

		@Override
		protected String getDescription() {
			return this.typeDescription;
		}

		/**
		 * 返回目录或文件对应的图标
		 */
		@Override
		protected int getIconResourceId() {
			if (this.isFolder()) {
				return DrawableRes.ic_launcher_folder;
			} else {
				return DrawableRes.icon_book;
			}
		}

		@Override
		protected String getItem() {
			return this.displayName;
		}

		/**
		 * 得到焦点时语音播报内容，返回文件相关信息
		 */
		protected String getSpeakString() {
			StringBuilder strBuilder = new StringBuilder();
			if (isFolder()) {
				strBuilder.append(displayName).append(",").append(typeDescription != null ? typeDescription : "");
			} else {
				// Files speak their size instead of the type text, formatted from the byte length.
				strBuilder.append(displayName).append(",大小").append(Formatter.formatSize(this.file.length()));
			}
			return strBuilder.toString();
		}
	}

	private RecentFileStore store;

	/**
	 * Collator implements Comparator<Object>, which is why the field has that type; it orders
	 * names for Locale.CHINA and is used by FileItem.compareTo.
	 */
	final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);

	// 过滤规则：除了隐藏文件及指定文件后缀名文件都视为可打开文档
	private final FilenameFilter documentFilter = new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String name) {
			// Hidden entries and LOST.DIR are dropped; any other folder is kept so it can be
			// browsed.
			File file = new File(dir, name);
			if (file.isHidden())
				return false;
			if ("LOST.DIR".equals(name))
				return false;
			if (file.isDirectory())
				return true;
			// The extension check is case-insensitive and needs at least one character before the
			// dot, e.g. Notes.TXT passes while book.epub does not.
			String pattern = "^.+\\.(" + "txt|pdf|doc|docx" + ")$";
			return Pattern.matches(pattern, name.toLowerCase(Locale.ENGLISH)); 
		}
		
	};

	/**
	 * 列出目录下文档
	 */
	private void listDirectory(final File dir) {
		// listFiles returns null when dir cannot be listed as a directory; that and an empty
		// result both just speak a notice and open no page.
		final File[] files = dir.listFiles(documentFilter);
		if (files == null || files.length == 0) {
			Fusion.syncForceTTS("此目录下没有文档");
			return;
		}
		final List<FileItem> items = new ArrayList<FileItem>();
		int numberOfDocs = 0;
		// numberOfDocs counts plain files only, so 7 folders and 5 documents give a prompt
		// reporting 12 items and 5 documents.
		for (File f : files) {
			if (f.isFile())
				numberOfDocs++;
			items.add(new FileItem(f));
		}

		// Sorted with FileItem.compareTo: folders first, then files, each by name.
		Collections.sort(items);

		final String prompt = "目录文件列表界面," + "共" + files.length + "项," + numberOfDocs + "个文档";

		// Every directory opened enters another fragment, so going into subfolders stacks pages.
		this.enter(new CommonListFragment(this) {

			@Override
			public String getPromptText() {
				return prompt;
			}

			@Override
			public void fillListView(List<ListItem> itemList) {
				itemList.addAll(items);
			}

			@Override
			public void onDataItemClicked(ListItem listItem) {
				FileItem fileItem = (FileItem) listItem;
				final File f = fileItem.file;
				if (fileItem.isFolder()) {
					listDirectory(f);
					return;
				}
				// The activity finishes only when openFile reports success; otherwise the list
				// stays open.
				if (store.openFile(mActivity, f.getAbsolutePath())) {
					MainActivity.this.finish();
				}
			}
		});

	}

	/**
	 * 显示存储卡
	 */
	@SuppressLint("NewApi")
	private void showStorageCards() {
		this.enter(new CommonListFragment(this) {

			@Override
			public void fillListView(List<ListItem> itemList) {
				// Each existing volume with non-zero total space becomes a numbered row; index
				// only advances for kept volumes, so the numbering has no gaps.
				String[] paths = StorageVolumes.getVolumePaths(this.mActivity, false);
				int index = 1;
				for (String path : paths) {
					File sd = new File(path);
					if (!sd.exists() || sd.getTotalSpace() <= 0)
						continue;
					itemList.add(new FileItem(sd, "存储卡" + (index++)));
				}
			}

			@Override
			public String getPromptText() {
				return "储存卡界面";
			}

			@Override
			public void onDataItemClicked(ListItem listItem) {
				FileItem fileItem = (FileItem) listItem;
				listDirectory(fileItem.file);
			}

		});
	}

	/**
	 * 被阅读过的文件列表
	 */
	private void enterMainFragment() {
		this.enter(new CommonListFragment(this) {

			// History is read once when this fragment is built; row ids are indexes into this
			// list, and -1 is the Open command.
			private List<String> paths = store.getHistory();

			@Override
			public void fillListView(List<ListItem> itemList) {
				itemList.add(new CmdListItem(-1, "打开"));
				for (int i = 0; i < this.paths.size(); i++) {
					String path = this.paths.get(i);
					File f = new File(path);
					itemList.add(new CmdListItem(i, f.getName(), path));
				}
			}

			@Override
			public String getPromptText() {
				return "文档选择界面";
			}

			/**
			 * 单击打开文件或显示存储卡
			 */
			@Override
			public void onCmdItemClicked(CmdListItem item) {
				int index = item.cmdStrId;
				if (index == -1) {
					showStorageCards();
					return;
				}
				String filePath = this.paths.get(index);
				File f = new File(filePath);
				// A file that no longer exists only speaks a notice and keeps the list open.
				if (!f.exists()) {
					Fusion.syncTTS("文件已被删除!");
					return;
				}
				store.openFile(this.mActivity, filePath);
				MainActivity.this.finish();
			}
		});

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store must exist before the first screen is chosen, since both branches use it.
		this.store = new RecentFileStore();
		if (this.store.isHistoryEmpty())
			showStorageCards();
		else
			enterMainFragment();
	}

}
