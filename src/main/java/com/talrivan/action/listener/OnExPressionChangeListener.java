/*
 * Keeps the dot indicator and type tabs under an expression ViewPager in step with the selected
 * page. Each page in list is an EmojiModels whose type picks both the tab to highlight and the set
 * of dots. The dots are rebuilt on every selection, pageSize[type] - 1 of them from
 * ActionInitManger, with one marked focused. linearLayouts and views run in parallel, one entry
 * per type, with views[0] an ImageView and the rest TextViews.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.models.EmojiModels;

import java.util.List;

public class OnExPressionChangeListener implements ViewPager.OnPageChangeListener {
    private View[] views;
    private Context context;
    /**
     * Replaced by initPoints on every page selection, so any reference kept to an older array goes
     * stale.
     */
    protected ImageView[] pointImages;// 小圆点图片集合
    private LinearLayout[] linearLayouts;
    private List list;
    private LinearLayout expression_point;


    public OnExPressionChangeListener(Context context,List list,LinearLayout[] linearLayouts,View[] views,LinearLayout expression_point){
           this.context = context;
           this.list = list;
           this.linearLayouts = linearLayouts;
           this.views = views;
           this.expression_point = expression_point;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every entry of the raw list must be an EmojiModels or this cast throws.
        EmojiModels models = (EmojiModels) list.get(position);
        int choseType = models.getType();

        initPoints(ActionInitManger.getInstance().pageSize[choseType]-1,expression_point);

        // pointNum - choseType equals the sum of (pageSize[i] - 1) over earlier types, so the
        // focused dot is the page's index within its own type. With pageSize {4, 3} and position 4
        // of type 1, pointNum is 4 and dot 4 - 4 + 1 = 1, the second of two, is focused.
        int pointNum = 0;
        for(int i = 0;i<choseType;i++){
          pointNum+=ActionInitManger.getInstance().pageSize[i];
        }
        for (int j = 0; j < pointImages.length; j++) {
            if (j == (position-pointNum+choseType)) {
				pointImages[j].setBackgroundResource(R.drawable.page_indicator_focused);
			} else if (j != (position-pointNum+choseType)) {
				pointImages[j].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
        }

        for(int j = 0; j < linearLayouts.length;j++){
                // The chosen type's tab gets the themed icon or text color and xml_background;
                // every other tab is dimmed and gets bg_tab_line.
                if(j == choseType){
                    if(j == 0) {
                        ((ImageView) views[j]).setImageResource(R.drawable.icon_expression);
                    } else {
                        ( (TextView) views[j]).setTextColor(context.getResources().getColor(R.color.font_color_theme));
                    }
                     linearLayouts[j].setBackgroundResource(R.drawable.xml_background);

                 } else {
                     linearLayouts[j].setBackgroundResource(R.drawable.bg_tab_line);
                     if(j == 0) {
                         ((ImageView) views[j]).setImageResource(R.drawable.icon_expression_disabled);
                     } else {
                         ( (TextView) views[j]).setTextColor(context.getResources().getColor(R.color.font_color_gray_dark));
                     }
                 }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    private void initPoints(int size,ViewGroup pointViews) {
        pointImages = new ImageView[size];
        // Clears the previous dots before adding new ones so they never pile up; the first dot
        // starts focused until onPageSelected moves the focus.
        pointViews.removeAllViews();
        for (int i=0;i<size;i++){
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(20,0,0,0);
            linearParams.height = (int)context.getResources().getDimension(R.dimen.space_xs);
            linearParams.width = (int)context.getResources().getDimension(R.dimen.space_xs);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(5,5));
            pointImages[i] = imageView;
            if (i == 0) {
                pointImages[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                pointImages[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            // The dots take their size from the space_xs dimension and a 20-pixel left margin
            // through the params passed here.
            pointViews.addView(pointImages[i], linearParams);
        }
    }
}
