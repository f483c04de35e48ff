/*
 * Presents a list screen of printer options (three on/off print flags and a chosen Bluetooth
 * printer) and sends note text to that printer over an RFCOMM socket. The flags and the printer
 * address live in one private preferences file. fillListView reads them to build rows, and
 * onCmdItemClicked flips a flag or opens a device picker that writes the address back. getContent
 * formats a note into lines of about 30 columns using the category and date flags. printBill
 * writes a title and that content on a background thread, with up to three connection attempts.
 */
package com.elvator.notepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class XprinterSettings extends CommonListFragment{
    private SharedPreferences sp = null;
    /**
     * UUID passed to createRfcommSocketToServiceRecord each time printBill opens a socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("");
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Printer resolved from the stored address; it stays null until an address has been saved, and
     * while it is null printBill does nothing.
     */
    private BluetoothDevice printDevice = null;
    
	/**
	 * Appended to output, and also compared against each input char through charAt(0) in
	 * getContent.
	 */
	private static final String newlinecharacter ="\n" ;
    
    /**
     * Resolves the stored address once here so printBill works before the list is filled;
     * fillListView resolves it again later, picking up an address chosen in the picker.
     */
    public XprinterSettings(CommonListActivity activity) {
		super(activity);
		sp = activity.getSharedPreferences("xprint_sharedkey",
				Activity.MODE_PRIVATE);
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		String addr=sp.getString("xprint_addr", null);
		printDevice = getBluetoothDevice(addr);
		this.setSharedPreferences(sp);
	}
    
    /**
     * Returns null for a null address instead of calling getRemoteDevice, so a null result means
     * no printer has been chosen.
     */
    public BluetoothDevice getBluetoothDevice(String addr){
    	if (addr != null) {
    		return mBluetoothAdapter.getRemoteDevice(addr);
    	}
    	return null;
    }
    
    /**
     * Returns at once; connecting and writing happen on a new thread, so the caller never blocks
     * on Bluetooth. content must be non-null, since it is encoded without a check.
     */
    public void printBill(final String title,final String content) {

		new Thread() {

			@Override
			public void run() {
				if (printDevice != null) {
					BluetoothSocket socket = null;
					// Up to three attempts: each IOException closes the socket, decrements num and
					// loops, and a success breaks out. If all three fail, printSuc ends false.
					int num = 3;
					boolean printSuc = true;
					OutputStream os;
					while (num > 0) {
						try {
							socket = printDevice.createRfcommSocketToServiceRecord(SPP_UUID);
							socket.connect();
							os = socket.getOutputStream();
							os.write(new byte[] {});
							os.write(new byte[]{});
							// A null title skips only the title bytes; the separators around it
							// are still written.
							if (title!=null) {
								os.write(title.getBytes(""));
							}
							os.write(new byte[]{});
							os.write(content.getBytes(""));
							os.write(new byte[]{});
							os.flush();
							// Waits one second after flush before closing the stream; an interrupt
							// is only logged and the close still runs.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							os.close();
							printSuc = true;
							break;

						} catch (IOException e) {
							e.printStackTrace();
							try {
								if (socket != null) socket.close();
							} catch (IOException e2) {
							}
							printSuc = false;
							num--;
							continue;
						}
					}
					// Spoken once after the loop, so it reflects whether any attempt succeeded,
					// not each attempt.
					Fusion.syncForceTTS(printSuc ? "" : "");
				}

			}
		}.start();

	}

	
	@Override
	public String getPromptText() {
		return "当前是打印设置界面";
	}
	
    /**
     * Builds four rows in fixed order: title, category, date, then printer. Each flag row's
     * description comes from the stored boolean, which reads true when unset.
     */
    @Override
	public void fillListView(List<ListItem> cmdData) {
    	
    	String str="";
		boolean iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_TITLE);
		if (iswork) {
			str=str+"";
		}else{
			str=str+"";
		}
    	cmdData.add(new CmdListItem(R.string.print_title, mActivity.getString(R.string.print_title), str));
    	
    	str="";
    	iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_CATEGORY);
		if (iswork) {
			str=str+"";
		}else{
			str=str+"";
		}
		cmdData.add(new CmdListItem(R.string.print_category, mActivity.getString(R.string.print_category), str));
		
		str="";
    	iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_DATE);
		if (iswork) {
			str=str+"";
		}else{
			str=str+"";
		}
		cmdData.add(new CmdListItem(R.string.print_date, mActivity.getString(R.string.print_date), str));
		
		str="";
    	// Refreshing printDevice here lets an address saved by the picker take effect when this
    	// list is rebuilt.
    	String addr=sp.getString("xprint_addr", null);
		printDevice = getBluetoothDevice(addr);
		str=getBluetoothDes("xprint_addr",str);
		cmdData.add(new CmdListItem(R.string.print_device, mActivity.getString(R.string.print_device), str));
	}
    
    /**
     * With no stored address, a suffix is added to the passed str. Otherwise str is replaced by
     * the device name, or by the raw address if the name is null, and a suffix is chosen by bond
     * state; any other bond state adds none.
     */
    public String getBluetoothDes(String addrKey,String str){
    	String addr=sp.getString(addrKey, null);
		final BluetoothDevice bluetoothDevice=getBluetoothDevice(addr);
		if (bluetoothDevice == null) {
			str=str+"";
		}else{
			
			str=bluetoothDevice.getName()!=null?bluetoothDevice.getName():addr;
			if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				str=str+"";
			}else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
				str=str+"";
			}else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				str=str+"";
			}
			
		}
		return str;
    }
    
    /**
     * Each flag case reads, writes the negation, then reads again, so the speech and row
     * description match what was stored. For example, an unset flag reads true, is written false
     * and reads back false.
     */
    @Override
    public void onCmdItemClicked(CmdListItem cmdData) {
    	super.onCmdItemClicked(cmdData);
    	boolean iswork;
    	String str="";
		switch (cmdData.cmdStrId) {
		case R.string.print_title:
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_TITLE);
			setPrintType(mActivity,XprinterKeyUtils.PRINT_TITLE, !iswork);
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_TITLE);
			str=!iswork?"":"";
			Fusion.syncForceTTS(""+str);
			cmdData.cmdDes = str;
			refreshModel();
			break;
		case R.string.print_category:
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_CATEGORY);
			setPrintType(mActivity,XprinterKeyUtils.PRINT_CATEGORY, !iswork);
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_CATEGORY);
			str=!iswork?"":"";
			Fusion.syncForceTTS(""+str);
			cmdData.cmdDes = str;
			refreshModel();
			break;
		case R.string.print_date:
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_DATE);
			setPrintType(mActivity,XprinterKeyUtils.PRINT_DATE, !iswork);
			iswork=getPrintType(mActivity,XprinterKeyUtils.PRINT_DATE);
			str=!iswork?"":"";
			Fusion.syncForceTTS(""+str);
			cmdData.cmdDes = str;
			refreshModel();
			break;
		case R.string.print_device:
			enterPrintDevice("xprint_addr");
			break;
		}
	}
    
    /**
     * Checks in order that Bluetooth is on and that at least one bonded device exists; if either
     * check fails, it speaks a prompt and opens system Settings instead of the picker.
     */
    public void enterPrintDevice(final String addrKey) {
		if (!mBluetoothAdapter.isEnabled()) {
			Fusion.syncForceTTS("蓝牙没有打开，请先打开蓝牙");
			mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
			return;
		}
		final Set<BluetoothDevice> bondedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (bondedDevices == null || bondedDevices.isEmpty()) {
			Fusion.syncForceTTS("没有已配对的蓝牙设备，请先配对设备");
			mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
			return;
		}
		mActivity.enter(new CommonListFragment(mActivity) {

			@Override
			public void fillListView(List<ListItem> cmdData) {
				for (BluetoothDevice device : bondedDevices) {
					// A nameless device shows its address as the row text, while a named one
					// carries the address as the description; that is why the click handler falls
					// back from cmdDes to cmdStr.
					cmdData.add(device.getName() == null ? new CmdListItem(0, device
							.getAddress()) : new CmdListItem(0, device.getName(), device
							.getAddress()));
				}
			}

			@Override
			public String getPromptText() {
				return "蓝牙设备选择界面";
			}

			@Override
			public void onCmdItemClicked(CmdListItem cmdData) {
				String addr = Fusion.isEmpty(cmdData.cmdDes) ? cmdData.cmdStr
						: cmdData.cmdDes;
				// commit() writes synchronously, so the address is stored before returning to the
				// previous screen.
				sp.edit().putString(addrKey, addr).commit();
				mActivity.back();
			}
		});
	}
    
    /**
     * Output order: two newlines, the optional category and date lines, a newline, the wrapped
     * body, then three newlines. The title flag is not read here.
     */
    public String getContent(final NoteBean note){
    	StringBuilder stringBuilder = new StringBuilder();
    	boolean category=getPrintType(mActivity,XprinterKeyUtils.PRINT_CATEGORY);
    	boolean date=getPrintType(mActivity,XprinterKeyUtils.PRINT_DATE);
    	
    	stringBuilder.append(newlinecharacter);
    	stringBuilder.append(newlinecharacter);
    	
    	if (category) {
    		stringBuilder.append(note.getCategory()+"");
			stringBuilder.append(newlinecharacter);
		}
    	if (date) {
    		stringBuilder.append(getNoteTime(note.getModifyDate(),"")+"");
			stringBuilder.append(newlinecharacter);
		}
    	stringBuilder.append(newlinecharacter);
    	
    	char[] Textchar_p = handleFirstLine(note.getContent());
		
		// lineStartSize counts printer columns on the current line. Once it reaches 30, the next
		// non-newline char starts a new line. For example, after fifteen 2-column chars the count
		// is 30, so the sixteenth opens a new line with the count restarting at 2.
		int lineStartSize = 0;
		int charsize = 0;
		boolean isFirst = false;
		for (char charitem : Textchar_p) {
			if (lineStartSize >= 30 && charitem != newlinecharacter.charAt(0)) {//这里判断的是如果一行总共的字符大小达到有效宽度，换行
				stringBuilder.append(newlinecharacter);
				lineStartSize = 0;
				stringBuilder.append(charitem);
				charsize = getCharSize(charitem);
				lineStartSize = lineStartSize + charsize;
				isFirst = false;
			} else if (charitem == newlinecharacter.charAt(0) && !isFirst) {//如果当前是换行符，则合法，换行
				stringBuilder.append(charitem);
				isFirst = true;
				lineStartSize = 0;
			} else if (charitem != newlinecharacter.charAt(0)) {
				// The four-space indent counts toward the 30-column limit; a wrap caused by width
				// sets isFirst false, so continuation lines get no indent.
				if (isFirst) {//如果当前换行后的第一个元素，则增加四个空格
					stringBuilder.append(' ');
					stringBuilder.append(' ');
					stringBuilder.append(' ');
					stringBuilder.append(' ');
					lineStartSize = lineStartSize + 4;
				}
				//计算该字符在打印店的宽度
				charsize = getCharSize(charitem);
				lineStartSize = lineStartSize + charsize;
				stringBuilder.append(charitem);
				isFirst = false;
			}
			// 换行符后连接的换行符被忽略
		}
		stringBuilder.append(newlinecharacter);
		stringBuilder.append(newlinecharacter);
		stringBuilder.append(newlinecharacter);
    	
		return stringBuilder.toString();
    }
    
    public int getCharSize(char charitem) {//根据字符的ASCii码来识别是汉字还是英文，并返回打印效果的宽度
		// For example, 'a' counts 1 and '中' counts 2.
		return charitem < 128 ? 1 : 2;
	}
    
    /**
     * Trims before indenting, so leading whitespace in the note does not add to the four spaces. A
     * null content would throw here.
     */
    public char[] handleFirstLine(String charCONTENT) {
		charCONTENT = charCONTENT.trim();
		StringBuilder charsequ = new StringBuilder(charCONTENT);
		charsequ.insert(0, "    ");// 正文从第一行起默认空格
		charCONTENT = charsequ.toString();
		char[] Textchar_p = charCONTENT.toCharArray();
		return Textchar_p;
	}
    
    /**
     * Treats modifyDate as seconds and multiplies by 1000 for Date's milliseconds, e.g. 1000
     * becomes 1000000. The product is a long, so it does not overflow int.
     */
    @SuppressLint("SimpleDateFormat")
	public String getNoteTime(int modifyDate,String dateformat) {
		Long notetime=Long.parseLong(modifyDate+"")*1000; 
		SimpleDateFormat dataformat = new SimpleDateFormat(dateformat);
        return dataformat.format(new Date(notetime)); 
	}
    
    /**
     * Opens the same preferences file as the constructor; an unset flag reads true, so all three
     * options start enabled.
     */
    public boolean getPrintType(CommonListActivity activity,String printType) {
		SharedPreferences sp = activity.getSharedPreferences("xprint_sharedkey",
				Activity.MODE_PRIVATE); 
		return sp.getBoolean(printType, true);
    }
    
    /**
     * commit() writes synchronously, so the re-read that follows in onCmdItemClicked sees the new
     * value.
     */
    public void setPrintType(CommonListActivity activity,String printType, boolean newType) {
    	SharedPreferences sp = activity.getSharedPreferences("xprint_sharedkey",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(printType, newType);
		editor.commit();
    }

	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sp = sharedPreferences;
	}

}
