/*
 * Feeds the group grid with one tile for each list entry plus a trailing add tile. Tile 0 is
 * labelled as all lights rather than by its group name. While LightingActivity.isCompile is set,
 * every tile except the add tile shows its select button.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.bean.Group;
import com.lanvozo.smart.light.R;

import java.util.List;

/**
 * Group tiles: tile 0 is all lights, then the groups, and the last tile adds a group.
 */
public class LightingAdapter extends BaseAdapter {

	private Context mContext;
	private List<Group> mList;

	public LightingAdapter(Context context, List<Group> list) {
		mContext = context;
		mList = list;
	}

	// One tile more than the list: the add tile
	@Override
	public int getCount() {
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add tile has no group, so getItem returns null for it.
		if (position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageItem pageItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lighting_adapter_item, parent, false);
			pageItem = new PageItem();
			pageItem.name = (TextView) convertView.findViewById(R.id.lighting_adapter_tv);
			pageItem.selectBtn = (Button) convertView.findViewById(R.id.lighting_adapter_select_btn);
			convertView.setTag(pageItem);
		} else {
			pageItem = (PageItem) convertView.getTag();
		}

		// With an empty list the only tile is both position 0 and the add tile. It is labelled all
		// lights because that check comes first, and it gets no select button.
		boolean isAddTile = position == mList.size();
		if (position == 0) {
			pageItem.name.setText(R.string.light_all);
		} else if (isAddTile) {
			pageItem.name.setText(R.string.add);
		} else {
			pageItem.name.setText(mList.get(position).getGroupName());
		}

		// Edit mode marks every tile except the add tile
		if (LightingActivity.isCompile && !isAddTile) {
			pageItem.selectBtn.setVisibility(View.VISIBLE);
		} else {
			pageItem.selectBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	class PageItem {
		TextView name;
		Button selectBtn;
	}
}
