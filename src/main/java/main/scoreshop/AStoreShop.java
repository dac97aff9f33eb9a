/*
 * Builds the points shop screen: SetMakeLayout inflates the list, and Init fills it from
 * DRemberValue and attaches the adapter, the scroll listener and the pinned header. Rows come in
 * three sections: goods bought with points, one free-points row and one charge row. Which goods
 * appear depends on whether the game supplied stories. Init must run after SetMakeLayout.
 */
package main.scoreshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import main.alone.MainAlone;
import main.box.control.BCHeaderListView;
import main.box.data.DFlowerStory;
import main.box.data.DRemberValue;
import main.box.data.DScoreShop;
import main.org_alone1415986816739.R;

public class AStoreShop extends RelativeLayout {

	private LayoutInflater inflater;
	private MainAlone mainActivity;
	private BCHeaderListView listView;

	public AStoreShop(Context context) {
		super(context);
	}

	public void SetMakeLayout(LayoutInflater pInflater, MainAlone pMainActivity) {
		inflater = pInflater;
		mainActivity = pMainActivity;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		listView = (BCHeaderListView) inflater.inflate(R.layout.box_store_shop, null);
		this.addView(listView, rlp);
	}

	public void Init() {
		List<DScoreShop> rows = new ArrayList<DScoreShop>();
		String scoreType = DRemberValue.scoreType;
		// 没有剧情时0去广告、1读档次数、2长时下载，顺序与BCStoreShopTag.successH一致
		if (DRemberValue.dFlowerStory.size() == 0) {
			rows.add(new DScoreShop(getString(R.string.good1), getString(R.string.good1_content), 300, "0", scoreType));
			rows.add(new DScoreShop(getString(R.string.good2), getString(R.string.good2_content), 200, "1", scoreType));
			rows.add(new DScoreShop(getString(R.string.good3), getString(R.string.good3_content), 100, "2", scoreType));
		} else {
			// With stories, each story becomes a row priced at its flower count and keyed by its
			// id. For example, two stories give 2 + 3 = 5 rows, against 6 without stories.
			for (DFlowerStory story : DRemberValue.dFlowerStory)
				rows.add(new DScoreShop(story.name, getString(R.string.story_content), story.flower, story.Id, scoreType));
		}
		rows.add(new DScoreShop(getString(R.string.good4), getString(R.string.good4_content), 50, "4", scoreType));

		// This is the only row that turns on the wanpu offer-wall button, and its price is 0.
		DScoreShop free = new DScoreShop(getString(R.string.free_score), "", 0, "0", DRemberValue.scoreType_free);
		free.wanpu = true;
		rows.add(free);

		// The charge row's index is the price plus 30000, so maxFlower 12 gives "30012"; without
		// stories the price is 3 and the index "30003".
		if (DRemberValue.dFlowerStory.size() == 0)
			rows.add(new DScoreShop(getString(R.string.charge_title), getString(R.string.charge_content), 3, "30003", DRemberValue.scoreType_charge));
		else
			rows.add(new DScoreShop(getString(R.string.charge_title), getString(R.string.charge_content), DRemberValue.maxFlower,
					String.valueOf(DRemberValue.maxFlower + 30000), DRemberValue.scoreType_charge));

		BCStoreShopTag adapter = new BCStoreShopTag(mainActivity, rows, listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		// The header is inflated with the list as parent but not attached, so it takes the list's
		// layout params and is drawn only through the pinned-header path.
		listView.setPinnedHeaderView(inflater.inflate(R.layout.box_store_shop_header, listView, false));
	}

	private String getString(int id) {
		return getResources().getString(id);
	}
}
