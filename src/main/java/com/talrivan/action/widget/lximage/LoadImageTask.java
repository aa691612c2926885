/*
 * Loads a thumbnail for a local image file off the UI thread and shows it in an ImageView only if
 * the view is still tagged with that file's path. onPreExecute sets a loading drawable;
 * doInBackground reads a thumbnail from disk or creates one; onPostExecute checks the tag. Disk
 * thumbnails are named by the MD5 of path plus modification time, so a changed file gets a new
 * thumbnail. The memory cache key is the MD5 of path plus "thum".
 */
package com.talrivan.action.widget.lximage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.utils.MD5;
import com.talrivan.action.utils.PathUtil;
import com.talrivan.action.widget.lximage.photoview.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * execute must get five params in this order: path String, ImageView, Activity, Integer height,
 * Long modify time. A different order makes the casts in doInBackground throw ClassCastException.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	
        private ImageView iv=null;
        String localFullSizePath=null;
        Activity activity;
        private int imageHeight;
        
		//修改时间
		private Long modifyTime;

        public LoadImageTask() {
                super();
        }

        /**
         * Passing the view here lets onPreExecute show the placeholder; with the no-arg
         * constructor iv stays null until doInBackground, so no placeholder appears.
         */
        public LoadImageTask(ImageView iv) {
                super();
                this.iv = iv;
        }
        

        @Override
        protected Bitmap doInBackground(Object... params) {
        	 Bitmap image =null;
        	 localFullSizePath = (String) params[0];
        	 iv = (ImageView) params[1];
        	 activity = (Activity) params[2];
        	 imageHeight=(Integer)params[3];
        	 modifyTime = (Long)params[4];
        	 
             File file = new File(localFullSizePath);
             // A missing file returns null, and onPostExecute then does nothing, so the
             // placeholder stays.
             if (file.exists()) {
				File fThum = new File(PathUtil.getFolderPathOfThumb(),MD5.getMD5(localFullSizePath+modifyTime));
				
				if(fThum.exists()){
					 image = PhotoManager.compressionThumToBitmap(fThum.getAbsolutePath());
					 // The memory key leaves out the modify time, so a newer thumbnail for the
					 // same path replaces the older one in the cache.
					 SDcardImageCache.getInstance().put(MD5.getMD5(localFullSizePath+"thum"), image);
				}else{
					// Decodes scaled to imageHeight in both bounds, then stores a decoded image as a
					// JPEG thumbnail at quality 90.
					image=ImageUtils.decodeScaleImage(localFullSizePath,imageHeight,imageHeight);
					SDcardImageCache.getInstance().put(MD5.getMD5(localFullSizePath+"thum"), image);
					
					//创建并写入
					FileOutputStream out = null;
					 try {
						 if(image!=null){
							 out = new FileOutputStream(fThum);
							 image.compress(Bitmap.CompressFormat.JPEG, 90, out);
							 out.flush();
							 out.close();
						 }
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
         }
             return image;
    }
        @Override
        protected void onPostExecute(Bitmap image) {
        if(image!=null){
            String tag= (String) iv.getTag();
            // The view may have been reused for another path by the time loading ends, so the
            // bitmap is set only if the String tag still equals this path.
            if(tag.equals(localFullSizePath)){
            	iv.setImageBitmap(image);
            }
          }
        }

        @Override
        protected void onPreExecute() {
	        super.onPreExecute();
	        if(iv!=null){
	        	iv.setImageResource(R.drawable.icon_lets_loading);
	        }
    }
}
