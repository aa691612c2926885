/*
 * Feeds the home-page ListView with four kinds of rows, chosen by each MainPageModel's type: a
 * banner, a horizontal strip of hot dramas, a list of hot actors and a recommended category grid.
 * getView inflates the layout for the type through createViewByModel and keeps the found child
 * views in a NewViewHolder stored as the view's tag. It then hands the row to one handler per
 * type. The hot dramas and hot actors rows keep their inner adapters in fields that are built once
 * and dropped by resetAllAadapters, and refreshActors pages the actor list from the server. Clicks
 * open the library or detail activities, or are passed back to the owning DramasNewFragment.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.fragments.DramasNewFragment;
import com.talrivan.action.listener.OnBannerClickListener;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.models.MainPageModel;
import com.talrivan.action.utils.ImageCacher;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.ViewHolder;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DramaNewAdapter extends CommonAdapter<MainPageModel> {

	/**
	 * The owning fragment; it receives actor item clicks and is given each row's horizontal scroll
	 * view through handlerPullConfict.
	 */
	private DramasNewFragment fragment;

	/**
	 * View type codes returned by getItemViewType, so the ListView recycles a convertView only
	 * into a row of the same kind; -1 is returned when the item is null or its type matches none
	 * of the four.
	 */
	private static final int SHOW_TYPE_NONE = -1;
	private static final int SHOW_TYPE_BANNER = 0;
	private static final int SHOW_TYPE_HOT_DRAMAS = 1;
	private static final int SHOW_TYPE_HOT_ACTOR = 2;
	private static final int SHOW_TYPE_RECOMMEND_CATAGODY = 3;

	public DramaNewAdapter(Context context,int layoutId, DramasNewFragment fragment) {
		super(context, layoutId);
		this.fragment = fragment;
	}

	/**
	 * getView below is overridden without calling super, so this bind hook is not reached from it
	 * and stays empty.
	 */
	@Override
	public void convert(ViewHolder vh, MainPageModel item) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewViewHolder holder = null;
		MainPageModel model = getItem(position);
		// A new row looks up only the children its type's layout holds, and the other holder
		// fields stay null; a reused row takes its holder back from the tag, which relies on
		// getItemViewType so that the recycled view matches the model's type.
		if (convertView == null) {
			holder = new NewViewHolder();
			convertView = createViewByModel(model);
			if (model.getType() == MainPageModel.Type.BANNER) {
				holder.banner_image = (ImageView) convertView.findViewById(R.id.banner_image);
				holder.banner_text = (TextView) convertView.findViewById(R.id.banner_text);
			} else if (model.getType() == MainPageModel.Type.HOT_DRAMAS) {
				holder.more_datas = (LinearLayout) convertView.findViewById(R.id.more_datas);
				holder.hot_dramas = (MovieLayout) convertView.findViewById(R.id.hot_dramas);
				holder.hor_scroll = (HorizontalScrollView) convertView.findViewById(R.id.hor_scroll);
			} else if (model.getType() == MainPageModel.Type.HOT_ACTORS) {
				holder.hot_actors = (ListView) convertView.findViewById(R.id.hot_actor_list);
				holder.change_actor_list = (Button) convertView.findViewById(R.id.change_actor_list);
			} else if (model.getType() == MainPageModel.Type.RECOMMEND_CATAGORY) {
				holder.more_datas = (LinearLayout) convertView.findViewById(R.id.more_datas);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.cate1 = (LinearLayout) convertView.findViewById(R.id.cate1);
				holder.cate2 = (LinearLayout) convertView.findViewById(R.id.cate2);
				holder.cate3 = (LinearLayout) convertView.findViewById(R.id.cate3);
				holder.cate4 = (LinearLayout) convertView.findViewById(R.id.cate4);
				holder.cate5 = (LinearLayout) convertView.findViewById(R.id.cate5);
				holder.cate6 = (LinearLayout) convertView.findViewById(R.id.cate6);
				holder.cate7 = (LinearLayout) convertView.findViewById(R.id.cate7);
				holder.cate8 = (LinearLayout) convertView.findViewById(R.id.cate8);
				holder.cate9 = (LinearLayout) convertView.findViewById(R.id.cate9);
				holder.cate10 = (LinearLayout) convertView.findViewById(R.id.cate10);
				holder.cata_name = (TextView) convertView.findViewById(R.id.cata_name);
				holder.hor_scroll = (HorizontalScrollView) convertView.findViewById(R.id.hor_scroll);
			}
			convertView.setTag(holder);
		} else {
			holder = (NewViewHolder) convertView.getTag();
		}
		// A type outside these four gets the item_received_none layout from createViewByModel and
		// is left unbound.
		switch (model.getType()) {
			case BANNER:
				handlerBannerView(model,holder);
				break;
			case HOT_DRAMAS:
				handlerHotDramasView(model,holder);
				break;
			case HOT_ACTORS:
				handlerHotActorViews(model,holder);
				break;
			case RECOMMEND_CATAGORY:
				handlerHotRecommendViews(model,holder);
				break;
		}
		return convertView;
	}

	/**
	 * Both the text and the image open the same banner target through their own
	 * OnBannerClickListener.
	 */
	private void handlerBannerView(MainPageModel model,NewViewHolder holder){
		ImageLoader.getInstance().displayImage(model.getBannerModel().getBanner_img(),
				holder.banner_image, ImageLoaderUtils.getOption());
		holder.banner_text.setText(model.getBannerModel().getBanner_desc());
		holder.banner_text.setOnClickListener(new OnBannerClickListener(mContext,model.getBannerModel()));
		holder.banner_image.setOnClickListener(new OnBannerClickListener(mContext,model.getBannerModel()));
	}
	/**
	 * Inner adapter for the hot dramas strip, shared across binds and set to null by
	 * resetAllAadapters.
	 */
	HoriDramaAdapter horiDramaAdapter;
	private void handlerHotDramasView(MainPageModel model, NewViewHolder holder) {
		// Built and filled only on the first bind after a reset; later binds keep the strip's
		// adapter and data, so new hot drama data shows only after resetAllAadapters.
		if (horiDramaAdapter == null) {
			horiDramaAdapter = new HoriDramaAdapter(mContext, R.layout.hori_dramas_item);
			horiDramaAdapter.addItem(model.getHot_dramas());
			holder.hot_dramas.setDramasAdapter(horiDramaAdapter);
		}

		fragment.handlerPullConfict(holder.hor_scroll);
		holder.more_datas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, DramaLibraryActivity.class);
				// The category row sends the same extra and adds the category name and id.
				intent.putExtra("only_library", true);
				mContext.startActivity(intent);

			}
		});
	}
	/**
	 * Inner adapter for the hot actors list, built once like horiDramaAdapter; refreshActors
	 * replaces its contents.
	 */
	private DramaAdapter actorAdapter;
	private void handlerHotActorViews(MainPageModel model, NewViewHolder holder) {
		// The first model's actors fill it; later binds keep whatever it holds, including pages
		// loaded by refreshActors.
		if (actorAdapter == null) {
			actorAdapter = new DramaAdapter(mContext, R.layout.dramas_item);
			holder.hot_actors.setAdapter(actorAdapter);
			actorAdapter.addItem(model.getHot_actors());
		}

		holder.hot_actors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DramaModel action = (DramaModel) parent.getItemAtPosition(position);
				// A tapped actor row is forwarded to the fragment with 0 as the second argument.
				fragment.onHotDramasItemClick(action,0);
			}
		});
		holder.change_actor_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an analytics event named click_change before asking for the next page.
				MobclickAgent.onEvent(mContext, "click_change");
				refreshActors();
			}
		});
	}

	/**
	 * Page number for the next recommendRolePlays request; it starts at 2, so the first tap asks
	 * for page 2, and it goes back to 1 after a short page.
	 */
	int currentIndex = 2;
	// Loads the next page of 4 actors; a short page wraps around to page 1 and tops up the list.
	private void refreshActors(){
		ActionApi.recommendRolePlays(currentIndex, 4, new AsynHttpHandler() {
			@Override
			public void onCallBackArray(JSONArray jsArray) {
				// The home rows were reset while this request was on its way.
				if (actorAdapter == null) {
					return;
				}
				// Short page (0 to 3 items): show it, wrap to page 1 and fetch again to top up,
				// unless it was page 1 itself. For example, 3 items go in, then one item from page
				// 1 fills slot 4 and currentIndex becomes 2.
				if (jsArray.length() < 4) {
					// firstPage ends the top-up recursion: after a wrap currentIndex is 1, so a
					// short page 1 shows what it has and makes no further request.
					boolean firstPage = currentIndex == 1;
					currentIndex = 1;
					List<DramaModel> list = parseData(jsArray);
					actorAdapter.clear();
					// Added without a redraw; the redraw comes with the top-up response, or from
					// the branch below when no top-up is made.
					actorAdapter.addItemNoRefresh(list);
					if (!firstPage) {
						refreshActors();
					} else {
						actorAdapter.notifyDataSetChanged();
					}
				} else {
					List<DramaModel> list = parseData(jsArray);
					// A full page replaces a list that already holds 4. A shorter list, left by an
					// earlier short page, keeps its items and is filled up to 4 from the front of
					// this page; with a count of 1, list items 0, 1 and 2 are added.
					if (actorAdapter.getCount() == 4) {
						actorAdapter.clear();
						actorAdapter.addItem(list);
					} else {
						int count = actorAdapter.getCount();
						for (int i = 0; i < 4 - count; i++) {
							DramaModel model = list.get(i);
							actorAdapter.addItemNoReresh(model);
						}
						actorAdapter.notifyDataSetChanged();
					}
					// Only a full page moves the page number on, so a top-up from page 1 leaves it
					// at 2.
					currentIndex++;
				}
			}

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(int errorCode) {

			}
		});
	}

	/**
	 * Builds one DramaModel per array element; an element that throws JSONException is still added
	 * after the stack trace is printed, so the list length always equals the array length.
	 */
	private List<DramaModel> parseData(JSONArray jsArray){
		List<DramaModel> list = new ArrayList<>();
		for (int i = 0; i < jsArray.length();i++){
			DramaModel dramaModel = new DramaModel();
			try {
				dramaModel.initWithJsonObject(jsArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(dramaModel);
		}
		return list;
	}

	/**
	 * Binds the ten fixed slots cate1 to cate10 to the category's dramas in order, and slots past
	 * the list size are hidden with GONE; with 3 dramas, slots 4 to 10 vanish. Each shown slot
	 * opens DramasDetailsActivity with that drama's id.
	 */
	private void handlerHotRecommendViews(final MainPageModel model,NewViewHolder holder){
		LinearLayout[] linearLayout = new LinearLayout[]{holder.cate1,holder.cate2,holder.cate3,holder.cate4,holder.cate5,
				holder.cate6,holder.cate7,holder.cate8,holder.cate9,holder.cate10};
		int size = model.getDramaCataGoryModel().getCatagory_dramas().size();
		for (int i = 0; i <linearLayout.length; i++) {
			if (i < size) {
				final ActionChooseModel actionChooseModel = model.getDramaCataGoryModel().getCatagory_dramas().get(i);
				linearLayout[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,DramasDetailsActivity.class);
						intent.putExtra("actionId",actionChooseModel.getId());
                        mContext.startActivity(intent);
					}
				});
				ImageView imageView = (ImageView) linearLayout[i].findViewById(R.id.hori_dramas_icon);
				TextView textView = (TextView) linearLayout[i].findViewById(R.id.hori_dramas_title);
				final String url = model.getDramaCataGoryModel().getCatagory_dramas().get(i).getBg_icon_small();
				String name = model.getDramaCataGoryModel().getCatagory_dramas().get(i).getName();
				textView.setText(name);
				// Uses the ImageCacher bitmap when present; otherwise ImageLoader fetches the url,
				// and the finished bitmap is stored under the same url for later binds.
				Bitmap bitmap = ImageCacher.getInstance().get(url);
				if (bitmap == null) {
					ImageLoader.getInstance().displayImage(url,imageView,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							ImageCacher.getInstance().put(url,bitmap);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
				}else{
					// Stops any load still pending on this recycled image view, so it cannot
					// overwrite the cached bitmap set next.
					ImageLoader.getInstance().cancelDisplayTask(imageView);
					imageView.setImageBitmap(bitmap);
				}
				linearLayout[i].setVisibility(View.VISIBLE);

			}else{
				linearLayout[i].setVisibility(View.GONE);
			}
		}
		holder.cata_name.setText(model.getDramaCataGoryModel().getName());
		fragment.handlerPullConfict(holder.hor_scroll);
		holder.more_datas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, DramaLibraryActivity.class);
				intent.putExtra("only_library", true);
				intent.putExtra("category_name", model.getDramaCataGoryModel().getName());
				intent.putExtra("category_id", model.getDramaCataGoryModel().getCatagoryid());
				mContext.startActivity(intent);
			}
		});
		ImageLoader.getInstance().displayImage(model.getDramaCataGoryModel().getIcon(), holder.icon, ImageLoaderUtils.getOption());
	}

	/**
	 * Inflated with a null parent; any type not listed gets item_received_none.
	 */
	private View createViewByModel(MainPageModel model) {
		View view = null;
		switch (model.getType()) {
			case BANNER:
				view = mInflater.inflate(R.layout.item_mainpage_banners, null);
				break;
			case HOT_DRAMAS:
				view = mInflater.inflate(R.layout.item_mainpage_hot_dramas, null);
				break;
			case HOT_ACTORS:
				view = mInflater.inflate(R.layout.item_mainpage_hot_actors, null);
				break;
			case RECOMMEND_CATAGORY:
				view = mInflater.inflate(R.layout.item_mainpage_recommend_catagory, null);
				break;
			default:
				view = mInflater.inflate(R.layout.item_received_none, null);
		}
		return view;
	}

	/**
	 * Must cover every code getItemViewType returns for real rows, which are 0 to 3.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = SHOW_TYPE_NONE;
		MainPageModel model = getItem(position);
		if (model != null) {
			if (model.getType() == MainPageModel.Type.BANNER) {
				viewType = SHOW_TYPE_BANNER;
			} else if (model.getType() == MainPageModel.Type.HOT_DRAMAS) {
				viewType = SHOW_TYPE_HOT_DRAMAS;
			} else if (model.getType() == MainPageModel.Type.HOT_ACTORS) {
				viewType = SHOW_TYPE_HOT_ACTOR;
			} else if (model.getType() == MainPageModel.Type.RECOMMEND_CATAGORY) {
				viewType = SHOW_TYPE_RECOMMEND_CATAGODY;
			}
		}
		return viewType;
	}

	/**
	 * Drops both inner adapters so the next bind of each row builds a new one from its model.
	 */
	public void resetAllAadapters(){
		horiDramaAdapter = null;
		actorAdapter = null;
	}

	/**
	 * Child views of one inflated row; only the fields for that row's type are set.
	 */
	public class NewViewHolder {
		public MovieLayout hot_dramas;
		public LinearLayout more_datas;
		public HorizontalScrollView hor_scroll;
		public ListView hot_actors;
		public Button change_actor_list;
		public ImageView banner_image;
		public TextView banner_text;
		public MovieLayout recommend_catagory;
		public ImageView icon;

		public LinearLayout cate1;
		public LinearLayout cate2;
		public LinearLayout cate3;
		public LinearLayout cate4;
		public LinearLayout cate5;
		public LinearLayout cate6;
		public LinearLayout cate7;
		public LinearLayout cate8;
		public LinearLayout cate9;
		public LinearLayout cate10;

		public TextView cata_name;
	}
	
}
