/*
 * Edits an existing group: its name arrives in the groupName extra, and the screen lists the
 * lights from the current BLE scan with the group's stored members ticked. getLightData does the
 * marking and publishes the scan list through the static getLightList, which the adapter shows. On
 * open, every ticked light is copied into LightingActivity.getAddGroupLightList, so saving without
 * changes keeps the current members. The done button renames and re-saves the group through
 * saveGroupHandler; the delete button removes the group and its lights after a confirmation.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.adapter.LightingGroupListAdapter;
import com.bluetooth.smart.light.bean.Light;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;

import java.util.ArrayList;
import java.util.List;

public class LightingGroupListActivity extends Activity {

	private static final String TAG = LightingGroupListActivity.class.getSimpleName();
	/**
	 * Shared scan list set only by getLightData; when the group name is empty onCreate skips that
	 * call, so the adapter then shows whatever an earlier call left here.
	 */
	public static List<LightObject> getLightList = new ArrayList<LightObject>();
	private Intent mIntent;
	private Context mContext;
	private ListView listView;
	private LightingGroupListAdapter adapter;
	private String groupName; //当前分组名称
	private RelativeLayout backrl;
	private Button lighting_group_list_top_right_btn;// 完成按钮

	private EditText lighting_addzu_ll_et;// 编辑框
	private Button deleteLightBtn; //删除点击按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.lighting_group_list_activity);
		mContext = this;
		//点击分组上获取传递过来的分组名称
		groupName = getIntent().getStringExtra("groupName");
		Cache.activityList.add(this);

		lighting_group_list_top_right_btn = (Button) findViewById(R.id.lighting_group_list_top_right_btn);
		lighting_addzu_ll_et = (EditText) findViewById(R.id.lighting_addzu_ll_et);

		if (!groupName.equals("")) {
			// 获取一个组中的所有灯 -通过数据库获取
			getLightData(groupName);
			//设置编辑框
			lighting_addzu_ll_et.setText(groupName);
		}
		//返回
		backrl = (RelativeLayout) findViewById(R.id.lighting_group_list_one_rl);
		backrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens LightingActivity as a new screen without finishing this one, unlike the
				// save and delete paths.
				mIntent = new Intent();
				mIntent.setClass(mContext, LightingActivity.class);
				startActivity(mIntent);

			}
		});

		//完成
		lighting_group_list_top_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//通过编辑框获取新的分组名称 -用户可能直接更新分组名称，也可能不更新分组名称
				String newGroupName = lighting_addzu_ll_et.getText().toString();
				//保存分组
				boolean flag = saveGroupHandler(mContext, groupName, newGroupName);
				// On a false result the handler has already shown a toast and the screen stays
				// open.
				if (flag) {
					mIntent = new Intent();
					mIntent.setClass(mContext, LightingActivity.class);
					startActivity(mIntent);
					finish();
				}

			}
		});
		//删除按钮
		deleteLightBtn = (Button) findViewById(R.id.lighting_group_list_four_btn);
		deleteLightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refreshes getLightList from the latest scan before asking for confirmation.
				getLightData(groupName);

				// 删除分组数据
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.group_del_msg);
				builder.setTitle(R.string.prompt);
				builder.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 在表中删除所有组相关的信息
						SQLiteDataController.deleteGroup(groupName);
						// 删除组中所有灯的数据
						SQLiteDataController.deleteLight(groupName);

						//跳转到主页
						mIntent = new Intent();
						// Both the group row and its light rows are gone here, so
						// LightingActivity's onResume reload no longer lists the group.
						mIntent.setClass(mContext, LightingActivity.class);
						startActivity(mIntent);
						finish();
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

			}
		});
		//初始化适配器
		adapter = new LightingGroupListAdapter(mContext, getLightList);
		//当前界面已经打开，所有动作默认执行添加
		for (LightObject light : getLightList) {
			// Preselects the current members; LightingActivity cleared this list before opening
			// the screen, so it starts with just these lights.
			if (light.isSelect) {
				LightingActivity.getAddGroupLightList.add(light);
			}
		}

		listView = (ListView) findViewById(R.id.lighting_group_list_bottom_listview);
		listView.setAdapter(adapter);

	}

	/**
	 * Checks the selection first, then the name. Renaming A to B with two lights ticked gives
	 * deleteLight(A), then updateGroupName(A, B) once, then updateLightGroup(B, address) for each
	 * of the two lights; keeping the name gives the same calls with A on both sides.
	 */
	public static boolean saveGroupHandler(Context context, String groupName, String newGroupName) {

		boolean flag = false;

		if (LightingActivity.getAddGroupLightList.size() == 0) {
			Toast.makeText(context, R.string.group_add_error_not_light, Toast.LENGTH_LONG).show();
		} else {
			if (!newGroupName.equals("")) {
				// The old rows go first, so the group keeps exactly the selected lights
				SQLiteDataController.deleteLight(groupName);
				for (int i = 0; i < LightingActivity.getAddGroupLightList.size(); i++) {
					LightObject lightObject = LightingActivity.getAddGroupLightList.get(i);
					Log.v(TAG, "add device address:" + lightObject.getAddress());
					// 只更新一次组名
					if (i == 0) {
						// 更新组信息
						SQLiteDataController.updateGroupName(groupName, newGroupName);
					}
					// 更新组里面的灯
					SQLiteDataController.updateLightGroup(newGroupName, lightObject.getAddress());
				}

				flag = true;
			} else {
				Toast.makeText(context, R.string.group_add_error_not_name, Toast.LENGTH_LONG).show();
			}
		}

		return flag;

	}

	//获取扫描到的灯，并标记属于该分组的灯
	public static void getLightData(String gropname) {
		//数据库中该组的灯
		List<Light> groupList = SQLiteDataController.selectLightList(gropname);

		//获取扫描完毕的灯
		ArrayList<LightObject> lightLists = SmartLightApplication.getInstance().mBLeService.getScanLeDevices(true);
		// Matches each stored bluetooth value against the scanned addresses; lights outside the
		// group are unticked.
		if (groupList != null && groupList.size() > 0) {
			// 图标置亮
			for (int i = 0; i < lightLists.size(); i++) {
				// Each scanned light is reset first and then set when some stored row's bluetooth
				// value equals its address; when the group has no stored rows this whole block is
				// skipped and the scanned lights keep their earlier isSelect values.
				LightObject lightObject = lightLists.get(i);
				lightObject.isSelect = false;
				for (int n = 0; n < groupList.size(); n++) {
					// Exact string match between the stored bluetooth value and the scanned
					// address; two stored rows and five scanned lights make ten comparisons.
					if (groupList.get(n).getBluetooth().equals(lightObject.getAddress())) {
						lightObject.isSelect = true;
					}
				}
			}
		}
		//更新
		getLightList = lightLists;
	}

}
