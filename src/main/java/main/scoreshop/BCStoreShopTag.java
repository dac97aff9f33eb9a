/*
 * Backs a sectioned shop list whose rows are grouped by each entry's mTtype, and reacts to the
 * buttons on those rows. There are three row kinds: items bought with points, a row of buttons
 * that open the AppConnect offers wall, and items paid with money through the ABuy activity. Point
 * totals and spends go through AppConnect with this adapter as the UpdatePointsNotifier, and the
 * Type field records which request is pending. The result callbacks post to the Handler fields,
 * which show toasts, update the shared DRemberValue state, refresh the pinned header text and
 * redraw the list. needTitle, isMove and getPinnedHeaderState compare neighbouring rows' types to
 * decide where section headers appear and when the pinned header is pushed up.
 */
package main.scoreshop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import main.alone.ABuy;
import main.box.control.BCHeaderListView;
import main.box.control.BCHeaderListView.PinnedHeaderAdapter;
import main.box.data.DRemberValue;
import main.box.data.DScoreShop;
import main.org_alone1415986816739.R;
import main.rbrs.OColor;

public class BCStoreShopTag extends BaseAdapter implements OnClickListener,OnScrollListener,UpdatePointsNotifier,PinnedHeaderAdapter{
	
	/**
	 * Row entries in display order; rows with the same mTtype must be adjacent, because section
	 * headers are found by comparing each row with its neighbours.
	 */
	private List<DScoreShop> mData;
	
	private LayoutInflater mLayoutInflater;
	
	private Context mContext;
	
	/**
	 * Type value for a pending give request from giveScoreListener; successH and failH use it to
	 * pick the give-specific toasts.
	 */
	private static final int RETYPE_10 = 10;
	
	private Dialog dialog;
	private Dialog promptDialog;
	
	/**
	 * This adapter, kept so inner listeners can pass it to AppConnect as the points notifier.
	 */
	private BCStoreShopTag mySelf;
	
	private int wanpuScore;
	
	private BCHeaderListView listView;
	
	/**
	 * Header text for the scoreType section; configurePinnedHeader shows it in place of the raw
	 * type name, and the handlers set it to "type:total" or back to the bare type.
	 */
	private String scoreOftitle;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Type value set by getScore when a total is already known, so that a higher total reported
	 * later is announced as a gain instead of handled as a purchase.
	 */
	private static final int ADDSCORE = 11;
	
	/**
	 * Two thirds of the screen width, truncated by the int cast: a 1080 px display gives 712
	 * (712.8 cut down).
	 */
	private int dialogWidth;
	
	final Handler mUpdatePointsHandler = new Handler();
	
	/**
	 * Pending-operation code read by the callbacks: -1 for none, a purchase code (0, 1, 2 or a
	 * story index), ADDSCORE or RETYPE_10. It is not reset after a result arrives.
	 */
	private int Type = -1;
	
	final Runnable mUpdateResults = new Runnable() {
		
		@Override
		public void run() {
		}
	};
	
	/**
	 * initProgress must run before getScore, because the result handlers cancel progressDialog and
	 * a points callback can follow the request. The context must be an Activity, since
	 * getDialogWidth casts it.
	 */
	public BCStoreShopTag(Context pContext, List<DScoreShop> pData, BCHeaderListView listView){
		mContext = pContext;
		mData = pData;
		this.listView = listView;
		mLayoutInflater = LayoutInflater.from(mContext);
		initProgress();
		DRemberValue.ReadGoods(2);
		mySelf = this;
		wanpuScore = 0;
		getScore();
		getDialogWidth();
	}
	
	public void getDialogWidth(){
		// Throws ClassCastException if mContext is not an Activity.
		Display mDisplay = ((Activity) mContext).getWindowManager().getDefaultDisplay(); 
		dialogWidth = (int) (mDisplay.getWidth()*0.66);
	}
	
	/**
	 * Spinner that popDialogSpend shows after a confirmed spend and that successH and failH
	 * cancel; Back can dismiss it, a touch outside cannot.
	 */
	public void initProgress(){
		progressDialog = new ProgressDialog(mContext);                   
	    progressDialog.setMax(100);                     
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage(mContext.getString(R.string.ordering));
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.setCancelable(true);	
	}
	
	/**
	 * Appends str to the TextView with one size span (22, in pixels) and one RGB 255,127,80 colour
	 * span, each covering the whole string.
	 */
	private void addFontSpan(TextView tv,String str){
		SpannableString spanString = new SpannableString(str);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(22);  
		spanString.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan span1  = new ForegroundColorSpan(new OColor(255,127,80).GetColor());
		spanString.setSpan(span1, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spanString);
	}
	
	/**
	 * convertView is never reused: each known row type inflates a new view. If mTtype matches none
	 * of the three types, convertView is returned as passed. The position must be within getCount,
	 * because getItem returns null past the end.
	 */
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		ViewHolder viewHolder;
		DScoreShop itemEntity = (DScoreShop) getItem(position);
		if(itemEntity.mTtype.equals(DRemberValue.scoreType)){
			mView = mLayoutInflater.inflate(R.layout.box_control_shop_content, null);
			viewHolder = new ViewHolder();
			viewHolder.score_title = (TextView) mView.findViewById(R.id.store_title);
			viewHolder.title = (TextView) mView.findViewById(R.id.score_consume_title);
			viewHolder.content = (TextView) mView.findViewById(R.id.score_consume_content);
			viewHolder.scoreButton = (Button) mView.findViewById(R.id.score_button);
			// The row whose title equals R.string.good4 gives points away. The other scoreType
			// rows buy items: by fixed position when there are no story entries, or by story index
			// when there are.
			if(itemEntity.getTitle().equals(mContext.getString(R.string.good4))){
				viewHolder.scoreButton.setOnClickListener(new giveScoreListener(itemEntity.getScore()));
			}
			else{
				if(DRemberValue.dFlowerStory.size() == 0){
					viewHolder.scoreButton.setOnClickListener(new selfButtonListener(position));
				}
				else{
					viewHolder.scoreButton.setOnClickListener(new selfButtonStoryListener(position));
				}
			}
			viewHolder.title.setText(itemEntity.getTitle());
			viewHolder.content.setText(itemEntity.getContent());
			// Label is the cost followed by the score unit, e.g. 50 gives "50" plus
			// R.string.score.
			String score = itemEntity.getScore()+mContext.getString(R.string.score);
			viewHolder.scoreButton.setText(score);
			// Without story entries, positions 0, 1 and 2 map to the haveAd, loadingCount==999 and
			// downLong flags. These are the same codes successH turns into the "ad",
			// "loading_count" and "down_long" goods.
			if(DRemberValue.dFlowerStory.size() == 0){
				if(position==0&&DRemberValue.haveAd==1){
					viewHolder.scoreButton.setEnabled(false);
					viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
					viewHolder.scoreButton.setTextColor(Color.WHITE);
				}
				if(position==2&&DRemberValue.downLong==1){
					viewHolder.scoreButton.setEnabled(false);
					viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
					viewHolder.scoreButton.setTextColor(Color.WHITE);
				}
				if(position==1&&DRemberValue.loadingCount==999){
					viewHolder.scoreButton.setEnabled(false);
					viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
					viewHolder.scoreButton.setTextColor(Color.WHITE);
				}
			}
			else{
				// With story entries, the row position is the index into dFlowerStory, so only
				// rows below its size can show as opened.
				if(position<DRemberValue.dFlowerStory.size()){					
					viewHolder.title.setText(itemEntity.getTitle());
					if(DRemberValue.dFlowerStory.get(position).isOpen){
						viewHolder.scoreButton.setEnabled(false);
						viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
						viewHolder.scoreButton.setTextColor(Color.WHITE);
					}
				}
			}
			
			// Only the first row of a section shows its title; this branch sets no text, so the
			// layout's own text is shown.
			if (needTitle(position)) {
				viewHolder.score_title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.score_title.setVisibility(View.GONE);
			}
		}
		else if(itemEntity.mTtype.equals(DRemberValue.scoreType_free)){
			// All three buttons are routed to the adapter's onClick, and each is hidden when the
			// entry's matching flag is false.
			mView = mLayoutInflater.inflate(R.layout.box_control_shop_content_score, null);
			ViewScoreHolder viewHolder_score = new ViewScoreHolder();
			viewHolder_score.score_title = (TextView) mView.findViewById(R.id.store_title);
			viewHolder_score.title = (TextView) mView.findViewById(R.id.score_consume_title);
			viewHolder_score.wanpuButton = (Button) mView.findViewById(R.id.score_wanpu);
			viewHolder_score.wanpuButton.setOnClickListener(this);
			viewHolder_score.dianruButton = (Button) mView.findViewById(R.id.score_dianru);
			viewHolder_score.dianruButton.setOnClickListener(this);
			viewHolder_score.rimeiButton = (Button) mView.findViewById(R.id.score_rimei);
			viewHolder_score.rimeiButton.setOnClickListener(this);
			viewHolder_score.title.setText(itemEntity.getTitle());
			if(!itemEntity.wanpu){
				viewHolder_score.wanpuButton.setVisibility(View.GONE);
			}
			if(!itemEntity.dianru){
				viewHolder_score.dianruButton.setVisibility(View.GONE);
			}
			if(!itemEntity.rimei){
				viewHolder_score.rimeiButton.setVisibility(View.GONE);
			}
			if (needTitle(position)) {
				// Title of this section is the type string itself.
				viewHolder_score.score_title.setText(itemEntity.mTtype);
				viewHolder_score.score_title.setVisibility(View.VISIBLE);
			} else {
				viewHolder_score.score_title.setVisibility(View.GONE);
			}
		}
		else if(itemEntity.mTtype.equals(DRemberValue.scoreType_charge)){
			mView = mLayoutInflater.inflate(R.layout.box_control_shop_content, null);
			viewHolder = new ViewHolder();
			viewHolder.score_title = (TextView) mView.findViewById(R.id.store_title);
			viewHolder.title = (TextView) mView.findViewById(R.id.score_consume_title);
			viewHolder.content = (TextView) mView.findViewById(R.id.score_consume_content);
			viewHolder.scoreButton = (Button) mView.findViewById(R.id.score_button);			
			viewHolder.title.setText(itemEntity.getTitle());
			viewHolder.content.setText(itemEntity.getContent());
			// Price label, e.g. getScore() 6 gives the currency sign followed by "6.00".
			String score = mContext.getString(R.string.rmb_sign)+itemEntity.getScore()+".00";
			viewHolder.scoreButton.setText(score);
			// getIndex must parse as an int, or rendering throws NumberFormatException; the
			// listener ignores ids of zero or below.
			viewHolder.scoreButton.setOnClickListener(new chargeButtonListener(Integer.parseInt(itemEntity.getIndex())));
			if(DRemberValue.dFlowerStory.size() == 0){
				// Disabled once the purchase has been made (buyStatus 1) or all three point
				// unlocks are already open.
				if((DRemberValue.deviceInfor.buyStatus == 1)||(DRemberValue.haveAd==1&&DRemberValue.downLong==1&&DRemberValue.loadingCount==999)){
					viewHolder.scoreButton.setEnabled(false);
					viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
					viewHolder.scoreButton.setTextColor(Color.WHITE);
				}
			}
			else{
				// With story entries, the single isAllOpen flag decides instead.
				if(DRemberValue.isAllOpen){
					viewHolder.scoreButton.setEnabled(false);
					viewHolder.scoreButton.setText(mContext.getString(R.string.hava_open));
					viewHolder.scoreButton.setTextColor(Color.WHITE);
				}
			}
			if(needTitle(position)){
				viewHolder.score_title.setText(itemEntity.mTtype);
				viewHolder.score_title.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.score_title.setVisibility(View.GONE);
			}
		}
		return mView;
	}
	
	private class ViewHolder {
		TextView score_title;
		TextView title;
		TextView content;
		Button scoreButton;
	}

	private class ViewScoreHolder {
		TextView score_title;
		TextView title;
		Button wanpuButton;
		Button dianruButton;
		Button rimeiButton;
	}
	
	private class ViewChargeHolder{
		TextView score_title;
		TextView title;
		Button scoreButton_1;
		Button scoreButton_2;
		Button scoreButton_3;
		Button scoreButton_4;
	}
	
	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null at or past the end, which needTitle and isMove rely on at the list edges;
		// callers check negative positions before calling.
		if (mData != null && position < getCount()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Buys one of the three fixed unlocks. The same index is passed as both item index and Type,
	 * so successH receives 0, 1 or 2; other positions do nothing.
	 */
	private class selfButtonListener implements OnClickListener{
		private int index;
		
		public selfButtonListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.score_button) {
				// -1 means the balance has not loaded yet, so the purchase is refused.
				if(DRemberValue.scoreOfShop == -1){
					Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
				}
				else{
					if(index==0){
						// Affordable when the balance covers the cost, e.g. balance 100 and cost
						// 30 leaves 70 ≥ 0 and opens the confirm dialog.
						if(DRemberValue.scoreOfShop - mData.get(index).getScore()>=0){
							popDialogSpend(0,0);
						}
						else{
							Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
						}
					}
					else if(index==2){
						if(DRemberValue.scoreOfShop - mData.get(index).getScore()>=0){
							popDialogSpend(2,2);
						}
						else{
							Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
						}
					}
					else if(index==1){
						if(DRemberValue.scoreOfShop - mData.get(index).getScore()>=0){
							popDialogSpend(1,1);
						}
						else{
							Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Story variant: any row position is accepted, and it becomes both the price index and the
	 * dFlowerStory index stored in Type.
	 */
	private class selfButtonStoryListener implements OnClickListener{
		private int index;
		
		public selfButtonStoryListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.score_button) {
				if(DRemberValue.scoreOfShop == -1){
					Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
				}
				else{
					if(DRemberValue.scoreOfShop - mData.get(index).getScore()>=0){
						popDialogSpend(index,index);
					}
					else{
						Toast.makeText(mContext, mContext.getString(R.string.score_lack), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Spends the given number of points when the balance is larger. Otherwise it shows a dialog
	 * that leads to the offers wall; an equal balance, e.g. 100 against 100, also takes the dialog
	 * path.
	 */
	private class giveScoreListener implements OnClickListener{
		
		private int score;
		
		public giveScoreListener(int pScore){
			score = pScore;
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.score_button) {
				if(score>=DRemberValue.scoreOfShop){
					// Kept in a field so the button listeners below can check and cancel the
					// dialog that is showing.
					dialog = new Dialog(mContext, R.style.Theme_dialog);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View layout = inflater.inflate(R.layout.alone_exit_title,null);
					View views  = layout.findViewById(R.id.a_title);
					dialog.setContentView(views);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.width = dialogWidth;
					dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); 
					TextView tv = (TextView) views.findViewById(R.id.a_title_res);
					tv.setText(mContext.getString(R.string.s_score_lack));
					Button cancel = (Button) views.findViewById(R.id.a_cencel);
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(dialog.isShowing()){
								dialog.cancel();
							}
						}
					});
					Button exit = (Button) views.findViewById(R.id.a_exit);
					exit.setText(mContext.getString(R.string.s_goto));
					exit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(dialog.isShowing()){
								// "ndefault", "nnull" and "n0" make the call use the plain
								// showOffers overload; any other n_g_index value is passed through
								// to showOffers.
								if(DRemberValue.n_g_index.equals("ndefault")||DRemberValue.n_g_index.equals("nnull")||DRemberValue.n_g_index.equals("n0"))
									AppConnect.getInstance(mContext).showOffers(mContext);
								else
									AppConnect.getInstance(mContext).showOffers(mContext,DRemberValue.n_g_index);
								dialog.cancel();
							}
						}
					});
					dialog.show();
					dialog.getWindow().setAttributes(lp);
				}
				else{
					// The result comes back through getUpdatePoints or getUpdatePointsFailed,
					// where RETYPE_10 selects the give messages.
					AppConnect.getInstance(mContext).spendPoints(score,mySelf);
					Type = RETYPE_10;
				}
			}
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Lets the header list place or push its pinned header for the current first visible row.
		if (view instanceof BCHeaderListView) {
			((BCHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	// 0: header hidden, 1: header visible, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		if(getCount()==0)
			return 0;
		if(position<0)
			return 0;
		
		// Rows typed [A, A, B]: position 1 is the last A, so it returns 2 (pushed) and position 0
		// returns 1.
		if(isMove(position)){
			return 2;
		}
		return 1;
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The position must map to an entry, because itemEntity is dereferenced without a check.
		// When headerValue is empty the header keeps its previous text.
		DScoreShop itemEntity = (DScoreShop) getItem(position);
		String headerValue = itemEntity.mTtype;
		if(headerValue.equals(DRemberValue.scoreType))
			headerValue = scoreOftitle;
		if (!TextUtils.isEmpty(headerValue)) {
			TextView textView = (TextView) header.findViewById(R.id.header);
			textView.setText(headerValue);
		}
	}
	
	/**
	 * Row 0 always starts a section; any later row starts one when its type differs from the row
	 * before. For types [A, A, B] this gives true, false, true. Missing entries or null types give
	 * false.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		}
		DScoreShop currentItemEntity = (DScoreShop) getItem(position);
		DScoreShop preItemEntity = (DScoreShop) getItem(position - 1);

		if (currentItemEntity == null || preItemEntity == null)
			return false;
		String current = currentItemEntity.mTtype;
		String pre = preItemEntity.mTtype;
		if (pre == null || current == null) {
			return false;
		} else {
			if (current.equals(pre)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * True at the last row of a section, where the following row has a different type.
	 */
	private boolean isMove(int position) {
		DScoreShop currentItemEntity = (DScoreShop) getItem(position);
		// At the last row the next entry is null, so the final section never reports the pushed
		// state.
		DScoreShop nextItemEntity = (DScoreShop) getItem(position + 1);
		if (currentItemEntity == null || nextItemEntity == null) // 如果没有数据
			return false;
		String current = currentItemEntity.mTtype;
		String next = nextItemEntity.mTtype;
		if (current == null || next == null) // 如果数据有为空
			return false;
		if (!current.equals(next)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the offers wall with the same n_g_index choice as the give dialog; this branch
		// handles score_wanpu clicks.
		if (v.getId() == R.id.score_wanpu) {
			if(DRemberValue.n_g_index.equals("ndefault")||DRemberValue.n_g_index.equals("nnull")||DRemberValue.n_g_index.equals("n0"))
				AppConnect.getInstance(mContext).showOffers(mContext);
			else
				AppConnect.getInstance(mContext).showOffers(mContext,DRemberValue.n_g_index);
		}
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int intPointTotal) {
				if(intPointTotal>DRemberValue.scoreOfShop&&Type==ADDSCORE){
					// Computed before scoreOfShop is overwritten: stored 100 and reported 130 give
					// a gain of 30 for the toast.
					int addScore = intPointTotal-DRemberValue.scoreOfShop;
					DRemberValue.scoreOfShop = intPointTotal;
					Message msg = addScoreTipHandler.obtainMessage();
					msg.what = addScore;
					addScoreTipHandler.sendMessage(msg);
				}
				else{
					// Every other case counts as a completed request; successH decides what it was
					// from Type.
					DRemberValue.scoreOfShop = intPointTotal;
					wanpuScore = intPointTotal;
					Message msg = successH.obtainMessage();
					msg.what = intPointTotal;
					successH.sendMessage(msg);
				}		
	}
	
	/**
	 * Announces the gained points and refreshes the header total; it does not touch the spinner.
	 */
	Handler addScoreTipHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int score = msg.what;
			Toast.makeText(mContext, mContext.getString(R.string.score_add_tip1)+score+mContext.getString(R.string.score_add_tip2), Toast.LENGTH_SHORT).show();
			scoreOftitle = DRemberValue.scoreType+":"+DRemberValue.scoreOfShop;
			notifyDataSetChanged();
		}
	};
	
	@Override
	public void getUpdatePointsFailed(java.lang.String error){
		failH.sendMessage(failH.obtainMessage());
    }
	
	Handler failH = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Cancels the spinner, then picks the give-failed or network message by Type. The
			// header drops its total and shows only the type name.
			progressDialog.cancel();
			if(Type==RETYPE_10){
				Toast.makeText(mContext, mContext.getString(R.string.s_give_score_fail), Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(mContext, mContext.getString(R.string.net_dis), Toast.LENGTH_SHORT).show();
			}
			scoreOftitle = DRemberValue.scoreType;
		}
		
	};
	
	Handler successH = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			progressDialog.cancel();
			// Without story entries, Type 0, 1 or 2 records the matching unlock in storage;
			// ADDSCORE, RETYPE_10 and -1 match none of them.
			if(DRemberValue.dFlowerStory.size() == 0){
				if(Type==0){
					DRemberValue.WriteGoods("ad", 1);
					Toast.makeText(mContext, mContext.getString(R.string.ad_miss), Toast.LENGTH_SHORT).show();
				}
				else if(Type==2){
					DRemberValue.WriteGoods("down_long", 1);
					Toast.makeText(mContext, mContext.getString(R.string.long_down_on), Toast.LENGTH_SHORT).show();
				}
				else if(Type==1){
					DRemberValue.WriteGoods("loading_count", 1);
					Toast.makeText(mContext, mContext.getString(R.string.loading_count), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// With story entries present, Type doubles as an index into dFlowerStory. -1,
				// ADDSCORE and a give (RETYPE_10) name no story.
				if(Type!=-1&&Type!=ADDSCORE&&Type!=RETYPE_10){
					// Type must be below dFlowerStory.size() here, or get throws.
					DRemberValue.WriteGoods(DRemberValue.dFlowerStory.get(Type).Id, 1);
					Toast.makeText(mContext, DRemberValue.dFlowerStory.get(Type).name+mContext.getString(R.string.hava_open), Toast.LENGTH_SHORT).show();
				}
			}
			if(Type==RETYPE_10){
				Toast.makeText(mContext, mContext.getString(R.string.s_give_score_success), Toast.LENGTH_SHORT).show();
			}
			// Reloads the stored goods flags so the redraw that follows shows newly opened items
			// as disabled.
			DRemberValue.ReadGoods(2);
			scoreOftitle = DRemberValue.scoreType+":"+DRemberValue.scoreOfShop;
			notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Confirm dialog for a point purchase. Pressing confirm closes it, spends the price of
	 * mData[index], records type as the pending Type and shows the spinner until a result handler
	 * cancels it. Every caller shown passes equal index and type.
	 */
	public void popDialogSpend(int index,int type){
		promptDialog = new Dialog(mContext, R.style.Theme_dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.alone_exit_title,null);
		View views  = layout.findViewById(R.id.a_title);
		promptDialog.setContentView(views);
		WindowManager.LayoutParams lp = promptDialog.getWindow().getAttributes();
		lp.width = dialogWidth;
		promptDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); 
		TextView tv = (TextView) views.findViewById(R.id.a_title_res);
		tv.setText(mContext.getResources().getString(R.string.want_buy));
		Button cancel = (Button) views.findViewById(R.id.a_cencel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(promptDialog.isShowing()){
					promptDialog.cancel();
				}
			}
		});
		Button exit = (Button) views.findViewById(R.id.a_exit);
		// The label comes from DRemberValue.BoxContext, so that context must already be set.
		exit.setText(DRemberValue.BoxContext.getString(R.string.a_sure));
		exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(promptDialog.isShowing()){
					promptDialog.cancel();
					AppConnect.getInstance(mContext).spendPoints(mData.get(index).getScore(),mySelf);
					Type = type;
					progressDialog.show();
				}
			}
		});
		promptDialog.show();
		promptDialog.getWindow().setAttributes(lp);
	}
	
	private void getScore(){
		// A negative balance means it is unknown: the title reads "loading" and Type stays as it
		// is (-1 after construction), so the total arrives through successH. With a known balance,
		// Type becomes ADDSCORE so that any rise is reported as a gain.
		if(DRemberValue.scoreOfShop<0){
			scoreOftitle = mContext.getString(R.string.loading);
			getPoint();
		}
		else{
			Type = ADDSCORE;
			scoreOftitle = DRemberValue.scoreType+":"+DRemberValue.scoreOfShop;
			getPoint();
		}
	}
	
	/**
	 * Starts ABuy for a positive goods id, logging a TCAgent "OPEN ALIPAY" event with that id and
	 * passing it as the "goods_id" extra.
	 */
	private class chargeButtonListener implements OnClickListener {
        private int good_id;

        public chargeButtonListener(int g_id) {
            good_id = g_id;
        }
        
		@Override
		public void onClick(View v) {
			
			if (good_id>0) {
				TCAgent.onEvent(mContext, "OPEN ALIPAY", String.valueOf(good_id));
				Intent intent = new Intent();
                intent.setClass(mContext, ABuy.class);
                Bundle b = new Bundle();
                b.putInt("goods_id", good_id);
                intent.putExtras(b);
                mContext.startActivity(intent);
			}
		}
		
	}
	
	private void getPoint() {
		// Requests the current total; the answer arrives at getUpdatePoints or
		// getUpdatePointsFailed.
		AppConnect.getInstance(mContext).getPoints(mySelf);
    }
	
}
