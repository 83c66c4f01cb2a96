/*
 * Drains a queue of BLE commands in order, taking each from the front and passing it to the
 * service interface as a write or a read. Before a command it pauses for a fixed spacing, unless
 * the command targets a different address than the one before it. The last address is kept between
 * runs. Commands are queued with addCommand before run starts, and clearCommand drops pending
 * ones.
 */
package com.smart.light.core.ThreadTask;

import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.BleCommandType;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;

public class RunBleCommandThread implements Runnable{

	public static final String TAG = RunBleCommandThread.class.getSimpleName();
	private ArrayList<BleCommandObject> mCommands = new ArrayList<BleCommandObject>();
	private BleServiceInterface mBleServiceInterface;
	/**
	 * Address of the previous command taken from the queue; null until the first one.
	 */
	private String mLastCommandAddress;

	public RunBleCommandThread(BleServiceInterface _service){
		mBleServiceInterface = _service;
	}

	public void addCommand(BleCommandObject _command)
	{
		mCommands.add(_command);
	}

    public void addCommand(ArrayList<BleCommandObject> _command)
    {
    	mCommands.addAll(_command);
    }

    public void clearCommand()
    {
    	mCommands.clear();
    }

	@Override
	public  synchronized void run() {

		int delaySec;

		while(mCommands.size()>0){

			// Removing index 0 keeps first-in-first-out order.
			BleCommandObject command = mCommands.remove(0);

			if(command != null)
			{
				delaySec = 0;

				// no delay only when switching to a different device address
				if(mLastCommandAddress != null)
				{
					if(!mLastCommandAddress.equals(command.getAddress())){

						// Example: last address A, next B records B and skips the pause; a
						// following B then pauses.
						mLastCommandAddress = command.getAddress();
					}
					else
						delaySec = DefaultValue.BLE_COMMAND_SPACE;

				}
				else
				{
					// The very first command also gets the pause.
					mLastCommandAddress = command.getAddress();
					delaySec = DefaultValue.BLE_COMMAND_SPACE;
				}

				if(delaySec > 0)
				{
					try {
						// Thread.sleep reads this value as milliseconds.
						Thread.sleep(delaySec);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


				Util.showLog(TAG, "run:" + command.characteristicUUID.toString() + " " + command.commandType);

				switch(command.commandType){

				case write:

					mBleServiceInterface.writeInfo(command);

				break;

				case read:

					mBleServiceInterface.readInfo(command);

				break;

				// Any other command type is dropped without a call to the service.
				default:



				break;


				}

			}

		}


	}

}
