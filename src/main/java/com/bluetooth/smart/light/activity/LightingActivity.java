/*
 * Lists the stored light groups in a grid and routes taps to the right screen. onResume and
 * refreshData reload the groups from SQLiteDataController and build a fresh LightingAdapter, so
 * changes made on other screens appear on return. The static isCompile flag, flipped by the
 * top-right button, decides whether tapping a group opens it for editing or for control. Before
 * any tap navigates, onItemClick empties the static getAddGroupLightList, which the add and edit
 * screens then fill and read when saving. Long-pressing a group renames it in both the light and
 * group tables.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.adapter.LightingAdapter;
import com.bluetooth.smart.light.bean.Group;
import com.bluetooth.smart.light.bean.Light;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.bluetooth.smart.light.widget.CWD_EditGroupDialog;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯分组设备主页面，管理所有分组
 */
public class LightingActivity extends Activity implements AdapterView.OnItemClickListener {
	private String TAG = LightingActivity.class.getSimpleName();
	/**
	 * Groups loaded by getData; a grid position equal to this list's size is the add tile, handled
	 * separately by both the tap and long-press listeners.
	 */
	private List<Group> getGroupList;
	/**
	 * Lights of the group being renamed, filled by getLightData; it is static and is only replaced
	 * when the query returns a list, so it can still hold an earlier group's lights.
	 */
	public static List<Light> getLightList;
	// 分组名称
	private String groupName;
	private Intent mIntent;
	private Context mContext;
	private GridView gridView;
	private LightingAdapter adapter;
	// 编辑按钮是否是编辑状态
	public static boolean isCompile = false;
	/**
	 * Set to the tapped group's name just before DeviceMainSettingActivity is opened.
	 */
	public static String groupNames = "";
	// 保存分组时，存储当前分组中选中的灯
	public static List<LightObject> getAddGroupLightList = new ArrayList<LightObject>();

	private RelativeLayout backrl;
	private Button lighting_top_right_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lighting_activity);
		mContext = this;
		Cache.activityList.add(this);
		// 灯分组数据集合
		getGroupList = new ArrayList<Group>();

		backrl = (RelativeLayout) findViewById(R.id.lighting_one_left_rl);
		lighting_top_right_btn = (Button) findViewById(R.id.lighting_top_right_btn);

		backrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts Equipment as a new screen rather than finishing this one.
				mIntent = new Intent();
				mIntent.setClass(mContext, Equipment.class);
				startActivity(mIntent);

			}
		});

		// 主显示区,显示所有灯分组
		gridView = (GridView) findViewById(R.id.lighting_bottom_gridview);
		// 灯分组的单击 与 长按 事件
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The add tile has no group to rename; its tap follows
				if (position == getGroupList.size()) {
					return false;
				}

				// 重命名分组名称
				AlertDialog.Builder alert = new AlertDialog.Builder(
						LightingActivity.this);

				alert.setTitle("Update the group name");

				// Set an EditText view to get user input
				final EditText input = new EditText(LightingActivity.this);
				alert.setView(input);

				// 确认按钮
				alert.setPositiveButton(R.string.queren,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The typed name; the lookups below still use the old name from
								// getGroupList, because both tables are updated from the old name
								// to the new one.
								Editable value = input.getText();
								// 等数据集合
								getLightData(getGroupList.get(position)
										.getGroupName());

								// An empty input leaves both tables untouched.
								if (value.toString().length() > 0) {
									// Runs once per entry in getLightList, so it relies on
									// getLightData having set that static list; each pass hands
									// over the old and the new group name.
									for (int i = 0; i < getLightList.size(); i++) {
										Log.i("getLightList.size()", getLightList.size() + "");
										// 更新选中分组，灯表中的信息
										SQLiteDataController.updateLight(getGroupList.get(position).getGroupName(), value.toString());
									}
									// 修改灯分组表中的组名称
									SQLiteDataController.updateGroupName(getGroupList.get(position).getGroupName(), value.toString());
									// Reloads the groups and rebuilds the adapter so the grid
									// shows the new name at once.
									refreshData();
								}
							}
						});
				// 取消
				alert.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
							}
						});
				alert.show();
				// Consumed, so no item click follows the long press
				return true;
			}
		});

		// 编辑按钮事件
		lighting_top_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 当前状态是编辑状态，点击完成
				if (isCompile) {
					// Leaving edit mode; notifyDataSetChanged redraws the grid for the new mode.
					isCompile = false;
					adapter.notifyDataSetChanged();

				} else {
					// 当前状态是完成状态，点击编辑
					isCompile = true;
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		// 初始化数据 ， 构造适配器
		getData();
		// A new adapter is needed because getData reassigns getGroupList, and an older adapter
		// would still hold the previous list.
		adapter = new LightingAdapter(LightingActivity.this, getGroupList);
		gridView.setAdapter(adapter);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	//灯分组的单击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// 获取分组名
		if (position == 0 || position == getGroupList.size()) {
			// Position 0 is handled as the all-lights entry, and the add tile gets the same
			// fallback name, so groupName is not empty for them; with 3 groups, taps at 0 and at 3
			// both take this branch.
			groupName = getString(R.string.light_all);
		} else {
			groupName = getGroupList.get(position).getGroupName();
		}

		System.out.println(" LightingActivity groupName:" + groupName);

		// 数据判断
		if (groupName != null && !groupName.equals("")) {

			// Emptied before every navigation so the add and edit screens start with no
			// carried-over selection.
			getAddGroupLightList.clear();
			// Position 0 cannot be edited: in edit mode a tap only leaves edit mode through the
			// button's own listener and shows a warning; otherwise it opens device control for all
			// lights.
			if (position == 0) {
				// 当前为编辑状态时，点击分组，提示
				if (isCompile) {
					// 取消编辑状态
					lighting_top_right_btn.performClick();
					Toast.makeText(LightingActivity.this,
							R.string.group_add_error_edit_all, 2000).show();
				} else {
					Equipment.isGroup = true;
					Equipment.selectLightObject = null;
					groupNames = groupName;
					//点击分组 -跳转到设备列表页面，筛选符合要求的灯
					mIntent = new Intent(LightingActivity.this,
							DeviceMainSettingActivity.class);
					mContext.startActivity(mIntent);

				}
			} else {
				// 添加新的分组
				if (position == getGroupList.size()) {
					// When the current custom type is CWD, a dialog adds the group in place;
					// otherwise LightingDetailsActivity does.
					if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
						CWD_EditGroupDialog editGroupDialog = new CWD_EditGroupDialog(this);
						editGroupDialog.setIsAddGroup(true);
						editGroupDialog.show();
					} else {
						//点击添加新的分组按钮
						mIntent = new Intent(LightingActivity.this, LightingDetailsActivity.class);
						startActivity(mIntent);
					}
				} else {

					// In edit mode a tap first leaves edit mode and then opens the group for
					// editing; LightingGroupListActivity reads the name from the groupName extra.
					if (isCompile) {
						// 取消编辑状态
						lighting_top_right_btn.performClick();
						// 点击分组名称，修改该名称，查询该分组中的设备信息
						if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
							CWD_EditGroupDialog editGroupDialog = new CWD_EditGroupDialog(this);
							editGroupDialog.setGroupName(groupName);
							editGroupDialog.show();

						} else {
							mIntent = new Intent(LightingActivity.this, LightingGroupListActivity.class);
							mIntent.putExtra("groupName", groupName);
							startActivity(mIntent);
						}
					} else {
						// Outside edit mode the tap opens device control for the tapped group, the
						// same way position 0 does for all lights.
						Equipment.isGroup = true;
						Equipment.selectLightObject = null;
						groupNames = groupName;
						//点击分组
						mIntent = new Intent(LightingActivity.this, DeviceMainSettingActivity.class);
						startActivity(mIntent);

					}
				}
			}

		}
	}

	/**
	 * Same reload as onResume, used after a rename while this screen stays in front.
	 */
	public void refreshData() {
		getData();
		adapter = new LightingAdapter(LightingActivity.this, getGroupList);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
	}

	public void getData() {
		// Reassigns rather than fills the list, so any adapter built earlier keeps the old list
		// until a new one is made.
		getGroupList = SQLiteDataController.selectGroupList();
		System.out.println("getGroupList" + getGroupList.size());
	}

	//组灯信息，储存在数据库中
	private void getLightData(String gropname) {
		// The local list shadows the static field; only a non-null result is copied into it, so a
		// null query leaves the static list as it was.
		List<Light> getLightList = SQLiteDataController.selectLightList(gropname);
		if (getLightList == null) {
			Log.i("getLightData", "数据库中没有数据");
		} else {
			Log.i("getLightData", "数据库中getLightList有数据");
			LightingActivity.getLightList = getLightList;
		}

	}
}
