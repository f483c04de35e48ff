/*
 * Shows a full-screen list dialog whose rows come from a stack of ListDataProvider objects, so one
 * dialog can step into nested lists and back out. pushProvider makes a provider current, saves the
 * scroll position of the level being left, and refills the shared items list. onBackPressed pops
 * the stack and re-enters the level below, or dismisses at the root. Gestures and clicks
 * registered in onCreate go to whichever provider is current, except a left fling, which acts as
 * back. pushProvider and refresh use listView, so they need onCreate to have run first.
 */
package com.elvator.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListItemAdapter;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechManager;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;
import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.List;

public class ListFormDialog extends Dialog implements
        AdapterView.OnItemClickListener {

    /**
     * The rows on screen; the same list object is given to the list view and refilled in place, so
     * view positions index straight into it.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();
    private CommonGestureListView listView;
    /**
     * Providers from the root to the current level. The constructor seeds it with the root and
     * back never pops the last one, so it is never empty.
     */
    private final List<ListDataProvider> providerStack = new ArrayList<ListDataProvider>();
    private ListDataProvider currentProvider;

    public ListFormDialog(Context context, ListDataProvider listProvider) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        currentProvider = listProvider;
        providerStack.add(listProvider);
    }

    public static void show(Activity activity, String prompt, ListDataProvider listProvider, DialogInterface.OnDismissListener onDismissListener) {
        SpeechManager.getInstance().speakText(prompt);
        Dialog dialog = new ListFormDialog(activity, listProvider);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
    public void pushProvider(ListDataProvider provider) {
        currentProvider = provider;
        SpeechManager.getInstance().speakText(provider.getPrompt());

        // Containment uses the provider's equals, so pushing an instance already in the stack
        // re-enters it without adding a level or saving the current position.
        boolean isFirstEnter = !providerStack.contains(provider);
        if (isFirstEnter) {
            if (!providerStack.isEmpty()) {
                ListDataProvider previous = providerStack.get(providerStack .size() - 1);
                previous.savedItemIndex = listView.getSelectedPosition();
                View view = listView.getMySelectedView();
                if (view != null) previous.savedDistanceFromTop = view.getTop();
            }
            providerStack.add(provider);
        }

        items.clear();
        currentProvider.fillListView(items);
        // An empty level cannot be navigated, so it backs out at once. Because onBackPressed calls
        // pushProvider for the level below, consecutive empty levels are skipped until one has
        // rows or the root closes the dialog.
        if (items.isEmpty()) {
            onBackPressed();
        } else {
            listView.setItemsData(items);
            // Restores only on a return visit and only once savedDistanceFromTop was set from a
            // real view; a provider never left keeps the -1 default and opens at the top.
            if (!isFirstEnter && provider.savedItemIndex >= 0 && provider.savedDistanceFromTop >= 0) {
                listView.selectItem(provider.savedItemIndex, false, false);
                listView.setSelectionFromTop(provider.savedItemIndex, provider.savedDistanceFromTop);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (providerStack.size() <= 1) {
            SpeechManager.getInstance().speakNow("返回");
            dismiss();
        } else {
            // Drops the current level, then re-enters the one below through pushProvider, which
            // finds it already stacked and so restores its saved position rather than pushing it
            // again.
            providerStack.remove(providerStack.size() - 1);

            ListDataProvider back = providerStack.get(providerStack.size() - 1);
            SpeechManager.getInstance().speakText("返回，" + back.getPrompt());
            pushProvider(back);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.list);
        final Context context = getContext();
        listView = (CommonGestureListView) findViewById(ViewIdRes.list);
        listView.setLongClickable(true);
        // SpeechManager is asked first, with -1 meaning unset, then the system setting of the same
        // name, defaulting to theme 1. A value matching neither theme leaves the list unstyled.
        int themeId = SpeechManager.getInstance().getInt("ListTouchFormSet", -1);
        if (themeId == -1) themeId = android.provider.Settings.System.getInt(getContext().getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
        if (themeId == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
            listView.setBackgroundResource(CommonListRes.common_list_bg);
            listView.setDivider(context.getResources().getDrawable(CommonListRes.common_list_divider));
            listView.setDividerHeight(1);
        } else if (themeId == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
            listView.setBackgroundResource(CommonListRes.common_list_bg_2);
            ((ListItemAdapter) listView.getAdapter()).setLightTheme(true);
            listView.setDivider(context.getResources().getDrawable(CommonListRes.common_list_divider_2));
            listView.setDividerHeight(1);
        }
        listView.setTouchAction(GestureActions.FLING_RIGHT,
                new GestureActions.OnTouchActionListener() {
                    public void onTouchActionPerformed(MotionEvent event,
                                                       GestureTracker.Actor actor) {
                        // An out-of-range selection such as -1 hands the provider a null item;
                        // both overloads are called, so a provider may override either one.
                        int selectedPosition = listView.getSelectedPosition();
                        ListItem item = null;
                        if (selectedPosition >= 0 && selectedPosition < items.size()) {
                            item = items.get(selectedPosition);
                        }
                        currentProvider.onFlingRight(item);
                        currentProvider.onFlingRight();
                    }
                });
        listView.setTouchAction(
                GestureActions.DOUBLE_FLING_RIGHT,
                new GestureActions.OnTouchActionListener() {
                    public void onTouchActionPerformed(MotionEvent event,
                                                       GestureTracker.Actor actor) {
                        currentProvider.onDoubleFlingRight();
                    }
                });
        listView.setTouchAction(
                GestureActions.LONG_PRESS,
                new GestureActions.OnTouchActionListener() {
                    public void onTouchActionPerformed(MotionEvent event,
                                                       GestureTracker.Actor actor) {
                        currentProvider.onLongPress();
                    }
                });
        listView.setTouchAction(
                GestureActions.FLING_LEFT,
                new GestureActions.OnTouchActionListener() {
                    public void onTouchActionPerformed(MotionEvent event,
                                                       GestureTracker.Actor actor) {
                        onBackPressed();
                    }
                });
        // Filling before setItemsData means the first frame already shows the root rows; the root
        // prompt is spoken only by show, not here.
        currentProvider.fillListView(items);
        listView.setExtendsTouchFormActivity(false);
        listView.setItemsData(items);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ListItem item = items.get(position);
        if (item instanceof CmdListItem) {
            CmdListItem cmd = (CmdListItem) item;
            currentProvider.onCmdItemClicked(this, cmd);
        } else {
            currentProvider.onDataItemClicked(this, item);
        }
    }

    /**
     * Refills the current level in place, keeping the view's scroll state; if the provider now
     * yields nothing, it backs out as pushProvider does.
     */
    public void refresh() {
        items.clear();
        currentProvider.fillListView(items);
        if (items.isEmpty()) {
            onBackPressed();
        } else {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Supplies the rows and reactions for one level; only getPrompt and fillListView must be
     * written, and each click or gesture hook defaults to doing nothing.
     */
    public static abstract class ListDataProvider {
        public abstract String getPrompt();

        public abstract void fillListView(List<ListItem> items);

        public void onCmdItemClicked(ListFormDialog dialog, CmdListItem item) {
        }

        public void onDataItemClicked(ListFormDialog dialog, ListItem item) {
        }

        public void onLongPress() {
        }

        public void onFlingRight() {
        }

        public void onDoubleFlingRight() {
        }

        public void onFlingRight(ListItem item) {
        }

        /**
         * Set when the user leaves this level for a deeper one. savedItemIndex starts at 0 but
         * savedDistanceFromTop at -1, and that -1 alone marks "nothing saved".
         */
        int savedItemIndex;
        int savedDistanceFromTop = -1;
    }

}
