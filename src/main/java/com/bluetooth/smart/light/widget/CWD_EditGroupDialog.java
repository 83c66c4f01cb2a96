/*
 * Edits an existing light group or creates a new one, with a name field and a list of lights that
 * can be ticked. The constructor first binds the list to LightingGroupListActivity.getLightList.
 * Calling setIsAddGroup(true) then swaps in all known devices with their ticks cleared and hides
 * delete. Calling setGroupName instead fills in the name and loads that group's lights. Save hands
 * the trimmed name to the add or rename handler of another activity. Delete asks for confirmation
 * and then removes the group from SQLite. Every close path refreshes the hosting LightingActivity.
 */
package com.bluetooth.smart.light.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.LightingDetailsActivity;
import com.bluetooth.smart.light.activity.LightingGroupListActivity;
import com.bluetooth.smart.light.adapter.LightingGroupListAdapter;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;

import java.util.ArrayList;

public class CWD_EditGroupDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private PageItem mPageItem;
	private LightingGroupListAdapter mAdapter;
	private String groupName;
	private boolean isAdd;

	/**
	 * A null name would throw at the equals call. An empty name leaves the field and list
	 * untouched, as in add mode.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
		if (!this.groupName.equals("")) {
			mPageItem.groupNameEdit.setText(this.groupName);
			LightingGroupListActivity.getLightData(this.groupName);

			// This reassigns the adapter created by setIsAddGroup, so in edit mode the list shows
			// the group data loaded just above.
			mAdapter.setLightList(LightingGroupListActivity.getLightList);
			// The ticked lights are also appended to the shared add list.
			for (LightObject light : LightingGroupListActivity.getLightList) {
				if (light.isSelect) {
					// Nothing here clears the shared list first, so calling this twice appends the
					// same lights again.
					LightingActivity.getAddGroupLightList.add(light);
				}
			}
		}
	}

	public void setIsAddGroup(boolean isAdd) {
		this.isAdd = isAdd;
		if (this.isAdd) {
			mPageItem.dialogTitle.setText(R.string.group_add);

			// Each device's isSelect flag is reset so that a new group starts with no lights
			// ticked.
			ArrayList<LightObject> lightlist = Equipment.deviceAdapter.getDevices();
			for (int i = 0; i < lightlist.size(); i++) {
				lightlist.get(i).isSelect = false;
			}

			mAdapter = new LightingGroupListAdapter(mContext, lightlist);
			mPageItem.listView.setAdapter(mAdapter);

			// A new group has nothing stored to delete, so the button is hidden.
			mPageItem.delete_group_but.setVisibility(View.GONE);
		}
	}

	public CWD_EditGroupDialog(Context context) {
		super(context, R.style.timerDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.cwd_edit_group, null);
		mContext = context;
		mPageItem = new PageItem();

		mAdapter = new LightingGroupListAdapter(mContext, LightingGroupListActivity.getLightList);
		mPageItem.listView.setAdapter(mAdapter);

		mPageItem.closeBut.setOnClickListener(this);
		mPageItem.saveBut.setOnClickListener(this);
		mPageItem.delete_group_but.setOnClickListener(this);

		// The context must be an Activity, or this cast throws. It is used to size the dialog to
		// the screen.
		Activity a = (Activity) context;
		int displayHeight = a.getWindowManager().getDefaultDisplay().getHeight();

		// The dialog takes 70% of the display height, cut to an int. For example, 1920 px gives
		// 1344 px, and the width fills the parent.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.7));

		setContentView(mView, layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBut:
			dismissHandler();
			break;
		case R.id.saveBut:
			String newGroupName = mPageItem.groupNameEdit.getText().toString().trim();

			// In add mode groupName was never set, so only the new name is passed. In edit mode
			// the old name goes along to identify the group being renamed.
			if (isAdd) {
				LightingDetailsActivity.addGroupHandler(mContext, newGroupName);
			} else {
				LightingGroupListActivity.saveGroupHandler(mContext, groupName, newGroupName);
			}

			dismissHandler();
			break;
		// The group is removed only after the user confirms in a second dialog, and the button is
		// hidden in add mode.
		case R.id.delete_group_but: /* 删除分组 */
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.group_del_msg);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The group row is deleted first, then the light records stored under the same
					// group name, and only then is the dialog dismissed and the list refreshed.
					SQLiteDataController.deleteGroup(groupName);
					SQLiteDataController.deleteLight(groupName);
					dismissHandler();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();

			break;

		default:
			break;
		}
	}

	/**
	 * The context must be a LightingActivity, or this cast throws after the dialog is already
	 * dismissed.
	 */
	private void dismissHandler() {
		dismiss();
		// 返回后更新数据并刷新灯泡列表
		((LightingActivity) mContext).refreshData();
	}

	/**
	 * Holds the views looked up in mView. It is built in the constructor right after inflating,
	 * before any listener or adapter is attached.
	 */
	class PageItem {
		TextView dialogTitle;
		ListView listView;
		EditText groupNameEdit;
		Button closeBut;
		Button saveBut;
		Button delete_group_but;

		public PageItem() {
			dialogTitle = (TextView) mView.findViewById(R.id.dialogTitle);
			listView = (ListView) mView.findViewById(R.id.lighting_group_list_bottom_listview);
			groupNameEdit = (EditText) mView.findViewById(R.id.lighting_addzu_ll_et);

			closeBut = (Button) mView.findViewById(R.id.closeBut);
			saveBut = (Button) mView.findViewById(R.id.saveBut);
			delete_group_but = (Button) mView.findViewById(R.id.delete_group_but);

		}
	}
}
