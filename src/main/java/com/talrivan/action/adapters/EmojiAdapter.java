/*
 * Pager adapter that builds one page per EmojiModels item. Each page is a grid whose taps go
 * through OnETextItemClickListener into the given EditText. The page's type picks the grid: type 0
 * is a 7-column grid of ExpressionAdapter entries, and types 1 to 3 are a 3-column lined grid of
 * ETextAdapter entries.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrivan.action.R;
import com.talrivan.action.base.BasicPagerAdapter;
import com.talrivan.action.listener.OnETextItemClickListener;
import com.talrivan.action.models.EmojiModels;
import com.talrivan.action.widget.ExpandGridView;

import java.util.List;

public class EmojiAdapter extends BasicPagerAdapter{
	private EditText editText;
	public EmojiAdapter(Context mContext, List list,EditText editText) {
		super(mContext, list);
		this.editText = editText;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent and then added to the container; the returned view serves as
		// the page's key for the pager.
		View view = inflater.inflate(R.layout.emoji_item, null);
		ExpandGridView emoji_grid = (ExpandGridView) view.findViewById(R.id.emoji_grid);
		View final_divider = view.findViewById(R.id.final_divider);
		EmojiModels models = (EmojiModels) list.get(position);
		emoji_grid.setOnItemClickListener(new OnETextItemClickListener(mContext,models,editText));
		// Any other type leaves the grid with its layout defaults and no adapter.
		switch (models.getType()){
			case 0:
				emoji_grid.setNeedLine(false);
				emoji_grid.setNumColumns(7);
				emoji_grid.setHorizontalSpacing((int) mContext.getResources().getDimension(R.dimen.space_l));
				emoji_grid.setVerticalSpacing((int) mContext.getResources().getDimension(R.dimen.space_m));
				ExpressionAdapter expressionAdapter = new ExpressionAdapter(mContext,1,models.getSmileList());
				emoji_grid.setAdapter(expressionAdapter);
				break;
			case 1:
			case 2:
			case 3:
				final_divider.setVisibility(View.VISIBLE);
				// Padding is cleared and spacing set to 1 pixel so the lined cells sit close, with
				// the final divider shown.
				emoji_grid.setPadding(0,0,0,0);
				emoji_grid.setNeedLine(true);
				emoji_grid.setNumColumns(3);
				emoji_grid.setHorizontalSpacing(1);
				emoji_grid.setVerticalSpacing(1);
				ETextAdapter etextAdapter = new ETextAdapter(mContext,models.getSmileList());
				emoji_grid.setAdapter(etextAdapter);
				break;

		}
		container.addView(view);
		return view;
	}
}
