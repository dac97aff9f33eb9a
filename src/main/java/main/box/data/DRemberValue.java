/*
 * Keeps app-wide state in static fields and stores purchases as int flags in the "goods"
 * preferences. WriteGoods stores one flag. ReadGoods turns the stored flags back into the static
 * fields and each story's isOpen. BuyFromOrg writes the flags after a paid order. BoxContext must
 * be set before any of these run.
 */
package main.box.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import main.alone.ABuy;

import org.json.JSONObject;

// 应用记住的状态
public class DRemberValue {
	public static Context BoxContext;
	public static DeviceInfor deviceInfor;
	// 更多游戏页面当前的地址，""为无
	public static String WebUrl = "";
	// 游戏编号，游戏没有给出时为default
	public static String gIndex = "default";
	/**
	 * This is computed once when the class loads, so it stays "ndefault" unless assigned directly.
	 */
	public static String n_g_index = "n" + gIndex;
	// 积分总数，-1为尚未取得
	public static int scoreOfShop = -1;
	// 积分商城的三个分区
	public static String scoreType = "积分兑换";
	public static String scoreType_free = "免费积分";
	public static String scoreType_charge = "充值";
	// 游戏填入的可用积分开启的剧情
	public static List<DFlowerStory> dFlowerStory = new ArrayList<DFlowerStory>();
	// 有剧情时充值的价格
	public static int maxFlower;
	public static int haveAd;
	public static int downLong;
	// 999为已开启
	public static int loadingCount;
	public static boolean isAllOpen;

	private static final String GOODS = "goods";

	public static void WriteGoods(String key, int value) {
		SharedPreferences.Editor editor = BoxContext.getSharedPreferences(GOODS, 0).edit();
		editor.putInt(key, value);
		// commit writes synchronously, so a ReadGoods right after it sees the value.
		editor.commit();
	}

	public static void ReadGoods(int mode) {
		SharedPreferences preferences = BoxContext.getSharedPreferences(GOODS, mode);
		haveAd = preferences.getInt("ad", 0);
		downLong = preferences.getInt("down_long", 0);
		// A stored 1 becomes 999, and any other value becomes 0.
		loadingCount = preferences.getInt("loading_count", 0) == 1 ? 999 : 0;
		// It starts true, so an empty story list counts as all open, and a single closed story
		// makes it false.
		isAllOpen = true;
		for (DFlowerStory story : dFlowerStory) {
			story.isOpen = preferences.getInt(story.Id, 0) == 1;
			isAllOpen = isAllOpen && story.isOpen;
		}
	}

	// 向商城查询支付宝订单，已付款时开启全部商品
	public static void BuyFromOrg() {
		// The query runs off the caller's thread, and as a daemon it does not keep the process
		// alive.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String rs = ABuy.BuyGoosFromOrg();
					if (rs != null && new JSONObject(rs).getInt("status") == 1) {
						ABuy.SetUserInfor(deviceInfor.username, 1);
						deviceInfor.buyStatus = 1;
						// Without stories the three goods flags are set; with stories, each
						// story's id is set instead.
						if (dFlowerStory.size() == 0) {
							WriteGoods("ad", 1);
							WriteGoods("loading_count", 1);
							WriteGoods("down_long", 1);
						} else {
							for (DFlowerStory story : dFlowerStory)
								WriteGoods(story.Id, 1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
