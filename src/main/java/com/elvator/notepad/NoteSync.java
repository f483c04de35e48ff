/*
 * Backs up notes and selected preference files to the cloud and restores them. backup runs
 * getBackupFile in a background dialog task. That task writes each non-deleted note as a JSON
 * .note file into a sync directory, adds the listed preference XML files and zips everything; on
 * success the zip goes to Sync.upload. restore lets Sync.restore fetch a zip, unpacks it into the
 * same directory, merges the notes through recoverDatabase and replaces each preference file's
 * contents. Both paths delete the sync directory when done, whether or not they succeed.
 */
package com.elvator.notepad;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.Logger;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.auth.sync.NoteTable;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.file.FileUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteSync 
{
	/**
	 * Base names of the preference files put into a backup. A file is taken only if its name is
	 * exactly one of these plus .xml.
	 */
	private static final String[] PRE_NAMES = {
		"com.elvator.notepad_preferences",
		"xprint_sharedkey"
	};
	
	public static void backup(final Activity activity, final String sid) 
	{
		final File dir = SyncUtil.syncDir(activity, "notesync");
		// The zip lives in the files directory, outside the sync directory that is deleted after
		// the task.
		final File zipFile = new File(activity.getFilesDir() + File.separator + "note.zip");
		
		AsyncTaskDialog.open(activity, "点明记事", "准备同步到云端的数据", new DefaultAsyncTask() 
		{
			@Override
			public Integer doInBackground(AsyncTaskDialog dialog)
			{
				try
				{
					// 200 means a zip was built and -2 that there was nothing to pack. An
					// IOException falls through to -1. The staging directory is removed in every
					// case.
					return NoteSync.getBackupFile(activity, dir, zipFile) ? 200 : -2;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					Logger.deleteDir(dir);
				}
				
				return -1;
				
			}
			
			@Override
			public boolean onFail(int code)
			{
				// Codes -2 and -3 get their own spoken message; any other code is reported as a
				// database access failure.
				Fusion.syncForceTTS(code == -2
						? "没有需要同步的数据"
						: (code == -3 ? "当前没有可用的网络连接" : "备份失败,无法访问数据库"));
				return true;
			}
			
			@Override
			public boolean onSuccess() 
			{
				// For network type 0 the user first confirms, told the zip size as the expected
				// data use. Otherwise the upload starts at once.
				if (Fusion.getNetworkType(activity) == 0) 
				{
					ConfirmDialog.open(activity, "本次同步备份大概需要" + Formatter.formatSize(zipFile.length()) + "的流量,确定开始同步吗?",
							isConfirmed -> 
					{
						if (isConfirmed) 
						{
							Sync.upload(activity, sid, SyncType.SYNC_NOTE, zipFile, true);
						}
					});
				} 
				else 
				{
					Sync.upload(activity, sid, SyncType.SYNC_NOTE, zipFile, true);
				}
				return true;
			}
		});
	}
	
	@SuppressWarnings("resource")
	private static void fileCopy_back(File src, File dst) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			try {
				// Copy errors are only printed; the finally block still closes both channels.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Loads the full note with this id, taking only the first matching row. Returns null when the
	 * query fails or finds nothing.
	 */
	static NoteBean get(ContentResolver resolver, int id) {
		String clause = "id=? ";
		String[] selectArgs = new String[] { String.valueOf(id) };
		String sortOrder = "mdate";
		Cursor cur = resolver.query(NoteTable.CONTENT_URI, null, clause,
				selectArgs, sortOrder);
		NoteBean tempNoteBean = null;
		if (cur != null) {
			while (cur.moveToNext()) {
				tempNoteBean = NoteBean.fromCursor(cur);
				break;
			}
			cur.close();
		}
		return tempNoteBean;

	}
	
	public static boolean getBackupFile(Context activity, File dir, File zipFile) throws IOException {
		// shared_prefs sits beside the files directory in the app's data directory, where Android
		// keeps preference XML files.
		String prePath = activity.getFilesDir().getParent();
		File prefsDir = new File(prePath, "shared_prefs");
		File[] xmlNote = prefsDir.listFiles(new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String filename) 
			{
				for (String preName : PRE_NAMES)
				{
					if(TextUtils.equals(preName + ".xml", filename))
						return true;
				}
				return false;
			}
		});
		
		ContentResolver resolver = activity.getContentResolver();
		String clause = "del=? ";
		String[] selectArgs = new String[] { "0" };
		String sortOrder = "mdate";
		// Only ids are queried here; get then loads each full note with one query per id.
		Cursor cur = resolver.query(NoteTable.CONTENT_URI, new String[] {"id"}, clause,
				selectArgs, sortOrder);
		File[] notes = null;
		if (cur != null) 
		{
			List<NoteBean> beans = new ArrayList<>();
			while (cur.moveToNext()) 
			{
				int columnIndex = cur.getColumnIndex("id");
				int id = cur.getInt(columnIndex);
				NoteBean bean = get(resolver, id);
				if (bean != null)
					beans.add(bean);
			}
			cur.close();
			if (!Fusion.isEmpty(beans)) 
			{
				for (NoteBean bean : beans) 
				{
					// Each note becomes <id>.note, holding pretty-printed JSON with
					// NoteBean.filter applied.
					String path = dir.getAbsolutePath() + File.separator + bean.getId() + ".note";
					FileUtil.writeContent(path, JSON.toJSONString(bean,  
							NoteBean.filter, new SerializerFeature[] {SerializerFeature.PrettyFormat}));
				}
				
				// The .note list is read back from dir after writing, so it also includes any
				// .note file already there.
				notes = dir.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						Log.d(filename);
						return filename.endsWith(".note");
					}
				});
			}
		}
		int i = 0;
		List<File> files = new ArrayList<File>();
		if (notes != null) {
			for (i = 0; i < notes.length; i++) {
				files.add(notes[i]);
			}
		}
		if (xmlNote != null) {
			for (i = 0; i < xmlNote.length; i++) {
				files.add(xmlNote[i]);
			}
		}

		// Returns false, which backup reports as -2, when there are neither notes nor preference
		// files. Otherwise all the files go into one zip.
		if (files.isEmpty()) {
			return false;
		} else {
			Zip.zipFiles(files, zipFile);
			return true;
		}
	}
	
	/**
	 * Inserts each restored note unless a non-deleted note with the same content and cdate already
	 * exists; ids are not compared. The single cursor of existing notes is rewound with
	 * moveToFirst for every bean, so the work is beans times existing rows.
	 */
	public static void recoverDatabase(Activity activity, List<NoteBean> beans)
	{
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = NoteTable.CONTENT_URI;
		String[] projection = new String[] {"content", "cdate"};
		String clause= "del=? ";
		String[] selectArgs = new String[] {"0"};
		Cursor cur = resolver.query(uri, projection, clause,
				selectArgs, null);
		
		for (int i = 0; i < beans.size(); i ++) 
		{
			boolean isReadyIn = false;
			ContentValues tmpCv = beans.get(i).getContentValues();
			if (cur != null && cur.moveToFirst()) {
				
				do {
					String tmpContent = cur.getString(cur.getColumnIndex("content"));
					String tmpCdate = cur.getString(cur.getColumnIndex("cdate"));
					if (tmpCv.get("content").equals(tmpContent) && 
							tmpCv.getAsString("cdate").equals(tmpCdate)) 
					{
						isReadyIn = true;
						break;
					} 
				} while (cur.moveToNext());		
			}
			if (!isReadyIn) 
				resolver.insert(uri, tmpCv);		
		}
		if (cur != null) 
			cur.close();
	}

	public static void restore(final Activity activity, final String sid, int version) {
		
		final File dir = SyncUtil.syncDir(activity, "notesync");
		
		Sync.restore(activity, sid, SyncType.SYNC_NOTE, version, zip -> {
				try 
				{
					// Unpacks into the sync directory, which the finally block deletes afterwards.
					Zip.upZipFile(zip, dir.getAbsolutePath());
					
					File notes[] = dir.listFiles(new FilenameFilter() 
					{
						@Override
						public boolean accept(File dir, String name) 
						{
							return name.endsWith(".note");
						}
					});
					
					if (notes != null) 
					{
						List<NoteBean> beans = new ArrayList<>();
						for (File n : notes) 
						{
							String d = FileUtil.getContent(n);
							Log.d(d);
							// Each .note file is parsed back into a NoteBean, and the whole set is
							// merged in one pass by recoverDatabase.
							NoteBean bean = JSON.parseObject(d, NoteBean.class);
							beans.add(bean);
						}
						if (!Fusion.isEmpty(beans)) 
							recoverDatabase(activity, beans);
					}
					String prePath = activity.getFilesDir().getParent();
					File[] xmls = dir.listFiles(new FilenameFilter() 
					{
						@Override
						public boolean accept(File dir, String filename) 
						{
							return filename.endsWith(".xml");
						}
					});
					// Having no preference files ends the callback the same way as full success.
					if (xmls == null)
					{
						return false;
					}

					for (File xml : xmls) 
					{
						String xmlName = xml.getName();
						String preName = xmlName.substring(0, xmlName.length() - ".xml".length());
						
						// load the backed-up file as a temporary preferences file and copy its entries over
						File temp = new File(prePath, "shared_prefs/" + preName + "temp.xml");
						fileCopy_back(xml, temp);
						
						SharedPreferences newPref = activity.getSharedPreferences(preName, Context.MODE_PRIVATE);
						// getSharedPreferences with the name plus temp reads the copied file
						// shared_prefs/<name>temp.xml, which is why the copy uses that name.
						SharedPreferences tempPref = activity.getSharedPreferences(preName + "temp", Context.MODE_PRIVATE);
						SharedPreferences.Editor newEditor = newPref.edit();
						// Clearing first makes the restored file replace the current preferences
						// instead of merging with them.
						newEditor.clear();
						Map<String, ?> data = tempPref.getAll();
						for (Map.Entry<String, ?> entry : data.entrySet()) 
						{
							String k = entry.getKey();
							Object v = entry.getValue();
							// Only Boolean, String, Integer and Float values are carried over;
							// entries of any other type are not written.
							if (v instanceof Boolean) 
								newEditor.putBoolean(k, (Boolean) v);
							else if (v instanceof String) 
								newEditor.putString(k, (String) v);
							else if (v instanceof Integer) 
								newEditor.putInt(k, (Integer) v);
							else if (v instanceof Float)
								newEditor.putFloat(k, (Float) v);
						}
						
						// commit writes synchronously, so the new values are stored before the
						// temporary file is deleted.
						newEditor.commit();
						temp.delete();
						
						try 
						{
							Class<?>[] typeArgs = new Class<?>[1];
							typeArgs[0] = String.class;
							// Removes the temporary preferences by name through
							// Context.deleteSharedPreferences, looked up by reflection. Any
							// exception here is printed and ignored, so the remaining files are
							// still restored.
							Method deleteSharedPreferences = Context.class.getDeclaredMethod("deleteSharedPreferences", typeArgs);
							deleteSharedPreferences.invoke(activity, preName + "temp");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failure anywhere in the restore is spoken and the callback returns true;
					// normal completion returns false.
					Fusion.syncForceTTS("恢复数据失败,请您稍后再试");
					return true;
				}
				finally
				{
					Logger.deleteDir(dir);
				}
				
				return false;
		});
	}
	
}
