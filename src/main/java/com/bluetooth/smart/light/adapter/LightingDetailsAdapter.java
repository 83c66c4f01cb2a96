package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.LightingDetailsActivity;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;

import java.util.ArrayList;

/**
 * Rows to tick the lights of a new group. A light is ticked while it is in
 * LightingActivity.getAddGroupLightList.
 */
public class LightingDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LightObject> mList;

	public LightingDetailsAdapter(Context context, ArrayList<LightObject> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageItem pageItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lighting_details_adapter_item, parent, false);
			pageItem = new PageItem();
			pageItem.tick = (ImageView) convertView.findViewById(R.id.lighting_details_adapter_iv);
			pageItem.name = (TextView) convertView.findViewById(R.id.lighting_details_adapter_ll_tv);
			convertView.setTag(pageItem);
		} else {
			pageItem = (PageItem) convertView.getTag();
		}

		final LightObject light = mList.get(position);

		String deviceName = light.getDeviceName();
		if (deviceName == null) {
			pageItem.name.setText(R.string.unknown_device);
		} else {
			pageItem.name.setText(deviceName);
		}

		boolean isTicked = LightingActivity.getAddGroupLightList.contains(light);
		pageItem.tick.setImageResource(isTicked ? R.drawable.dengxuanz_down : R.drawable.dengxuanz_empty);

		// A tap ticks or unticks the light
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LightingActivity.getAddGroupLightList.contains(light)) {
					((LightingDetailsActivity) mContext).getAddLightName(light.bluetoothDevice.getName());
				} else {
					LightingActivity.getAddGroupLightList.add(light);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class PageItem {
		ImageView tick;
		TextView name;
	}
}
