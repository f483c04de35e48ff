/*
 * Shows the notes of one category as a spoken, selectable list, with a long-press multi-select
 * mode and, for search results, keyword excerpts. fillListView builds the rows as
 * MultiSelectedItem copies of the shared nbs list and hooks long-press and key listeners onto
 * whichever list view the activity has. selectModeTransition flips the mode and refills the list.
 * In multi-select mode, taps and the select-all command row edit the datas selection, and a right
 * fling or D-pad right hands datas to MultiSelectOpFragment. Callbacks from the view and
 * multi-select fragments write changes back into nbs and leave this level once nothing is left to
 * show.
 */
package com.elvator.notepad;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechManager;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;
import com.elvator.common.view.KeyPressHandler;
import com.elvator.support.Fusion;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.auth.sync.NoteTable;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

public class NoteListLevel extends CommonListFragment implements KeyPressHandler.OnKeyLongPressedListener, View.OnKeyListener, AdapterView.OnItemLongClickListener
{

	/**
	 * Characters that end a keyword excerpt in getItem: full-width and ASCII sentence punctuation,
	 * the ideographic comma and newline.
	 */
	private static final String SENTENCE_SPEPERATOR = "，,、。.！!？?；;：:\n";
	/**
	 * Notes shared with the caller. Callbacks update and remove entries here by id, while the rows
	 * shown are copies of them.
	 */
	private final List<NoteBean> nbs;
	private final String category;
	/**
	 * When non-null, rows show an excerpt around this text and a source description instead of the
	 * default item text.
	 */
	private final String contentKeyword;
	
	/**
	 * Rows currently ticked in multi-select mode. It holds the row copies, not the nbs entries,
	 * and is passed as is to MultiSelectOpFragment.
	 */
	private List<NoteBean> datas = new ArrayList<>();
	private boolean isMultiSelectMode = false;

	public NoteListLevel(CommonListActivity context, List<NoteBean> nbs, String category)
	{
		this(context, nbs, category, null);
	}
	
	public NoteListLevel(CommonListActivity context, List<NoteBean> nbs, String category, String contentKeyword) 
	{
		super(context);
		this.nbs = nbs;
		this.category = category;
		this.contentKeyword = contentKeyword;
	}

	@Override
	public void fillListView(List<ListItem> data) 
	{
		boolean isEmpty = true;
		// Each visible row is a fresh MultiSelectedItem filled by copy, so its selection flag
		// lives on the copy rather than on the bean in nbs.
		for(NoteBean nb: nbs)
		{
			if(nb != null && nb.getDelete() == 0 && (Fusion.isEmpty(category) || category.equals(nb.getCategory())))
			{
				NoteBean multiSelectedItem = new MultiSelectedItem();
				multiSelectedItem.copy(nb);
				data.add(multiSelectedItem);
				isEmpty = false;
			}
		}
		
		// No non-deleted note matched the category, so the list falls back to all non-deleted
		// notes rather than showing nothing.
		if (isEmpty)
		{
			for(NoteBean nb: nbs)
			{
				if(nb != null && nb.getDelete() == 0)
				{
					NoteBean multiSelectedItem = new MultiSelectedItem();
					multiSelectedItem.copy(nb);
					data.add(multiSelectedItem);
				}
			}
			
		}
		
		mActivity.getListAdapter().notifyDataSetChanged();
		
		// The plain list view gets an item long-click listener. The custom one gets a key
		// long-press listener and a LONG_PRESS gesture. Both get onKey for D-pad right.
		if(mActivity.mListView == null)
		{
			mActivity.mNormalListView.setLongClickable(true);
			mActivity.mNormalListView.setOnItemLongClickListener(this);
			mActivity.mNormalListView.setOnKeyListener(this);
		}
		else
		{
			mActivity.mListView.setLongClickable(true);
			mActivity.mListView.setOnKeyLongPressedListener(this);
			mActivity.mListView.setOnKeyListener(this);
			mActivity.mListView.setTouchAction(GestureActions.LONG_PRESS, new GestureActions.OnTouchActionListener() {
				
				@Override
				public void onTouchActionPerformed(MotionEvent ev, GestureTracker.Actor info) 
				{
					selectModeTransition();
				}
			});
		}
		
		// In multi-select mode a command row with id -1 goes on top to select or deselect all.
		// Otherwise the selection is dropped and every row's flag is reset.
		if(isMultiSelectMode) 
		{
			data.add(0, new CommandListItem(-1, ""));
			updateAllSelectedItem();
		}
		else 
		{
			this.datas.clear();
			setDefaultSelect(data);
		}
	}
	
	@Override
	public String getHelpText() 
	{
		return "请选择一项笔记进入或者创建一个笔记";
	}

	@Override
	public String getPromptText() 
	{
		return "笔记列表界面，长按进行多选或取消多选";
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) 
	{
		switch (item.cmdStrId) 
		{
		//选中所有或者取消选中所有
		case -1:
			if(isMultiSelectMode)
			{
				// This is the target state: if every note is already ticked it becomes false and
				// all rows are unticked, otherwise all rows are ticked.
				boolean isAllSelected = !isAllSelected();
				
				// Spoken with the label from before the update, so a row reading 全部选中 announces
				// 已全部选中.
				Fusion.syncTTS("已" + item.cmdStr);
				
				// datas is rebuilt from the model, so it ends either empty or holding every note
				// row.
				datas.clear();
				for(ListItem data : getListModel())
				{
					if(data instanceof NoteBean)
					{
						data.setMultiSelected(isAllSelected);
						NoteBean noteBean = (NoteBean)data;
						if(isAllSelected)
							datas.add(noteBean);
					}
				}
				
				updateAllSelectedItem();
				refreshModel();
			}
		return;
		case R.string.item_add_note:
			NoteBean nb = new NoteBean();
			nb.setId(0);
			nb.setTitle("新笔记");
			nb.setCategory(category);
			mActivity.enter(new NoteEditLevel(mActivity, nb));
			return;
		default:
		}
	}

	@Override
	public void onDataItemClicked(ListItem item) 
	{
		// In multi-select mode a tap toggles the row's tick and its membership in datas, relabels
		// the command row, redraws and then speaks the new state.
		if(isMultiSelectMode)
		{
			//取消选中
			if(item.isMultiSelected())
			{
				item.setMultiSelected(false);
				datas.remove(item);
			}
			//选中
			else
			{
				item.setMultiSelected(true);
				datas.add((NoteBean)item);
			}
			
			updateAllSelectedItem();
			refreshModel();
			Fusion.syncTTS((item.isMultiSelected() ? "已选中" : "未选中") + item.getCommonTitle());
		}
		else
		{
			if (item instanceof NoteBean) 
			{
				NoteBean tmpData = (NoteBean)item;
				
				// Outside multi-select mode the note is reloaded from the provider by id, using
				// the first row of an mdate-ordered query, and copied into the row before opening.
				// If no row comes back, nothing opens.
				ContentResolver resolver = mActivity.getContentResolver();
				String clause = "id=? ";
				String[] selectArgs = new String[] {String.valueOf(tmpData.getId())};
				String sortOrder = "mdate";
				Cursor cur = resolver.query(NoteTable.CONTENT_URI, null,
						clause, selectArgs, sortOrder);
				if (cur != null) 
				{
					if (cur.moveToNext()) 
					{
						NoteBean result = NoteBean.fromCursor(cur);
						tmpData.copy(result);
									
						mActivity.enter(new NoteViewFragment(mActivity, tmpData, new RefreshRequestHandler() 
						{
							@Override
							public void onRefreshRequest(Object data) 
							{
								// Finds the nbs entry with the same id and copies the edited
								// fields back. The break right after the remove ends the loop
								// before its iterator is used again.
								NoteBean modifiedItem = (NoteBean)data;
								for(NoteBean someNB: nbs)
								{
									if(someNB.getId() != modifiedItem.getId()) 
										continue;
											
									someNB.setDelete(modifiedItem.getDelete());
									someNB.setTitle(modifiedItem.getTitle());
									someNB.setCategory(modifiedItem.getCategory());
									someNB.setContent(modifiedItem.getContent());
									
									if(someNB.getDelete() == 1)
										nbs.remove(someNB);
									
									break;
								}
								// Once the last note is gone there is nothing to list, so the
								// level closes.
								if (nbs.isEmpty()) 
									mActivity.back();
							}
						}));
					}
					cur.close();
				}
			}
		}
	}
	
	
	/**
	 * Clears every row's selection flag, then redraws. It is called when the list is filled
	 * outside multi-select mode.
	 */
	public void setDefaultSelect(List<ListItem> data) 
	{
		for (int i = 0; i < data.size(); i++) 
		{
			data.get(i).setMultiSelected(false);
		}
		refreshModel();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN && isMultiSelectMode)
		{
			onRightFling();
		}
		// Returns false so the key still reaches the list's own handling.
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
		{
			selectModeTransition();
		}
		
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		selectModeTransition();
		// Returning true consumes the long click, so it is not also handled as a normal click.
		return true;
	}
	
	@Override
	public void onRightFling()
	{
		super.onRightFling();
		if(isMultiSelectMode) 
		{
			// An empty selection keeps multi-select mode on and only asks the user to keep
			// choosing.
			if(datas.size() == 0) 
			{
				Fusion.syncTTS("您当前还未选择，请继续选择");
				return;
			}
			
			mActivity.enter(new MultiSelectOpFragment(mActivity, datas, new RefreshRequestHandler() 
			{
				@Override
				public void onRefreshRequest(Object data) 
				{
					// Copies category and delete flag from the edited selection back onto nbs by
					// id, then checks whether any non-deleted note of this category remains. If
					// none does, the level closes.
					boolean isEmpty = true;
					for(NoteBean nb: nbs) 
					{
						if(nb != null)
						{
							for(NoteBean modifiedItem: datas) 
							{
								if(modifiedItem.getId() == nb.getId())
								{
									nb.setCategory(modifiedItem.getCategory());
									nb.setDelete(modifiedItem.getDelete());
								}
							}
							
							if(nb.getDelete() == 0 &&
									(Fusion.isEmpty(category) || category.equals(nb.getCategory())))
							{
								isEmpty = false;
							}
						}
					}
					if(isEmpty)
						mActivity.back();
				}
			}));
			// Only the flag is reset here; the rows are not refilled at this point.
			isMultiSelectMode = false;
		}
	}
	
	private void selectModeTransition() 
	{
		// The flag is flipped before refillList so the rebuilt rows see the new mode through
		// isSelectable and getSpeakString.
		isMultiSelectMode = !isMultiSelectMode;
		
		refillList();
		mActivity.getListAdapter().notifyDataSetChanged();
		SpeechManager.getInstance().speak(isMultiSelectMode ? "切换到多选模式" : "退出多选模式");
	}
	
	private boolean isAllSelected() 
	{
		List<ListItem> data = getListModel();
		// The model holds the command row plus the note rows, hence the minus one. For example, 5
		// notes give 6 rows, and all count as selected when datas holds 5.
		return this.datas.size() == data.size() - 1;
	}

	//需要在调用refreshModel()之前调用该函数
	private void updateAllSelectedItem() 
	{
		// Acts only when the first row is the command row, and relabels it to offer the opposite
		// action.
		ListItem cItem = getListModel().get(0);
		if(cItem instanceof CommandListItem)
		{
			CommandListItem ccItem = (CommandListItem)cItem;
			ccItem.cmdStr = isAllSelected() ? "取消全部选中" : "全部选中";
			return;
		}
	}
	
	/**
	 * Row type for this list. It reads the enclosing level's mode and keyword, so selectability
	 * and speech follow mode changes without new objects.
	 */
	class MultiSelectedItem extends NoteBean 
	{
		@Override
		public boolean isSelectable() 
		{
			return isMultiSelectMode;
		}
		
		@Override
		public boolean isSelected() 
		{
			return isMultiSelected();
		}
		
		@Override
		public boolean isMultiSelectable() 
		{
			return true;
		}

		@Override
		public boolean isLongClickable() 
		{
			return true;
		}
		
		@Override
		public String getSpeakString() 
		{
			// In multi-select mode the spoken text is prefixed with the row's tick state.
			return isMultiSelectMode ? 
					((isMultiSelected() ? "已选中" : "未选中") + super.getSpeakString()) : super.getSpeakString();
		}
		
		@Override
		protected String getItem() 
		{
			// Without a search keyword the normal item text is used.
			if (contentKeyword == null)
				return super.getItem();
			
			String c = this.getContent();
			// Builds an excerpt around the first occurrence of the keyword. It takes up to 10
			// characters on the left, stopping before a separator, and up to 10 on the right,
			// keeping the separator that stops it. For content 今天天气好，我们去公园散步吧。明天 and keyword 公园:
			// start 9, end 11. The left scan stops at ， (index 5), giving start 6. The right scan
			// stops after 。, giving end 15, so the excerpt is 我们去公园散步吧。
			int keywordStartIndex = c.indexOf(NoteListLevel.this.contentKeyword);
			int keywordEndIndex = keywordStartIndex + NoteListLevel.this.contentKeyword.length();//index for next
			
			int tmpLeftIndex = keywordStartIndex - 1;
			int leftLimit = Math.max(0, keywordStartIndex - 10);
			while(tmpLeftIndex >= leftLimit && SENTENCE_SPEPERATOR.indexOf(c.charAt(tmpLeftIndex)) == -1) 
			{
				keywordStartIndex --;
				tmpLeftIndex --;
			}
			int tmpRightIndex = keywordEndIndex;
			int rightLimit = Math.min(keywordEndIndex + 10, c.length());
			// the separator that ends the scan is kept in the excerpt
			while(tmpRightIndex < rightLimit) 
			{
				keywordEndIndex ++;
				if (SENTENCE_SPEPERATOR.indexOf(c.charAt(tmpRightIndex)) != -1)
					break;
				tmpRightIndex ++;
			}
			return c.substring(keywordStartIndex, keywordEndIndex);
		}
		
		@Override
		protected String getDescription() 
		{
			// Search results name their source note and its group instead of the usual
			// description.
			if (contentKeyword == null){
				return super.getDescription();
			}
			return "来源：" + this.getTitle() + "，所属分组：" + this.getCategory();
		}
	}
}
