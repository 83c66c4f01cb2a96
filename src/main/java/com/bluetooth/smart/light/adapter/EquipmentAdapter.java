/*
 * Backs the light list with its own ArrayList of LightObject, which addDevice, setDevices and
 * setDevice fill. Each row shows the light's name and a state worked out from isConnectDevice and
 * authorizeState. The row's button connects to that row's address through the application's shared
 * BLE service. No method here calls notifyDataSetChanged, so callers change the list and then
 * refresh the view themselves.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.smart.light.common.SmartLightApplication;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.symbol.AuthorizeState;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the light list: name and connection / authorization state, with a button that
 * connects the light.
 */
public class EquipmentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LightObject> mDevices = new ArrayList<LightObject>();

	public EquipmentAdapter(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The light at the position, or null when out of range.
	 */
	public LightObject getDevice(int position) {
		if (position < 0 || position >= mDevices.size()) {
			return null;
		}
		return mDevices.get(position);
	}

	/**
	 * The adapter's own list, not a copy.
	 */
	public ArrayList<LightObject> getDevices() {
		return mDevices;
	}

	public void addDevice(LightObject lightObject) {
		mDevices.add(lightObject);
	}

	/**
	 * Replaces the row with the same address; nothing happens when no row matches.
	 */
	public void setDevice(LightObject lightObject) {
		String address = lightObject.getAddress();
		if (address == null) {
			return;
		}
		// Only the first row with an equal address is replaced.
		for (int i = 0; i < mDevices.size(); i++) {
			if (address.equals(mDevices.get(i).getAddress())) {
				mDevices.set(i, lightObject);
				return;
			}
		}
	}

	/**
	 * Appends to the rows already held, so a caller that wants to replace them calls clear first;
	 * duplicates are not filtered.
	 */
	public void setDevices(List<LightObject> devices) {
		mDevices.addAll(devices);
	}

	public void clear() {
		mDevices.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageItem pageItem;
		// Row views are recycled: a view is inflated and its child views are stored in a PageItem
		// tag only once, and later binds reuse that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.equipment_adapter_item, parent, false);
			pageItem = new PageItem();
			pageItem.leftBtb = (Button) convertView.findViewById(R.id.equipment_adapter_item_left_btn);
			pageItem.name = (TextView) convertView.findViewById(R.id.equipment_adapter_item_tv);
			pageItem.state = (TextView) convertView.findViewById(R.id.deviceInfo);
			convertView.setTag(pageItem);
		} else {
			pageItem = (PageItem) convertView.getTag();
		}

		final LightObject item = mDevices.get(position);

		String deviceName = item.getDeviceName();
		// getDeviceName falls back to the Bluetooth device's name, so null here means neither name
		// is known.
		if (deviceName == null) {
			pageItem.name.setText(R.string.unknown_device);
		} else {
			pageItem.name.setText(deviceName);
		}

		// Order matters here. A disconnected light shows as disconnected whatever its
		// authorizeState. A connected light that is neither REFUSE nor PASS, such as NONE while
		// the password is checked, shows as connecting.
		if (!item.isConnectDevice) {
			pageItem.state.setText(R.string.light_disconnecting);
		} else if (item.authorizeState == AuthorizeState.REFUSE) {
			pageItem.state.setText(R.string.light_authorize_refuse);
		} else if (item.authorizeState == AuthorizeState.PASS) {
			pageItem.state.setText(R.string.light_authorize_pass);
		} else {
			pageItem.state.setText(R.string.light_connecting);
		}

		// The left button connects this row's light
		pageItem.leftBtb.setOnClickListener(new View.OnClickListener() {
			// The listener is set on every bind, so a recycled button acts on the light shown now
			// and not on the one it was first made for.
			@Override
			public void onClick(View v) {
				SmartLightApplication.getInstance().mBLeService.startConnectThread(item.getAddress());
			}
		});

		return convertView;
	}

	public class PageItem {
		public Button leftBtb;
		TextView name;
		TextView state;
	}
}
