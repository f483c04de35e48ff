/*
 * Fragment listing share targets: an optional WeChat timeline entry first, then the ShareAppInfo
 * entries collected by ShareFusion. Picking an app sends the note's title and content to that
 * exact activity through an explicit ACTION_SEND intent. Every click is also passed to the base
 * fragment's handler.
 */
package com.elvator.notepad.wxapi;

import android.content.ComponentName;
import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.util.List;

public class ShareList extends CommonListFragment {
	private final List<ShareAppInfo> appInfos;
	private final String content;
	private final String title;

	public ShareList(final CommonListActivity activity, final List<ShareAppInfo> appInfos, final String title,
			final String content) {
		super(activity);
		this.appInfos = appInfos;
		this.content = content;
		this.title = title;
	}

	@Override
	public void fillListView(final List<ListItem> list) {
		// The WeChat entry appears only after init has created api and when the WeChat app is
		// installed.
		if (ShareFusion.api != null && ShareFusion.api.isWXAppInstalled()) {
			list.add(new CommandListItem("分享到朋友圈", "来自应用微信", new CommandListItem.OnClickedEvent() {

				@Override
				public void onClicked(final CommandListItem item) {
					final WXTextObject textObj = new WXTextObject();
					// Text longer than 600 characters is cut to its first 600, for example 1000
					// characters become 600; shorter text is sent whole.
					textObj.text = content.length() > 600 ? content.substring(0, 600) : content;

					final WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = title;

					final SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request its own transaction id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					// When sendReq reports failure, the failure message is spoken rather than
					// shown.
					if (!ShareFusion.api.sendReq(req)) {
						Fusion.syncForceTTS("微信分享失败..");
					}
				}
			}));
		}
		list.addAll(appInfos);
	}

	@Override
	public String getPromptText() {
		return "请选择分享渠道";
	}

	@Override
	public void onDataItemClicked(final ListItem item) {
		if (item instanceof ShareAppInfo) {
			final ShareAppInfo shareAppInfo = (ShareAppInfo) item;
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Naming the component sends the intent straight to the chosen activity, with no
			// system chooser.
			sendIntent.setComponent(
					new ComponentName(shareAppInfo.getAppPkgName(), shareAppInfo.getAppLauncherClassName()));
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			// NEW_TASK starts the target activity in its own task.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(sendIntent);
		}
		// Runs for every clicked item, including ones that are not ShareAppInfo.
		super.onDataItemClicked(item);
	}
}
