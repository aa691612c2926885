/*
 * RecyclerView adapter that shows actors as an avatar, a name and a mask overlay marking checked
 * actors. onCreateViewHolder inflates item_actor and caches its three views in the holder.
 * onBindViewHolder fills those views from the ActorModel at each position and, if a click listener
 * is set, reports taps. The constructor keeps a reference to the caller's list, so changes to that
 * list show up after the usual notify calls.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	/**
	 * Optional; rows bound while this is null get no click handler until they are bound again.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	protected List<ActorModel> mDatas;
	protected LayoutInflater mInflater;
	protected Context context;

	public RecyclerAdapter(Context context, List<ActorModel> datats) {
		mInflater = LayoutInflater.from(context);
		mDatas = datats;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.item_actor, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.mImg = (CircleImageView) view.findViewById(R.id.avatar_CircleImageView);
		viewHolder.maskImg = (CircleImageView) view.findViewById(R.id.mask_CircleImageView);
		viewHolder.mText = (TextView) view.findViewById(R.id.name_TextView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		ActorModel model = mDatas.get(position);
		ImageLoader.getInstance().displayImage(model.getAvatar(), viewHolder.mImg, ImageLoaderUtils.getOption());
		viewHolder.mText.setText(model.getName());
		// Visibility is set both ways on every bind, so a recycled holder never keeps the previous
		// actor's checked mask.
		viewHolder.maskImg.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the whole row view and the position captured when this row was
					// bound.
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
				}
			});
		}
	}

	/**
	 * The view fields are filled in onCreateViewHolder, not in this constructor.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView mImg;
		ImageView maskImg;
		TextView mText;

		public ViewHolder(View view) {
			super(view);
		}
	}

}
