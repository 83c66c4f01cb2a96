/*
 * Shows a fixed-width message dialog whose text comes from a string resource given to setMsg and
 * whose close button dismisses it.
 */
package com.bluetooth.smart.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvozo.smart.light.R;
import com.smart.light.core.utils.SystemUtil;

public class CWDDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private PageItem mPageItem;

	public CWDDialog(Context context) {
		super(context, R.style.timerDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.cwd_dialog, null);
		mContext = context;
		// PageItem looks its views up in mView, so it must be built after the inflate above.
		mPageItem = new PageItem();
		
		mPageItem.closeBut.setOnClickListener(this);
		
		
		// The width is 260 dp converted to pixels for the device's density, and the height wraps
		// the content.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(SystemUtil.dip2px(mContext, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setContentView(mView, layoutParams);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so every other id falls through.
		switch (v.getId()) {
		case R.id.closeBut:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setMsg(int resId) {
		mPageItem.msgTextView.setText(resId);
	}
	
	class PageItem {
		TextView msgTextView;
		Button closeBut;
		 
		
		public PageItem() {
			msgTextView = (TextView) mView.findViewById(R.id.msgTextView);
			closeBut = (Button) mView.findViewById(R.id.closeBut);
		}
	}
}
