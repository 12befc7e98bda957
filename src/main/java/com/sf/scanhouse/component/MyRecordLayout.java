/*
 * Shows a titled list of follow-up records that collapses to its first five rows. The constructors
 * inflate layout_record and keep its views in fields. addItem builds or takes a row, inserts it
 * into mLlContent, and hides it while the list is collapsed and over the limit. The more/hide bar
 * shows or hides the rows past the limit and flips mIsExpand, which later calls to addItem read.
 */
package com.sf.scanhouse.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.entity.Follow;
import com.util.CalendarHelper;

import java.util.Date;
import java.util.List;

/**
 * 标题、跟进记录容器
 */
public class MyRecordLayout extends RelativeLayout {
	private TextView mTvTitleLeft;
	private TextView mTvTitleRight;
	private TextView noDataTip;
	private LinearLayout mLlContent;
	private LayoutInflater inflater = null;
	private RelativeLayout mRlMoreOrHide;
	private TextView mTvMoreOrHide;
	/**
	 * Number of rows left visible while collapsed; rows at index 5 and above are the ones hidden
	 * or shown.
	 */
	private int defaultRow = 5;
	/**
	 * Flipped on every click of the more/hide bar, including clicks when there are five rows or
	 * fewer; clear leaves it as it is.
	 */
	private boolean mIsExpand = false;
	private ImageView mIvTitleRightImage, mIvMoreOrHideImage;

	public MyRecordLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyRecordLayout(Context context) {
		this(context, null);
	}

	public MyRecordLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_record, null);
		mTvTitleLeft = (TextView) view.findViewById(R.id.tv_title_left);
		mTvTitleRight = (TextView) view.findViewById(R.id.tv_title_right);
		mIvTitleRightImage = (ImageView) view
				.findViewById(R.id.iv_title_right_image);
		mLlContent = (LinearLayout) view.findViewById(R.id.ll_content);
		noDataTip = (TextView) view.findViewById(R.id.tv_not_text);
		mRlMoreOrHide = (RelativeLayout) view.findViewById(R.id.rl_more_or_hdie);
		mTvMoreOrHide = (TextView) view.findViewById(R.id.tv_more_or_hide);
		mIvMoreOrHideImage = (ImageView) view.findViewById(R.id.iv_more_or_hide_image);

		addView(view);
		// Hides the more/hide bar while the content holds no more than five rows.
		if (mLlContent != null && mLlContent.getChildCount() <= defaultRow) {
			mRlMoreOrHide.setVisibility(View.GONE);
		}
		mTvTitleRight.setClickable(true);
		mIvTitleRightImage.setClickable(true);
		mRlMoreOrHide.setClickable(true);

		mRlMoreOrHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = mLlContent.getChildCount();
				if (size > defaultRow) {
					if (mIsExpand) {
						// Collapsing: with 7 rows, indices 5 and 6 are set GONE and the label goes
						// back to 查看更多.
						for (int i = defaultRow; i < size; i++)
							mLlContent.getChildAt(i).setVisibility(View.GONE);
						mTvMoreOrHide.setText("查看更多");
						mIvMoreOrHideImage.setImageResource(R.drawable.custom_edit_down);
					} else {
						for (int i = defaultRow; i < size; i++)
							mLlContent.getChildAt(i).setVisibility(View.VISIBLE);
						mTvMoreOrHide.setText("收起");
						mIvMoreOrHideImage.setImageResource(R.drawable.custom_edit_up);
					}
				}
				mIsExpand = !mIsExpand;
			}
		});
	}

	public void setTitleLeft(String str) {
		if (mTvTitleLeft != null) {
			mTvTitleLeft.setText(str);
		}
	}

	public void setTitleRight(String str) {
		if (mTvTitleRight != null) {
			mTvTitleRight.setText(str);
		}
	}

	/**
	 * Unlike the other setters this one has no null check, so both right-hand views must exist in
	 * layout_record.
	 */
	public void setRightVisible(int visible) {
		mTvTitleRight.setVisibility(visible);
		mIvTitleRightImage.setVisibility(visible);
	}

	public void setTitleRightImage(int resourceId) {
		if (mIvTitleRightImage != null) {
			mIvTitleRightImage.setImageResource(resourceId);
		}
	}

	public void addItem(LinearLayout item) {
		addItem(item, -1);
	}

	/**
	 * A position of -1, as the one-argument overloads pass, appends the row to LinearLayout; a
	 * position from 0 upward inserts it there.
	 */
	public void addItem(LinearLayout item, int position) {
		if (mLlContent != null) {
			if (position >= 0) {
				mLlContent.addView(item, position);
			} else {
				mLlContent.addView(item, position);
			}
			noDataTip.setVisibility(View.GONE);

			// Example: adding the sixth row while collapsed gives 6 > 5, so that new row is hidden
			// and the bar appears; rows added earlier keep their visibility.
			if (mLlContent.getChildCount() > defaultRow) {
				if (!mIsExpand)
					item.setVisibility(View.GONE);
				mRlMoreOrHide.setVisibility(View.VISIBLE);
			} else
				mRlMoreOrHide.setVisibility(View.GONE);
		}
	}

	public void addItem(Follow item) {
		addItem(item, -1);
	}

	public void addItem(Follow item, int position) {
		if (item != null) {
			View followViewItem = inflater.inflate(
					R.layout.layout_item_record, null);
			TextView title = (TextView) followViewItem
					.findViewById(R.id.tv_title_text);
			TextView titleSub = (TextView) followViewItem
					.findViewById(R.id.tv_title_sub_text);
			TextView content = (TextView) followViewItem
					.findViewById(R.id.tv_content_text);
			TextView date = (TextView) followViewItem
					.findViewById(R.id.tv_date_text);
			title.setText(item.getMethod());
			titleSub.setText(item.getTitle());
			content.setText(item.getContent());
			date.setText(CalendarHelper.dateDiff(item.getFollowDate(), new Date()));
			// Validity 2 greys the title and tags it [无效]; state 1, 2 or 3 then appends one review
			// tag, so both can show, as in "method [无效] [通过]".
			if ("2".equals(item.getValidity())) {
				title.setTextColor(Color.parseColor("#999999"));
				title.setText(title.getText() + " [无效]");
			}
			if ("1".equals(item.getState())) {
				title.setText(title.getText() + " [待审]");
			} else if ("2".equals(item.getState())) {
				title.setText(title.getText() + " [通过]");
			} else if ("3".equals(item.getState())) {
				title.setText(title.getText() + " [未通过]");
			}
			// The root of layout_item_record is cast to LinearLayout, so that layout's root must
			// be one.
			addItem((LinearLayout) followViewItem, position);
		}
	}

	/**
	 * Replaces all current rows. A null list leaves them as they are, and an empty list just
	 * clears them and shows the empty tip again.
	 */
	public void addItem(List<Follow> items) {
		if (items != null) {
			clear();
			for (Follow item : items) {
				addItem(item, -1);
			}
		}
	}

	/**
	 * Besides removing every row, shows the empty tip and hides the more/hide bar.
	 */
	public void clear() {
		mLlContent.removeAllViews();
		noDataTip.setVisibility(View.VISIBLE);
		mRlMoreOrHide.setVisibility(View.GONE);
	}

	/**
	 * One listener serves both the right title text and its image, so a tap on either triggers the
	 * same action.
	 */
	public void setAddRecordListener(OnClickListener listener) {
		mIvTitleRightImage.setOnClickListener(listener);
		mTvTitleRight.setOnClickListener(listener);
	}
}
