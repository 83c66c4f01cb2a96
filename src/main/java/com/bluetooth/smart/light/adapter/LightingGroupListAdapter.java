/*
 * Binds the lights of a group to rows that show a name and a tick image. A tap calls toggle and
 * then refreshes, so the tick is redrawn from isTicked. Both are hooks that LightingDetailsAdapter
 * overrides to use list membership. The static LightingActivity.getAddGroupLightList collects the
 * chosen lights for the screens that read it.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.LightingActivity;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;

import java.util.List;

/**
 * Rows of the lights of a group being edited. Ticks follow isSelect, and a tap keeps
 * LightingActivity.getAddGroupLightList in step with it.
 */
public class LightingGroupListAdapter extends BaseAdapter {

	private Context mContext;
	private List<LightObject> mList;

	public LightingGroupListAdapter(Context context, List<LightObject> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later changes to that list appear on the next
	 * refresh.
	 */
	public void setLightList(List<LightObject> list) {
		mList = list;
		notifyDataSetChanged();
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

		pageItem.tick.setImageResource(isTicked(light) ? R.drawable.dengxuanz_down : R.drawable.dengxuanz_empty);

		// A tap ticks or unticks the light
		convertView.setOnClickListener(new View.OnClickListener() {
			// notifyDataSetChanged redraws the rows so the tick follows the new state. The
			// listener is set on each bind because row views are recycled.
			@Override
			public void onClick(View v) {
				toggle(light);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	protected boolean isTicked(LightObject light) {
		return light.isSelect;
	}

	/**
	 * Flips the tick and adds the light to, or removes it from, the add list.
	 */
	protected void toggle(LightObject light) {
		light.isSelect = !light.isSelect;
		// The contains check keeps one entry for each light; remove drops only the first equal
		// entry.
		if (light.isSelect) {
			if (!LightingActivity.getAddGroupLightList.contains(light)) {
				LightingActivity.getAddGroupLightList.add(light);
			}
		} else {
			LightingActivity.getAddGroupLightList.remove(light);
		}
	}

	class PageItem {
		ImageView tick;
		TextView name;
	}
}
