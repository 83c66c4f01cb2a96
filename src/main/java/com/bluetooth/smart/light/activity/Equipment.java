/*
 * Shows the list of Bluetooth lights found by the BLE service held on the application singleton,
 * and keeps that list current as the service reports connects, disconnects, ready services,
 * password refusals and scan results. The activity registers itself as the service's listener in
 * onResume and clears it in onPause, so those callbacks reach it only while it is in the
 * foreground. The static deviceAdapter holds the rows, and every callback either replaces the
 * whole list from the service or updates one row. A tap on a row leads to a password prompt, a
 * connection attempt or the settings screen. The bottom buttons connect, scan or disconnect every
 * listed light, and the customer type in DefaultValue decides which extra widgets and post-scan
 * actions apply.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.smart.light.adapter.EquipmentAdapter;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.widget.CWDDialog;
import com.lanvozo.smart.light.R;
import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;

public class Equipment extends Activity implements LightServiceInterface {

    private static final String TAG = Equipment.class.getSimpleName();
    /**
     * Static, so it outlives this instance; init() replaces it with a new adapter on every
     * onCreate.
     */
    public static EquipmentAdapter deviceAdapter;//显示list表--adapter
    private TextView listEmptyText;//空显示提示文字
    private ListView listView;

    /**
     * Set only in onResume when a placeholder test light is added to an empty list; the next row
     * tap clears it and opens the settings screen whatever row was tapped.
     */
    public static boolean isTest = false;
    //上
    private Button leftBtn;
    private Button topBtn;
    //下
    private LinearLayout bottom_frame;
    private Button bottom_left_btn;//灯泡图片
    private Button bottom_center_btn;//scan
    private Button bottom_rigth_btn;

    private Context mContext;

    //转去灯调
    private Intent mIntent;
    //选中的灯泡对象
    public static LightObject selectLightObject;
    //用于是灯调记录是单灯调还是群灯调
    public static boolean isGroup = false;

    /**
     * Time in ms of the last Back press that showed the exit toast; starting at 0 makes the first
     * press always fall outside the 2000 ms window.
     */
    private long exitTime = 0;

    /**
     * Created only for the CWD customer type and null otherwise; scanDeviceEnd touches it only
     * after checking for CWD.
     */
    private CWDPageItem mCWDPageItem;
    private AsbisPageItem asbisPageItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.equipment_activity);
        mContext = this;
        // Must run before setAdapter below, because it creates the deviceAdapter that the list
        // binds to.
        init();
        Log.i("Oncreate", "*****************************************");
        listEmptyText = (TextView) findViewById(R.id.equipment_center_rl_emptytext);
        listEmptyText.setText(R.string.light_list_nothing);
        listView = (ListView) findViewById(R.id.equipment_center_rl_listview);
        // While the adapter has no rows, the list hides itself and shows this text.
        listView.setEmptyView(listEmptyText);
        listView.setAdapter(deviceAdapter);

        leftBtn = (Button) findViewById(R.id.equipment_top_brack_btn);
        topBtn = (Button) findViewById(R.id.equipment_top_btn);

        bottom_frame = (LinearLayout) findViewById(R.id.equipment_bottom_ll);
        bottom_left_btn = (Button) findViewById(R.id.equipment_bottom_ll_left_btn);
        bottom_center_btn = (Button) findViewById(R.id.equipment_bottom_ll_center_btn);
        bottom_rigth_btn = (Button) findViewById(R.id.equipment_bottom_ll_right_btn);

        // One listener serves all five buttons and dispatches on the view id.
        myOnclick mm = new myOnclick();
        leftBtn.setOnClickListener(mm);
        topBtn.setOnClickListener(mm);
        bottom_left_btn.setOnClickListener(mm);
        bottom_center_btn.setOnClickListener(mm);
        bottom_rigth_btn.setOnClickListener(mm);

        //活动集合中加入此界面
        Cache.activityList.add(this);

        if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
        	mCWDPageItem = new CWDPageItem();
        } 
        else if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
        	// AsbisPageItem looks up its views in its field initializers, so it can only be built
        	// after setContentView.
        	asbisPageItem = new AsbisPageItem();
        	listView.setEmptyView(asbisPageItem.emptyFrame);
        	listEmptyText.setVisibility(View.GONE);// setEmptyView above showed it; Asbis shows only its frame
        }

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The test-light path runs once, because the flag is cleared before the settings
                // screen starts.
                if (isTest) {//测试灯泡进入到设置界面
                    isTest = false;
                    Intent intent = new Intent();
                    intent.setClass(mContext, DeviceMainSettingActivity.class);
                    startActivity(intent);
                }
                else if (deviceAdapter.getDevice(position) != null) {
                    LightObject item = deviceAdapter.getDevice(position);
                    // A light whose password was refused opens the 4-digit password prompt instead
                    // of the settings screen.
                    if (item.authorizeState == AuthorizeState.REFUSE) {
                        //弹出 输入密码框框
                        showPasswordImport(item);
                    }
                    else {
                        //设备没有连接成功
                        if (item.isConnectDevice == false) {
                            // The row's view holder is stored in its tag; clicking its left button
                            // makes a tap on an unconnected row act like pressing that button.
                            EquipmentAdapter.PageItem pageItem = (EquipmentAdapter.PageItem) v.getTag();
                            if (pageItem != null)
                                pageItem.leftBtb.performClick();
                        }
                        //设备连接成功
                        else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, DeviceMainSettingActivity.class);
                            // false marks single-light control for the settings screen, as opposed
                            // to group control.
                            isGroup = false;
                            selectLightObject = item;

                            // The item travels both as an extra and through the static
                            // selectLightObject.
                            intent.putExtra("item", item);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
       
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Pairs with setLightServiceListener(null) in onPause, so service callbacks reach this
        // screen only while it is resumed.
        SmartLightApplication.getInstance().setLightServiceListener(this);

        // If the service is not bound yet, the bound flag is reset before binding again.
        if (SmartLightApplication.getInstance().mBLeService == null) {
            SmartLightApplication.getInstance().isBindBleService = false;
            SmartLightApplication.getInstance().bindBleService();
        }

        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!SmartLightApplication.getInstance().mBLeService.isBluetoothAdapterEnabled()) {
            Log.i(TAG, "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 is checked in onActivityResult, where a refusal closes this screen.
            startActivityForResult(enableIntent, 2);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on each resume and unregistered in onPause, so registrations never pile up.
        registerReceiver(proximityStatusChangeReceiver, filter);

        if (deviceAdapter != null) {
            deviceAdapter.setContext(mContext);
            // When DialogActivity.Isfalse is set and nothing is listed, one named placeholder
            // light is added and the flag is cleared so it is added only once; in every other case
            // the list is reloaded from the service.
            if (DialogActivity.Isfalse) {
                if (deviceAdapter.getCount() == 0) {
                    LightObject testLight = new LightObject();
                    testLight.setDeviceName(getString(R.string.testlight));
                    isTest = true;
                    deviceAdapter.addDevice(testLight);
                    DialogActivity.Isfalse = false;
                    deviceAdapter.notifyDataSetChanged();
                }
            } else {
                initDeviceList();
            }
        }
    }
    
    @Override 
    protected void onRestart() {
    	Log.i(TAG, "onRestart");
    	super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        SmartLightApplication.getInstance().setLightServiceListener(null);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // which is caught and logged here.
        try {
            this.unregisterReceiver(proximityStatusChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onStop() {
    	Log.i(TAG, "onStop()");
    	super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed; only its first key-down, with repeat count 0, calls exitApp, so
        // key-ups and auto-repeats do nothing.
        boolean flag = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    this.exitApp();
                }
                flag = true;
                break;
            default:
                flag = super.dispatchKeyEvent(event);
                break;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The service is unbound when this screen is destroyed, not when it pauses.
        SmartLightApplication.getInstance().unBindBleService();
        super.onDestroy();
    }

    //******************************************LightServiceListener函数***********************************************************
    //当GATT连接成功，会调用到这里面
    @Override
    public void lightConnect(LightObject lightObject) {
        // Each of these callbacks replaces the matching row and redraws the list.
        setDeviceItem(lightObject);
    }

    //断开连接
    @Override
    public void lightDisconnect(LightObject lightObject) {
        // Only a light that was connected resets its state and may show a prompt; the prompt is
        // skipped when the disconnect came from a password update, and its button just closes the
        // dialog.
        if (lightObject != null) {
            if (lightObject.isConnectDevice) {
                lightObject.restoreState();
                //没有正处于更新密码进行的自断开，弹出对话框
                if (!SmartLightApplication.getInstance().isUpdatePassword(lightObject.getAddress())) {
                    String promptMsg = String.format(getString(R.string.disconnect_device),lightObject.getDeviceName());
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(R.string.prompt);
                    alert.setMessage(promptMsg);
                    alert.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }
            }
        } else {
            Util.showLog(TAG, "lightDisconnect is null");
        }
        // Runs even for a null object, in which case setDeviceItem only logs.
        setDeviceItem(lightObject);
    }

    //服务就绪时会调用到这里面来
    @Override
    public void lightReadyServices(LightObject lightObject) {
        setDeviceItem(lightObject);
    }

    @Override
    public void getContentComplete(LightObject lightObject) {
        setDeviceItem(lightObject);
    }

    @Override
    public void discoverDevice(String address) {
        initDeviceList();
    }

    @Override
    public void scanDeviceEnd() {
        // Resets the empty-list text, which scanLeDevice may have switched to the scanning
        // message.
        listEmptyText.setText(R.string.light_list_nothing);
        ArrayList<LightObject> list = initDeviceList();
        
        //扫描结束的时候，dev list 是为空,弹出对话框
        if (list.size() == 0) {
        	// CWD only: an empty result shows the shared dialog unless it is already open, and a
        	// non-empty result connects every unconnected light; other customer types stop after
        	// the reload.
        	if(DefaultValue.CURR_CUSTOM == CustomType.CWD && !mCWDPageItem.mDialog.isShowing()) {
                mCWDPageItem.mDialog.setMsg(R.string.light_list_nothing);
                mCWDPageItem.mDialog.show();
        	}
        } 
        else if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
        	connectAll();
        }
    }

    @Override
    public int changeDevices() {
        // Reloads the list and returns its size; scanLeDevice uses a value of 0 or less to show
        // the scanning message.
        ArrayList<LightObject> list = initDeviceList();
        return list.size();
    }

    @Override
    public void authorizeRefuse(LightObject lightObject) {
        setDeviceItem(lightObject);
    }

    //******************************************私有函数***************************************************************************
    //change device item function
    private void setDeviceItem(LightObject lightObject) {
        // A null object is only logged and leaves the list unchanged.
        if (lightObject != null) {
            deviceAdapter.setDevice(lightObject);
            deviceAdapter.notifyDataSetChanged();
        } else {
            Util.showLog(TAG, "lightConnect lightObject is null");
        }
    }

    //初始化设备表
    private ArrayList<LightObject> initDeviceList() {
        ArrayList<LightObject> list = SmartLightApplication.getInstance().mBLeService.getScanLeDevices(true);
        // Clearing first means the service's list fully replaces the rows instead of being merged
        // with them.
        deviceAdapter.clear();
        deviceAdapter.setDevices(list);
        deviceAdapter.notifyDataSetChanged();
        
        if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
        	// Asbis hides the bottom buttons when nothing is listed; 0 devices gives GONE, and 1
        	// or more gives VISIBLE.
        	bottom_frame.setVisibility((list.size() > 0) ? View.VISIBLE : View.GONE);
        }
        return list;
    }
    
    private void connectAll() {
        // Starts a connect thread only for rows not yet connected; rows already connected are left
        // alone.
        for (int i = 0; i < deviceAdapter.getCount(); i++) {
            LightObject lightObject = deviceAdapter.getDevice(i);
            if (lightObject.isConnectDevice == false) {
            	SmartLightApplication.getInstance().mBLeService.startConnectThread(lightObject.getAddress());
            }
        }
    }
    
     //退出程序 
    private void exitApp() {
        // Double-press rule: a press at 10000 ms stores exitTime; a second press at 11500 ms gives
        // 1500 ≤ 2000 and finishes every activity, while one at 12500 ms gives 2500, so the toast
        // shows again and the time is reset.
        if (System.currentTimeMillis() - exitTime <= 2000) {
            for (int i = 0; i < Cache.activityList.size(); i++) {
                if (Cache.activityList.get(i) != null) {
                    Cache.activityList.get(i).finish();
                }
            }
            this.finish();
        } else {
            Toast.makeText(mContext, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        }
    }
    
    //初始化调用
    private void init() {
        // A new adapter is bound to this activity's context, and binding the BLE service starts
        // here.
        deviceAdapter = new EquipmentAdapter(this);
        SmartLightApplication.getInstance().bindBleService();
    }


    //处理注册事件
    private final BroadcastReceiver proximityStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are only logged; neither changes the list or the screen.
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Log.d(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
            }
            
            //蓝牙开关状态变化
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE is what gets logged when the intent carries no state extra.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGEDstate is" + state);
            }
        }
    };
    

    //**********************************************************接口************************************************************
    //监听器._______________________按钮点击事件
    class myOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.equipment_top_brack_btn: {
                    // The group screen opens only when the service exists and has at least one
                    // connected device; otherwise a prompt explains why it did not open.
                    if (SmartLightApplication.getInstance().mBLeService != null &&
                            SmartLightApplication.getInstance().mBLeService.getConnectDevices().size() > 0) {
                        mIntent = new Intent();
                        mIntent.setClass(mContext, LightingActivity.class);
                        startActivity(mIntent);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                        alert.setTitle(R.string.prompt);
                        alert.setMessage(R.string.group_start_msg);
                        alert.setPositiveButton(R.string.queren, null);
                        alert.show();
                    }
                    break;
                }
                case R.id.equipment_top_btn:
                	mIntent = new Intent();
                	// Asbis sends the top button to ViewFipperActivity; every other customer type
                	// goes to the about screen.
                	if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
                		mIntent.setClass(mContext, ViewFipperActivity.class);
                	}
                	else {
                		mIntent.setClass(mContext, LightingAboutActivity.class);
                	}
                    startActivity(mIntent);
                    break;
                case R.id.equipment_bottom_ll_left_btn:
                	Toast.makeText(mContext, getString(R.string.Connection), 1000).show();
                    connectAll();
                    break;
                case R.id.equipment_bottom_ll_center_btn:
                    scanLeDevice();
                    break;
                case R.id.equipment_bottom_ll_right_btn:
                    Toast.makeText(mContext, getString(R.string.disconnect), 1000).show();
                    // Before the service drops the links, each row is reset and its stored
                    // disconnect flag, disconnect record and password-error flag, keyed by the
                    // light's toString(), are cleared.
                    for (int i = 0; i < deviceAdapter.getCount(); i++) {
                        LightObject disItem = deviceAdapter.getDevice(i);
                        disItem.restoreState();
                        Cache.addDeviceDisconnectState(mContext, disItem.toString(), false);
                        Cache.delDeviceDisconnectTake(mContext,disItem.toString());
                        Cache.setLightPasswordErrorTake(mContext, disItem.toString(), false);
                    }
                    SmartLightApplication.getInstance().mBLeService.disconnectAll();
                    break;
                default:
                    break;
            }
        }
    }

    private void scanLeDevice() {        	
        // Creates the adapter if it is null, so a scan never runs against a missing adapter.
        if (deviceAdapter == null) {
            deviceAdapter = new EquipmentAdapter(mContext);
        }
        // If the reload finds nothing, the empty view shows the scanning message while the scan
        // runs.
        if (changeDevices() <= 0) {
            listEmptyText.setText(R.string.light_scan);
            deviceAdapter.notifyDataSetChanged();
        }

        // The returned flag only picks the toast text: false shows the scan-error message, and
        // true shows the scanning message.
        boolean isScan = SmartLightApplication.getInstance().mBLeService.scanLeDevice();
        int messageRes = !isScan ? R.string.light_scan_error : R.string.light_scan;
        Toast.makeText(mContext, getString(messageRes), 1000).show();
    }
    
    //处理系统回执事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            // Code 2 is the enable-Bluetooth request from onResume.
            finish();
        } else {
            // Every result other than a cancelled Bluetooth-enable request goes to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    class CWDPageItem {
        /**
         * Built with the activity as context; scanDeviceEnd reuses this one dialog, so it is never
         * stacked.
         */
        private CWDDialog mDialog = new CWDDialog(Equipment.this);
        
        public CWDPageItem() {
        }
    }
    
    // Asbis页控件
    class AsbisPageItem {
        /**
         * Resolved when the object is built, so the page layout must already be set.
         */
        LinearLayout emptyFrame = (LinearLayout) findViewById(R.id.emptyFrame);
        Button       emptyBut = (Button) findViewById(R.id.emptyBut);

        public AsbisPageItem() {
            // The button in the empty-list frame starts a scan, like the bottom scan button.
            emptyBut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Equipment.this.scanLeDevice();
                }
            });
        }
    }  
    
    private void showPasswordImport(final LightObject lightObject) {
        // The password layout is inflated without a parent and then becomes the dialog's view.
        LinearLayout linear = (LinearLayout) this.getLayoutInflater().inflate(R.layout.password_import, null);

        final EditText currPasswordEdit = (EditText) linear.findViewById(R.id.currPassword);
        currPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps input at 4 characters: typing "12345" sets the text to "1234" with the
                // cursor at 4; that setText calls this watcher again with length 4, so it does not
                // loop.
                if (s.length() > 4) {
                	currPasswordEdit.setText(s.subSequence(0, 4));
                	currPasswordEdit.setSelection(4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        new AlertDialog.Builder(this).setTitle(R.string.password_entertitle).setView(linear).setCancelable(false)
                .setPositiveButton(R.string.password_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = currPasswordEdit.getText().toString();
                        // Only a password whose trimmed length is exactly 4 is accepted; " 123"
                        // trims to 3 and gets the error toast, but the stored value is the
                        // untrimmed text.
                        if (password.trim().length() == 4) {

                            // Nothing is sent unless the password is saved successfully.
                            if (Cache.setLightPassword(mContext, lightObject.toString(), password)) {
                                // Connected light: the password is checked over the existing link
                                // and the row is refreshed. Unconnected light: it is marked
                                // connected first and then a connection is requested.
                                if(lightObject.isConnectDevice) {                              
                                    //发送密码
                                    SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).checkDevicePassword();
                                    lightReadyServices(lightObject);
                                } else {
                                    //连接发送密码
                                    lightObject.isConnectDevice = true;
                                    SmartLightApplication.getInstance().mBLeService.connect(lightObject.toString());
                                }
                            }
                        } else {
                            // The dialog closes after this button even when the length is wrong,
                            // so the user must tap the row again to retry.
                            Toast.makeText(Equipment.this, R.string.password_import_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(R.string.password_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }
    
}
