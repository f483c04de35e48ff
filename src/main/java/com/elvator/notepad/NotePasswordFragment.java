/*
 * Lets the user set or clear a four-digit note password kept in default shared preferences. The
 * two entry commands store typed values in newPwd1 and newPwd2 and refresh the list so each row
 * shows whether it has been filled. The confirm command saves only when both match, and both
 * saving and clearing return to the previous screen.
 */
package com.elvator.notepad;

import android.preference.PreferenceManager;
import android.text.InputType;

import app.stat.agent.StatAgent;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.Md5;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.InputValidator;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommandListItem.OnClickedEvent;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class NotePasswordFragment extends CommonListFragment {
	public NotePasswordFragment(CommonListActivity mActivity) {
		super(mActivity);
	}

	/**
	 * Kept on the fragment so entries survive refreshModel and fillListView can label the rows
	 * from them.
	 */
	String newPwd1 = "";
	String newPwd2 = "";
	
	@Override
	public void fillListView(List<ListItem> exlist) {
		exlist.add(new CommandListItem("新密码", Fusion.isEmpty(newPwd1) ? "未输入" : "已输入", new OnClickedEvent() {
			public void onClicked(final CommandListItem item) {
				InputDialog.openInput(mActivity, "请输入4位数字的新密码 ", getPromptText(), newPwd1, InputType.TYPE_CLASS_NUMBER, new InputValidator(4, 4, false), new InputDialog.IInputHandler() {
					@Override
					public void onInput(String input) {
						newPwd1 = input;
						item.cmdDes = Fusion.isEmpty(newPwd1) ? "未输入" : "已输入";
						refreshModel();
					}
				});
				
			}
		}));
		exlist.add(new CommandListItem("再输入一次新密码", Fusion.isEmpty(newPwd2) ? "未输入" : "已输入", new OnClickedEvent() {
			public void onClicked(final CommandListItem item) {
				InputDialog.openInput(mActivity, "请再次输入4位数字的新密码 ", getPromptText(), newPwd2, InputType.TYPE_CLASS_NUMBER, new InputValidator(4, 4, false), new InputDialog.IInputHandler() {
					@Override
					public void onInput(String input) {
						newPwd2 = input;
						item.cmdDes = Fusion.isEmpty(newPwd2) ? "未输入" : "已输入";
						refreshModel();
					}
				});
				
			}
		}));
		exlist.add(new CommandListItem("确认修改", new OnClickedEvent() {
			public void onClicked(final CommandListItem item) {
				// Two empty entries also fail this test and are reported as not matching.
				if (newPwd1.length() > 0 && newPwd1.equals(newPwd2)) {
					// Only the MD5 hash is stored under "password"; commit writes synchronously
					// before the toast is shown.
					PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("password", Md5.md5(newPwd1)).commit();
					Fusion.toast(mActivity, "密码修改成功");
					StatAgent.onEvent(mActivity, "SecureNote");
					mActivity.back();
					Notepad.secured = false;
				} else {
					Fusion.syncTTS("您两次输入的密码不相同");
				}
			}
		}));
		exlist.add(new CommandListItem("清除密码", new OnClickedEvent() {
			public void onClicked(CommandListItem item) {
				// Removing the key leaves no stored hash at all, whatever was typed into the entry
				// rows.
				PreferenceManager.getDefaultSharedPreferences(mActivity).edit().remove("password").commit();
				Fusion.toast(mActivity, "密码清除成功");
				StatAgent.onEvent(mActivity, "UnsecureNote");
				mActivity.back();
			}
		}));
	}

	@Override
	public String getHelpText() {
		return "密码请采用4位数字,这样即使忘记密码,也可以通过有限次数的尝试找回";
	}
	
	@Override
	public String getPromptText() {
		return "修改密码界面";
	}
}
