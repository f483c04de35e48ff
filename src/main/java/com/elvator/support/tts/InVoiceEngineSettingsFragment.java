/*
 * Shows one row per InVoiceEngine, each with the engine's ordinal as its command id and a selected
 * or unselected description. A tap stores the engine at that ordinal, speaks its label and goes
 * back one level.
 */
package com.elvator.support.tts;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * Picks the teleprompter's voice: one row per InVoiceEngine, the current one marked.
 */
public class InVoiceEngineSettingsFragment extends CommonListFragment {
	private final InVoicePreference preference;

	public InVoiceEngineSettingsFragment(CommonListActivity activity, InVoicePreference preference) {
		super(activity);
		this.preference = preference;
	}

	@Override
	public String getPromptText() {
		return "朗读引擎设置界面";
	}

	@Override
	public void fillListView(List<ListItem> items) {
		InVoiceEngine current = preference.getInVoiceEngine();
		for (InVoiceEngine engine : InVoiceEngine.values()) {
			// The command id is the ordinal, which onCmdItemClicked turns back into the engine;
			// the preference also stores the ordinal.
			items.add(new CmdListItem(engine.ordinal(), engine.getName(), engine == current ? "已选中" : "未选中"));
		}
	}

	@Override
	public void onCmdItemClicked(CmdListItem item) {
		// Relies on the ids set in fillListView being ordinals; any other id would index outside
		// values().
		preference.setInVoiceEngine(InVoiceEngine.values()[item.cmdStrId]);
		Fusion.syncForceTTS("已设置为" + item.cmdStr);
		mActivity.back();
	}
}
