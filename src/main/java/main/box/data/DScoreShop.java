/*
 * Holds one shop row: title, description, a price in points or money, a string index, the section
 * the row belongs to and which offer-wall buttons it shows.
 */
package main.box.data;

// 积分商城的一行
public class DScoreShop {
	private String title;
	private String content;
	private int score;
	private String index;
	// 所属分区：DRemberValue.scoreType, scoreType_free 或 scoreType_charge
	public String mTtype;
	// 显示哪些积分墙按钮
	public boolean wanpu;
	public boolean dianru;
	public boolean rimei;

	public DScoreShop(String pTitle, String pContent, int pScore, String pIndex, String pType) {
		title = pTitle;
		content = pContent;
		score = pScore;
		index = pIndex;
		mTtype = pType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getScore() {
		return score;
	}

	public String getIndex() {
		return index;
	}
}
