/*
 * Renders every adapter row of a ListView, not only the visible ones, into one tall bitmap. The
 * image is saved as a JPEG in PathUtil's action-image folder, reported through the
 * AsynHttpHandler, and handed to the media scanner. Each row comes from getView with no
 * convertView, is measured to the screen width, and is stacked with divider-height gaps over the
 * background color. The instance keeps hasSaved and path, so later calls on the same object reuse
 * the first saved file instead of drawing again.
 */
package com.talrivan.action.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.models.ActionDetailModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScreenListViewShotUtil {
    /**
     * Read once at class load. It is used only to make sure the storage root exists; the image
     * itself goes into PathUtil's folder.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * After the first saved picture, later calls skip drawing, only report the stored path, and
     * return null.
     */
    public boolean hasSaved=false;
    /**
     * Set before the write is attempted. Because hasSaved turns true only after a successful
     * write, the reuse branch only reports a path that was written.
     */
    private String path;

    public Bitmap createBitmap(Context mContext, ListView listView, ActionDetailModel actionDetailModel, AsynHttpHandler handler) {

        Bitmap bitmap = null;
        /** 以下是截取当前view的信息**/
        //使用指定ListView创建截屏图
        if(hasSaved){
            handler.onCallBack(path);
        }else {
            int rootHeight = 0;
            int viewWidth = ActionCache.getInstance().getScreenWidth();

            ListAdapter mAdapter = listView.getAdapter();
            int listViewItemNum = mAdapter.getCount();                                 //Listview的项目个数
            List<View> childViewItemList = new ArrayList<View>(listViewItemNum);       //Listview的child view的列表
            /*
             * 1、根据传入的listview，获取到其所有的子view，并将其宽度高度计算出来
             * 2、将子view和根据其计算出来的宽度高度保存在childViewItemList列表中备用
             */
            for (int i = 0; i < listViewItemNum; ++i) {
                View itemView = mAdapter.getView(i, null, listView);
                // The width is forced to exactly the screen width and the height is unspecified,
                // so each row takes its natural height.
                itemView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                //该方法调用后，View.getMeasureWidth()以及getMeasureHeight()就可以获得view的宽高信息
                childViewItemList.add(itemView);
                // Example: rows of 100, 120 and 80 px with a 2 px divider sum to 306 here. The
                // subtraction below gives 304, which is 300 plus two gaps. With zero rows the
                // height ends at or below 0, which Bitmap.createBitmap refuses, so at least one
                // row is required.
                rootHeight += itemView.getMeasuredHeight() + listView.getDividerHeight();//listview分割线高度
            }
            rootHeight -= listView.getDividerHeight(); //item件的间隔会多算

            bitmap = Bitmap.createBitmap(viewWidth, rootHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The background fill shows through the gaps left for dividers.
            canvas.drawColor(mContext.getResources().getColor(R.color.color_background));

            int dividerHeight = listView.getDividerHeight();
            int space = (int) mContext.getResources().getDimension(R.dimen.space_m);
            int top = 0, bottom;
            Rect mSrcRect;
            // Left and right stay fixed at the full width. Only top and bottom move for each row.
            Rect mDestRect = new Rect(0, 0, viewWidth, rootHeight);              //绘画所需要的矩形块

            for (int i = 0; i < childViewItemList.size(); ++i) {
                View view = childViewItemList.get(i);
                int childHeight = view.getMeasuredHeight();
                Bitmap childBitmap = null;

                // Middle rows are laid out to width × measured height before drawing. The first
                // and last rows are drawn with whatever bounds they already have.
                if (i != (childViewItemList.size() - 1) && i != 0) {
                    childBitmap = viewToBitmap(view, viewWidth, childHeight);
                } else {
                    childBitmap = viewToBitmap(view, viewWidth, childHeight, false);
                }

                bottom = top + childHeight;
                mDestRect.top = top;
                mDestRect.bottom = bottom;

                if (childBitmap != null) {
                    mSrcRect = new Rect(0, 0, childBitmap.getWidth(), childBitmap.getHeight());
                    canvas.drawBitmap(childBitmap, mSrcRect, mDestRect, null);
                    // top advances only after a row is drawn. A row that failed with
                    // OutOfMemoryError shows a toast, and the next row is drawn in its place,
                    // leaving the blank at the bottom.
                    top += childHeight + dividerHeight;
                } else {
                    Toast.makeText(mContext, R.string.non_exception, Toast.LENGTH_SHORT).show();
                }
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            /**
             * 图片保存到本地
             */

            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            // The file name is actionName_roleName_ followed by the year and two-digit month, day,
            // hour, minute and second, then .jpg. Calendar.MONTH counts from 0, hence the + 1.
            String name = (actionDetailModel.getActionName()+"_"+actionDetailModel.getMeRolename()+"_"+year + parseInt(month) +
                    parseInt(day) + parseInt(hour) + parseInt(minute) + parseInt(second)).concat(".jpg");
            // If the folder getter returns "", the file name alone is used as the path.
            String pathfile = PathUtil.getFolderPathOfActionImage() + name;
            path=pathfile;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pathfile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On open failure, fos stays null, so the write block is skipped and hasSaved
                // stays false. The next call therefore draws again.
                handler.onFailure(-1);
            }

            try {
                if (null != fos) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG,70, fos);//70为压缩质量

                    //然后 Flush（flush 方法）与 Close（close 方法）
                    fos.flush();
                    fos.close();

                    handler.onCallBack(pathfile);
                    // Set only after the file is flushed, closed and reported, so only a complete
                    // save enables reuse.
                    hasSaved=true;
                }
            } catch (IOException e) {
                handler.onFailure(-1);
                try {
                    // fos cannot be null here, because the block that throws runs only when fos is
                    // non-null.
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            //让相册实时更新
            if (checkSdCard()) //如果SD卡存在
            {
                // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so
                // galleries list it. It is sent whenever storage is mounted, whether or not the
                // write succeeded.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + pathfile)));
            }
        }

        // Returns the freshly drawn bitmap, or null on the reuse branch.
        return bitmap;

    }


    /**
     * 将int类型格式化为String
     */
    private String parseInt(int data) {
        // Pads single digits to two characters: 7 becomes "07" and 12 stays "12".
        String result = "";
        if (data < 10) {
            result = "0" + data;
        } else {
            result = data + "";
        }
        return result;
    }

    private Bitmap viewToBitmap(View view, int width, int height) {
        // Delegates with needLayout true, so the view is positioned at (0, 0, width, height)
        // before drawing.
        return viewToBitmap(view, width, height, true);
    }

    /**
     * 将控件转换为bitmap
     */
    private Bitmap viewToBitmap(View view, int width, int height, boolean needLayout) {
        Bitmap bm = null;
        if (needLayout)
            view.layout(0, 0, width, height);
        try {
            // The catch turns an out-of-memory failure into a null result, which the caller
            // answers with a toast.
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            view.draw(canvas);
        } catch (OutOfMemoryError em) {
            //内存不足时返回null
            bm = null;
        }
        return bm;
    }

    // 检查SD卡是否存在
    public static boolean checkSdCard() {
        String flag = "0";
        // Reports true only when the external storage state is MEDIA_MOUNTED, the same test as
        // PathUtil.isExitsSdcard.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            flag = "1";
        } else {
            flag = "0";
        }
        return flag.equals("1");
    }
}
