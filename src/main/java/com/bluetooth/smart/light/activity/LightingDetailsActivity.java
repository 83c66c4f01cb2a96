/*
 * Creates a new light group from a typed name and a selection of lights. The list shows the
 * devices held by Equipment's adapter through LightingDetailsAdapter, while the selection itself
 * lives in LightingActivity.getAddGroupLightList, which getAddLightName trims. The top-right
 * button passes the typed name to addGroupHandler and, when that saves, returns to
 * LightingActivity and finishes this screen.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.adapter.LightingDetailsAdapter;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;

/**
 * 添加灯分组
 */
public class LightingDetailsActivity extends Activity {

	private static final String TAG = LightingDetailsActivity.class
			.getSimpleName();
	private Intent mIntent;
	private Context mContext;
	private ListView listView;
	private LightingDetailsAdapter adapter;
	private RelativeLayout backrl;
	private Button addGroupBtn;
	private EditText groupNameEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lighting_details_activity);
		mContext = this;
		Cache.activityList.add(this);

		groupNameEt = (EditText) findViewById(R.id.lighting_addzu_ll_et);

		backrl = (RelativeLayout) findViewById(R.id.lighting_details_one_left_rl);
		addGroupBtn = (Button) findViewById(R.id.lighting_details_top_right_btn);

		backrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mIntent = new Intent();
				mIntent.setClass(mContext, LightingActivity.class);
				startActivity(mIntent);
			}
		});
		//点击添加分组按钮事件
		addGroupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String groupName = groupNameEt.getText().toString();

				System.out.println(" 点击分组的时候得到  groupName ---> " + groupName);
				//添加分组
				boolean flag = addGroupHandler(mContext, groupName);

				// A false result has already shown a toast, so the screen stays open for another
				// try.
				if (flag) {
					mIntent = new Intent();
					mIntent.setClass(mContext, LightingActivity.class);
					startActivity(mIntent);
					finish();
				}
			}
		});

		// Only the devices currently held by Equipment.deviceAdapter are offered for the new
		// group.
		adapter = new LightingDetailsAdapter(mContext,
				Equipment.deviceAdapter.getDevices());
		listView = (ListView) findViewById(R.id.lighting_bottom_listview);
		listView.setAdapter(adapter);

	}

	/**
	 * Checks the selection before the name, so with no lights chosen the empty-name toast never
	 * shows. On success it writes one group row plus one light row per selected light: three
	 * lights saved into Kitchen give one addGroup and three addLight calls, each storing the
	 * device name, the group name and lightObject.toString().
	 */
	public static boolean addGroupHandler(Context context, String groupName) {

		boolean flag = false;

		/**
		 * 添加分组数据
		 */
		// 判断
		if (LightingActivity.getAddGroupLightList.size() == 0) {
			Toast.makeText(context, R.string.group_add_error_not_light,
					Toast.LENGTH_LONG).show();
		} else {
			// 判断名称是否为空
			if (!groupName.equals("")) {
				// 添加分组，并保存分组中的灯
				for (int i = 0; i < LightingActivity.getAddGroupLightList
						.size(); i++) {
					LightObject lightObject = LightingActivity.getAddGroupLightList
							.get(i);
					Log.v(TAG, "add device address:" + lightObject.toString());
					// 只保存一条灯分组信息
					if (i == 0) {
						SQLiteDataController.addGroup(groupName);
					}
					// 将分组中，灯的信息保存到灯设备表中
					SQLiteDataController.addLight(lightObject.bluetoothDevice
							.getName(), groupName, lightObject.toString());
				}
				flag = true;
			} else {
				Toast.makeText(context, R.string.group_add_error_not_name,
						Toast.LENGTH_LONG).show();
			}

		}

		return flag;
	}

	/**
	 * Removes every selected light whose device name matches, not just the first, so lights
	 * sharing a name all leave the selection.
	 */
	public void getAddLightName(String lightName) {

		// Walks backwards, so a removal does not shift the next light past the check
		for (int i = LightingActivity.getAddGroupLightList.size() - 1; i >= 0; i--) {

			if (LightingActivity.getAddGroupLightList.get(i).bluetoothDevice
					.getName().equals(lightName)) {
				LightingActivity.getAddGroupLightList.remove(i);
			}
		}

	}

}
