/*
 * Reuses the group list rows but ties ticks to membership of LightingActivity.getAddGroupLightList
 * instead of isSelect. The context must be a LightingDetailsActivity for the cast in toggle.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;

import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.LightingDetailsActivity;
import com.smart.light.core.model.LightObject;

import java.util.ArrayList;

/**
 * Rows to tick the lights of a new group. A light is ticked while it is in
 * LightingActivity.getAddGroupLightList.
 */
public class LightingDetailsAdapter extends LightingGroupListAdapter {

	private Context mContext;

	public LightingDetailsAdapter(Context context, ArrayList<LightObject> list) {
		super(context, list);
		mContext = context;
	}

	@Override
	protected boolean isTicked(LightObject light) {
		return LightingActivity.getAddGroupLightList.contains(light);
	}

	@Override
	protected void toggle(LightObject light) {
		// A ticked light is handed to the activity by its Bluetooth device name and is not removed
		// here; an unticked one is appended to the list.
		if (isTicked(light)) {
			((LightingDetailsActivity) mContext).getAddLightName(light.bluetoothDevice.getName());
		} else {
			LightingActivity.getAddGroupLightList.add(light);
		}
	}
}
