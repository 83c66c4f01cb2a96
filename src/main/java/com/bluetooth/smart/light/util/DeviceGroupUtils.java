/*
 * Sends a lighting command either to every connected light in the current group or to the single
 * selected light, depending on the static Equipment.isGroup flag. getGroupList resolves the group:
 * the name in LightingActivity.groupNames is either the localized "all lights" label, meaning
 * every connected device, or a stored group whose member names are read from SQLite and matched
 * against the connected devices. Each write method then loops over that list and fetches a
 * per-device operate interface from the application's Bluetooth service. The call-alert pair works
 * only on the group path, reading and writing a cached switch for each address.
 */
package com.bluetooth.smart.light.util;

import android.content.Context;
import android.util.Log;

import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.lanvozo.smart.light.R;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.LightState;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupUtils {
    private static final String TAG = DeviceGroupUtils.class.getSimpleName();

    /**
     * Returns true only when the resolved group is non-empty and every light in it has bulbKind 1.
     * An empty list gives false, and that includes single-light mode, where getGroupList returns
     * nothing.
     */
    public static boolean getGroupIsWhite(){
        ArrayList<LightObject> list = getGroupList();

        Log.v(TAG, "getGroupIsWhite list count:" + list.size());

        if(list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // bulbKind 1 is a white-only bulb
                if(list.get(i).bulbKind != 1){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the group's members from connected devices only, so a stored member that is not
     * connected is left out. Outside group mode it returns an empty list.
     */
    public static ArrayList<LightObject> getGroupList(){

        ArrayList<LightObject> returnList = new ArrayList<LightObject>();
        ArrayList<LightObject> connDeviceList = SmartLightApplication.getInstance().mBLeService.getConnectDevices();
        if (Equipment.isGroup) {
            // The name is compared with the translated string resource, so the "all" group is
            // recognized by its display text in the current locale.
            if (LightingActivity.groupNames.equals(SmartLightApplication.getInstance().getString(R.string.light_all))) {

                Util.showLog(TAG, "getGroupList All light count:" + connDeviceList.size());

                // The list object returned by getConnectDevices is handed back itself rather than
                // copied into returnList, so callers get that same instance.
                returnList = connDeviceList;
            } else {
                // Stored member names are compared with each device's toString(). The outer loop
                // runs over the stored names, so the result follows the stored order. A name
                // listed twice, or matching two devices, adds one entry each time. Example: stored
                // [A, B] and connected [B, C] give [B].
                List<String> groupList = SQLiteDataController.selectLightGroupList(LightingActivity.groupNames);
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < connDeviceList.size(); j++) {
                        LightObject item = connDeviceList.get(j);
                        if (item.toString().equals(groupList.get(i))){
                            returnList.add(item);
                        }
                    }
                }
            }
        }

        return returnList;
    }

    /**
     * Every write method has this shape. In group mode the command goes to each device from
     * getGroupList, keyed by toString(). Otherwise it goes to Equipment.selectLightObject, keyed
     * by getAddress(), and nothing is sent when no light is selected. An empty group sends
     * nothing.
     */
    public static void groupWriteAutomaticSwitch(int delayOFF) {
        if (Equipment.isGroup) {
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).setAutomaticSwitch(delayOFF);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).setAutomaticSwitch(delayOFF);
            }
        }
    }

    public static void groupWriteGradual(int value){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).setLightGradual(value);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).setLightGradual(value);
            }
        }
    }

    /**
     * The same color array is passed to every target, each time with the flag set to true.
     */
    public static void groupWriteColor(byte[] color) {
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);

                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).writeLightColor(color, true);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).writeLightColor(color, true);
            }
        }
    }

    /**
     * In group mode every connected member receives the same new password.
     */
    public static void groupUpdatePassword(String newPassword){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);

                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).updatePassword(newPassword);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).updatePassword(newPassword);
            }
        }
    }

    /**
     * Returns true as soon as any light in the group has its cached call-alert switch on, and null
     * entries are skipped. Outside group mode it always returns false without reading the cache.
     */
    public static boolean groupIsCall(Context context){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);

                if(lightObject != null) {
                    boolean isCall = Cache.getLightCallAlertSwitch(context, lightObject.getAddress());

                    if(isCall){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stores the same call-alert value in the cache for each group member, keyed by address.
     * Outside group mode nothing is written.
     */
    public static void groupWriteIsCall(Context context,boolean isCall){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);

                if(lightObject != null) {
                    Cache.setLightCallAlertSwitch(context, lightObject.getAddress(), isCall);
                }
            }
        }
    }

    public static void groupModeFlash(int mode){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).setModeFlash(mode);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).setModeFlash(mode);
            }
        }
    }

    /**
     * Both paths pass 0 as the third argument of addTimer.
     */
    public static void groupAddTimer(int value, LightState state){
        if (Equipment.isGroup){
            ArrayList<LightObject> groupList = getGroupList();
            for (int i = 0; i < groupList.size(); i++) {
                LightObject lightObject = groupList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).addTimer(value, state, 0);
            }
        }
        else {
            if(Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(Equipment.selectLightObject.getAddress()).addTimer(value, state, 0);
            }
        }
    }
}
