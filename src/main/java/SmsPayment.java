/*
 * Runs a blocking premium-SMS payment dialog for one of the four promoTexts entries, chosen by
 * level, and keeps each level's payment state in a record store named "sms" plus the level. The
 * static initializer builds the canvas and seeds each store with six one-byte records, so later
 * setRecord calls have IDs 1 to 6 to overwrite. runPaymentDialog shows the canvas and then loops:
 * it paints the text for the current state, reads the key stored by setKeyAction, sends messages
 * through sendSms and moves between states, saving progress with writeRecords. isPaid and the
 * resume step read the sixth record, where 1 marks a completed payment and 2 an interrupted one.
 */
import com.downjoy.j2me.smspack.util.SMSPackInfoReader;
import com.downjoy.j2me.smspack.util.SMSPackInfoVO;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayment {
	/**
	 * Promotional text for each level; its length sets how many record stores the static block
	 * creates, so level must be 0 to 3.
	 */
	private static final String[] promoTexts = { "短信点播,无尽的盖楼模式，看看你能否盖出世界上最高的大厦，只需2元便能与其他玩家一比高下。",
			"短信点播,与时间竞赛，1分钟的极限时间内，你的楼房到底能修多高？只需2元便能开启该模式。",
			"短信点播,你建设的城市已经初具规模了，真厉害！继续把这片土地从穷乡僻壤改造成繁华都市吧，只需2元便能继续你的市长生涯。",
			"短信点播,你所规划的城市的人口已经超过悉尼了！！看着这朝气蓬勃的都市，你不应该放弃它，只需2元便能继续你的市长生涯。" };
	private static String packType = "2"; // 携带包标志
	private static SMSPackInfoVO packInfo; // 携带包信息Vo

	private static MIDlet midlet = null;
	private static Displayable previousDisplayable = null;

	private static SmsCanvas canvas = null; // 绘图canvas
	private static Display display = null;
	private static Graphics graphics = null;

	/**
	 * Cleared by every branch that leaves the dialog; runPaymentDialog sets it back to true on
	 * entry so the loop can run again.
	 */
	private static boolean running = true;
	private static final int STATE_HELP = 1;
	private static final int STATE_SENDING = 2;
	private static final int STATE_FINISH = 4;
	private static final int STATE_PAUSE = 5;
	private static final int STATE_ON_EXIT = 6;
	/**
	 * Current dialog screen; it is reset to STATE_HELP after each dialog, so the next call starts
	 * at the help text unless a saved interrupted payment moves it to STATE_SENDING.
	 */
	private static int state = STATE_HELP;

	// 1：确定键，2：返回键，-1：无按键
	private static int keyAction = -1;
	private static int lineHeight = 0;

	private static String freeNum = ""; // 免费短信目的号码
	private static String freeContent = ""; // 免费短信内容
	private static String feeNum = ""; // 收费短信目的号码
	private static String feeContent = ""; // 收费短信内容
	private static int feeCount = 0; // 收费短信条数
	private static int unitPrice = 0; // 收费短信单价
	private static String feeTitle = ""; // 收费短信标题
	/**
	 * Counts fee messages already sent; a successful send while it equals feeCount - 1 finishes
	 * the payment without incrementing it.
	 */
	private static int sentCount = 0; // 当前发送的条数
	/**
	 * Only index 0 is drawn; all three buffers are rebuilt on every pass of the dialog loop.
	 */
	private static StringBuffer textLines[] = new StringBuffer[3]; // 字符串缓存

	private static int freeFlag = 2; // 免费短信标志 1：有免费短信 ，2：没有免费短信
	/**
	 * Pixel scroll position of the text, advanced by one on each drawWrappedText call and wrapped
	 * at the text cycle length.
	 */
	private static int scrollOffset = 0;
	private static int canvasWidth = 0;
	private static int canvasHeight = 0;

	/**
	 * Set once the free message has been attempted; in STATE_PAUSE it decides whether confirming
	 * returns to STATE_HELP or retries STATE_SENDING.
	 */
	private static boolean freeSent = false;

	static { // 静态块
		canvas = new SmsCanvas();
		graphics = canvas.getGraphics();
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		graphics.getFont().getSize();
		// lineHeight comes from the canvas's default font, before runPaymentDialog switches to the
		// small system font, and serves both as row spacing and as horizontal padding.
		lineHeight = graphics.getFont().getHeight();

		for (int i = 0; i < promoTexts.length; i++) {// 初始化条数
			RecordStore recordstore;
			try {
				recordstore = RecordStore.openRecordStore("sms" + i, true);
				if (recordstore.getNumRecords() == 0) {
					for (int j = 0; j < 6; j++) {
						try {
							// Only the first byte of "qq" is stored, so each of the six records
							// holds the letter q, which is neither status value 1 nor 2 and
							// therefore reads as unpaid.
							recordstore.addRecord("qq".getBytes("UTF-8"), 0, 1);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				recordstore.closeRecordStore();
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the sixth record of the level's store holds 1, the value the finish screen
	 * writes.
	 */
	public static boolean isPaid(int level) {
		byte[][] records = readRecords(level);
		if (records[5][0] == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the store's records as an array indexed from 0, reading record ID i + 1 into slot i
	 * because RMS record IDs start at 1.
	 */
	private static byte[][] readRecords(int level) {
		RecordStore recordstore = null;
		int records = 0;
		try {
			recordstore = RecordStore.openRecordStore("sms" + level, false);
			records = recordstore.getNumRecords();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		byte[][] data = new byte[records][];
		for (int i = 0; i < records; i++) {
			try {
				data[i] = recordstore.getRecord(i + 1);

			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		try {
			recordstore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Overwrites records 1 to data.length in place with setRecord instead of adding, so the store
	 * must already hold that many records; the static block seeds six.
	 */
	private static void writeRecords(int level, byte[][] data) {
		RecordStore recordstore = null;

		int records = data.length;

		try {
			recordstore = RecordStore.openRecordStore("sms" + level, false);
			for (int i = 0; i < records; i++) {
				recordstore.setRecord(i + 1, data[i], 0, data[i].length);
			}
			recordstore.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void setMidlet(MIDlet m) {
		midlet = m;
	}

	/**
	 * Blocks the calling thread until the user leaves the dialog. Fee settings come from the SMS
	 * pack; when both free-message fields are present, a free message is sent first and freeFlag
	 * becomes 1.
	 */
	public static void runPaymentDialog(int level) {

		packInfo = SMSPackInfoReader.getSMSPackInfo("153", "004", "00", "000",
				packType);
		if (packInfo.getFreeSMSNum() != null
				&& packInfo.getFreeSMSContent() != null) {// 双计费配置
			freeNum = packInfo.getFreeSMSNum();
			freeContent = packInfo.getFreeSMSContent();

			feeNum = packInfo.getFeeSMSNum();
			feeContent = packInfo.getFeeSMSContent();
			feeCount = packInfo.getFeeSMSCnt();
			unitPrice = packInfo.getFeeSMSUnitPrice();
			feeTitle = packInfo.getFeeSMSTitle();

			freeFlag = 1;
		} else if (packInfo.getFeeSMSNum() != null
				&& packInfo.getFeeSMSContent() != null) {
			feeNum = packInfo.getFeeSMSNum();
			feeContent = packInfo.getFeeSMSContent();
			feeCount = packInfo.getFeeSMSCnt();
			unitPrice = packInfo.getFeeSMSUnitPrice();
			feeTitle = packInfo.getFeeSMSTitle();
		}

		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		System.out
				.println("SMSPayment-->doSMS-->gameDisplayable:" + previousDisplayable);
		// Saved before the canvas is shown, so every exit branch can restore the screen that was
		// current.
		previousDisplayable = Display.getDisplay(midlet).getCurrent();

		display = Display.getDisplay(midlet);
		display.setCurrent(canvas);

		running = true;
		byte[][] records = readRecords(level);
		// Status 2 means an earlier dialog for this level was left partway through payment; the
		// saved number, content, sent count, fee count and title replace the pack values, and the
		// help screen is skipped.
		if (records[5][0] == 2) {
			try {
				feeNum = new String(records[0], "UTF-8");
				feeContent = new String(records[1], "UTF-8");

				// Counts are stored as single signed bytes, so they read back unchanged only while
				// they stay within 0 to 127.
				sentCount = records[2][0];
				feeCount = records[3][0];
				feeTitle = new String(records[4], "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			state = STATE_SENDING;
		}

		// Each pass paints the current state, then acts on keyAction and resets it to -1, so each
		// key press is handled once.
		while (running) {
			int index = level;
			canvas.flushGraphics();

			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

			textLines[0] = new StringBuffer();
			textLines[1] = new StringBuffer();
			textLines[2] = new StringBuffer();
			switch (state) {
			case STATE_HELP:
				textLines[0].append(promoTexts[index]);
				// The total is feeCount * unitPrice; for example, 2 messages at 1 yuan each give
				// 2.
				textLines[0].append("还需发送" + feeCount + "条收费短信，" + unitPrice
						+ "元/条，合计" + (feeCount * unitPrice)
						+ "元,不含通信费.点击“确定”开始享受服务,返回则不扣费.客服电话: 010-00000000.  ");

				textLines[0].append(feeTitle + "  ");

				if (freeFlag == 1) {
					textLines[0].append("您已经发送" + sentCount + "条收费短信，"
							+ "还需发送" + (feeCount - sentCount) + "条收费短信，"
							+ "第一条免费短信是用来接收免费游戏信息。  ");

				} else {
					textLines[0].append("您已经发送" + sentCount + "条收费短信，"
							+ "还需发送" + (feeCount - sentCount) + "条收费短信。  ");
				}

				break;
			case STATE_SENDING:
				textLines[0].append("您已经发送" + sentCount + "条收费短信，"
						+ "还需发送" + (feeCount - sentCount) + "条收费短信。  ");

				textLines[0].append(feeTitle + "  ");

				break;
			case 3:
				textLines[0].append("发送中,请稍等...  ");
				break;
			// This text and the save below run on every pass while the finish screen is shown. The
			// stored count is sentCount + 1 because the last successful send did not increment it.
			// For example, with feeCount 2 the first send raises sentCount to 1, and the second
			// sees sentCount == 1, enters this state and saves 2 with status 1.
			case STATE_FINISH:
				textLines[0].append("恭喜您! ");
				textLines[0].append("缴费完成,点击“确定”继续游戏.  ");

				byte[][] data = new byte[6][];
				try {
					data[0] = feeNum.getBytes("UTF-8");
					data[1] = feeContent.getBytes("UTF-8");
					data[2] = new byte[1];
					data[2][0] = (byte) (sentCount + 1);
					data[3] = new byte[1];
					data[3][0] = (byte) feeCount;
					data[4] = feeTitle.getBytes("UTF-8");
					data[5] = new byte[1];
					data[5][0] = 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				writeRecords(index, data);
				break;
			case STATE_PAUSE:
				textLines[0].append("发送失败,是否继续发送?  ");
				break;
			case STATE_ON_EXIT:
				textLines[0].append("付费尚未完成,建议您继续完成付费.  ");
				textLines[0].append("您确定继续完成付费吗?  ");
				break;

			}
			drawWrappedText(textLines[0].toString());

			// The top and bottom 30-pixel bands are painted after the text, so scrolled lines are
			// hidden behind the title and the soft-key labels.
			graphics.setColor(0x00000000);
			graphics.fillRect(0, canvasHeight - 30, canvasWidth, 30);
			graphics.fillRect(0, 0, canvasWidth, 30);

			graphics.setColor(0x00ffffff);
			graphics.drawString("确定", 5, canvasHeight - lineHeight,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString("返回", canvasWidth - 5, canvasHeight
					- lineHeight, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString("友情提示", canvasWidth >> 1, 5, Graphics.TOP
					| Graphics.HCENTER);
			int nextIndex = level;
			if (keyAction == 1) {
				switch (state) {
				case STATE_HELP:
					if (freeFlag == 1) {
						// freeSent is set whether or not the free message goes out; a failure
						// leads to STATE_PAUSE, whose confirm returns to the help screen.
						if (sendSms(freeNum, freeContent)) {
							freeSent = true;
							state = STATE_SENDING;
						} else {
							freeSent = true;
							state = STATE_PAUSE;
						}
					} else if (freeFlag == 2) {
						state = STATE_SENDING;
					}
					break;
				case STATE_SENDING:
					if (sendSms(feeNum, feeContent)) {
						if (sentCount == feeCount - 1) {
							state = STATE_FINISH;
						} else {
							sentCount++;
							state = STATE_SENDING;
						}
					} else {
						state = STATE_PAUSE;
					}
					break;
				case STATE_FINISH:
					sentCount = 0;
					state = STATE_HELP;
					display.setCurrent(previousDisplayable);
					running = false;
					break;
				case STATE_PAUSE:
					// After a free-message attempt, retrying restarts at the help screen;
					// otherwise it retries the current fee message.
					if (freeSent) {
						state = STATE_HELP;
					} else {
						state = STATE_SENDING;
					}
					break;
				case STATE_ON_EXIT:
					state = STATE_SENDING;
					break;
				}
			}
			// Leaving during fee sending saves progress with status 2, so the next
			// runPaymentDialog for this level resumes where it stopped.
			if (keyAction == 2) {
				switch (state) {
				// Backing out from the help screen exits without sending or saving anything.
				case STATE_HELP:
					display.setCurrent(previousDisplayable);
					running = false;
					break;
				case STATE_SENDING:
					state = STATE_ON_EXIT;

					byte[][] data1 = new byte[6][];
					try {
						data1[0] = feeNum.getBytes("UTF-8");
						data1[1] = feeContent.getBytes("UTF-8");
						data1[2] = new byte[1];
						data1[2][0] = (byte) sentCount;
						data1[3] = new byte[1];
						data1[3][0] = (byte) feeCount;
						data1[4] = feeTitle.getBytes("UTF-8");
						data1[5] = new byte[1];
						data1[5][0] = 2;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					writeRecords(nextIndex, data1);
					readRecords(nextIndex);

					scrollOffset = 0;
					break;
				case STATE_FINISH:
					sentCount = 0;
					state = STATE_HELP;
					display.setCurrent(previousDisplayable);
					running = false;
					scrollOffset = 0;
					break;
				case STATE_PAUSE:
					display.setCurrent(previousDisplayable);
					running = false;
					scrollOffset = 0;
					break;
				// Confirming the exit saves the status-2 snapshot again, so the resume point
				// reflects sentCount at the moment of leaving.
				case STATE_ON_EXIT:
					display.setCurrent(previousDisplayable);
					running = false;
					scrollOffset = 0;

					byte[][] data2 = new byte[6][];
					try {
						data2[0] = feeNum.getBytes("UTF-8");
						data2[1] = feeContent.getBytes("UTF-8");
						data2[2] = new byte[1];
						data2[2][0] = (byte) sentCount;
						data2[3] = new byte[1];
						data2[3][0] = (byte) feeCount;
						data2[4] = feeTitle.getBytes("UTF-8");
						data2[5] = new byte[1];
						data2[5][0] = 2;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					writeRecords(nextIndex, data2);

					break;
				}
			}
			keyAction = -1;
		}
		// Resets the shared fields so the next dialog starts at the help screen with pack values
		// loaded afresh.
		state = STATE_HELP;
		keyAction = -1;
		freeNum = ""; // 免费短信目的号码
		freeContent = ""; // 免费短信内容
		feeNum = ""; // 收费短信目的号码
		feeContent = ""; // 收费短信内容
		feeCount = 0; // 收费短信条数
		unitPrice = 0; // 收费短信单价
		feeTitle = ""; // 收费短信标题
		sentCount = 0; // 当前发送的条数
		freeFlag = 2;
		scrollOffset = 0;
	}

	private static boolean sendSms(String smsnum, String smscott) {
		String url = "sms://" + smsnum;
		MessageConnection msgConn = null;

		try {
			msgConn = (MessageConnection) Connector.open(url);

			TextMessage msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(smscott);
			msgConn.send(msg);
			msgConn.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Wraps the text to canvasWidth minus lineHeight and draws it as a column that scrolls up one
	 * pixel per call.
	 */
	private static void drawWrappedText(String string) {

		/**
		 * 求取一个将String算点进行分行的区间list。
		 */
		Font font = graphics.getFont();
		int paddingHorizontal = lineHeight;

		int wrapWidth = canvasWidth - paddingHorizontal;
		String s = string;
		String split[];
		int width = wrapWidth;

		// 折叠字符串
		Font font1 = font;
		String s1 = s;
		// Text that fits on one line is drawn unchanged, so spaces break lines only once wrapping
		// is needed.
		if (font1.stringWidth(s1) <= width)
			split = (new String[] { s1 });
		else {
			int length = s1.length();
			char ac[] = s1.toCharArray();
			Vector vector = new Vector();
			int i1 = 0;
			int i2 = 1;
			int i = 0;
			// i1 is the current line's start and i2 its candidate length. Each pass raises i1 + i2
			// by one, and c is the last character of the candidate. A space, or a candidate
			// already at least width pixels wide, closes the line with that character included.
			while (i1 + i2 < length) {
				char c = ac[i++];
				if (c != ' ' && font1.charsWidth(ac, i1, i2) < width) {
					i2++;
				} else {
					vector.addElement(s1.substring(i1, i1 + i2));
					i1 += i2;
					i2 = 1;
				}
			}
			// Adds the remaining tail as the last line.
			if (i1 < length)
				vector.addElement(s1.substring(i1));

			String res[] = new String[vector.size()];
			vector.copyInto(res);
			split = res;
		}
		// 折叠字符串
		int i = 0;
		String[] breaks = split;

		graphics.setColor(0x00ffffff);

		for (int j = 0; j < breaks.length; j++) {
			/**
			 * 依据list的内容进行分行输出
			 */
			int yy = (30)
					+ ((canvasHeight / 2 - 60 + canvasHeight)
							+ i++
							* lineHeight
							- scrollOffset)
					% (breaks.length * lineHeight > canvasHeight ? breaks.length
							* lineHeight
							: canvasHeight);

			graphics.drawString(breaks[j], 5, yy, Graphics.TOP | Graphics.LEFT);
		}

		scrollOffset = (scrollOffset + 1)
				% (breaks.length * lineHeight > canvasHeight ? breaks.length
						* lineHeight : canvasHeight);

	}

	/**
	 * Stores the key code that the dialog loop acts on in its next pass, and returns it.
	 */
	static int setKeyAction(int kc) {// 设置静态变量的方法
		return keyAction = kc;
	}

}
