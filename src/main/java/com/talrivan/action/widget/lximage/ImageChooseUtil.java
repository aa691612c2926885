/*
 * Keeps one shared set of image lists for the picker screens. The MediaStore scan fills a flat
 * list of JPEG and PNG files, ordered oldest to newest by modification date. It also builds one
 * folder entry per parent directory, plus a leading combined entry. setMyPhotos copies a chosen
 * list into the displayed list, re-marks entries that are already in the checked list, and sorts
 * it newest first. The add, delete and refresh methods keep each model's checked flag in step with
 * the checked list. Both lists are created lazily by their getters and dropped by clear.
 */
package com.talrivan.action.widget.lximage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ImageChooseUtil {

    /**
     * Created on the first getInstance call. The second null check inside the class lock stops two
     * threads that both saw null from each building an instance.
     */
    private static ImageChooseUtil instance = null;
    /**
     * Displayed photos. The field stays null until getMyPhotos creates it, and setMyPhotos does
     * nothing while it is null.
     */
    private ArrayList<LXImageModel> listImagel;
    /**
     * Selected photos, created by getCheckedPhotos. isCheckedMax reads this field directly, so the
     * getter must have run first.
     */
    private ArrayList<LXImageModel> checkedPhotos;

    public static ImageChooseUtil getInstance() {
        if (instance == null) {
            synchronized (ImageChooseUtil.class) {
                if (instance == null) {
                    instance = new ImageChooseUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Directories that already have a folder entry in the current scan. The set is replaced at
     * scan start and set to null at the end.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    public List<LXImgeModel> mImageFloders = new ArrayList<LXImgeModel>();
    public List<LXImageModel> images = new ArrayList<LXImageModel>();

    /**
     * Accepts non-empty files whose lower-cased name ends in .png, .jpg or .jpeg. For example,
     * "Photo.JPG" passes, while a zero-byte "a.png" is rejected.
     */
    private FileFilter filefiter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String tmp = pathname.getName().toLowerCase();
            return (tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg")) && pathname.length() != 0;
        }
    };

    /**
     * Lists only the direct children of the folder that pass the filter, in listFiles order. A
     * null listing, which happens when the path is not a readable directory, gives an empty list.
     */
    public List<LXImageModel> getImages(String folderPath) {
        List<LXImageModel> folder_images = new ArrayList<LXImageModel>();
        File parentFile = new File(folderPath);

        File[] imgfile = parentFile.listFiles(filefiter);
        if (imgfile == null) {
            return folder_images;
        }
        LXImageModel model = null;
        for (int i = 0; i < imgfile.length; i++) {
            model = new LXImageModel();
            model.setPath(imgfile[i].getAbsolutePath());
            model.setLastModify(imgfile[i].lastModified());
            folder_images.add(model);
        }
        return folder_images;
    }

    /**
     * All three result fields are replaced up front, so entries from an earlier scan never carry
     * over.
     */
    public List<LXImageModel> getImages(Context context) {

        mDirPaths = new HashSet<String>();
        mImageFloders = new ArrayList<LXImgeModel>();
        images = new ArrayList<LXImageModel>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        // The selection matches either MIME type. Rows come back in ascending DATE_MODIFIED order,
        // so the last image added is the most recently modified.
        Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // A row without a path is skipped.
            if (path == null) {
                continue;
            }
            // A length of 0 covers both empty and missing files, matching the rule in the file
            // filter.
            if (new File(path).length() == 0) {
                continue;
            }
            LXImageModel model = new LXImageModel();
            model.setPath(path);
            model.setLastModify(new File(path).lastModified());
            images.add(model);
            File parentFile = new File(path).getParentFile();
            if (parentFile == null) {
                continue;
            }

            String dirPath = parentFile.getAbsolutePath();
            if (dirPath == null) {
                break;
            }

            // Only the first image seen in a directory creates its folder entry. Later images from
            // the same directory only go into the flat list.
            if (mDirPaths.contains(dirPath)) {
                continue;
            } else {
                mDirPaths.add(dirPath);
            }
            // The folder count comes from listing the directory through the filter, not from
            // MediaStore rows, so it can differ from the number of that folder's images in the
            // flat list.
            File[] imgfile = parentFile.listFiles(filefiter);
            if (imgfile == null || imgfile.length == 0) {
                continue;
            }
            int picSize = imgfile.length;
            LXImgeModel imgeModel = new LXImgeModel();
            imgeModel.setName(parentFile.getName());
            imgeModel.setPath(dirPath);
            imgeModel.setCount(picSize);
            // The cover image is the last file in listFiles order.
            imgeModel.setLatestPath(imgfile[picSize - 1].getAbsolutePath());
            mImageFloders.add(imgeModel);
        }
        mCursor.close();
        mDirPaths = null;
        // The combined entry is inserted at index 0 and marked checked, so the folder list opens
        // on it. Its cover is the last image in ascending date order, and it gets no path or
        // count.
        if (images.size() > 0) {
            LXImgeModel imgeModel = new LXImgeModel();
            imgeModel.setName("所有图片");
            imgeModel.setLatestPath(images.get(images.size() - 1).getPath());
            imgeModel.setChecked(true);
            mImageFloders.add(0, imgeModel);
        }
        return images;

    }

    public ArrayList<LXImageModel> getMyPhotos() {
        if (listImagel == null) {
            listImagel = new ArrayList<LXImageModel>();
        }
        return listImagel;
    }

    /**
     * Refills the existing list object in place, so any adapter holding that object sees the new
     * contents.
     */
    public void setMyPhotos(ArrayList<LXImageModel> list) {

        if (listImagel != null) {
            listImagel.clear();
            listImagel.addAll(list);
            if (getCheckedPhotos().size() > 0) {
                for (LXImageModel model : getCheckedPhotos()) {
                    for (LXImageModel m : listImagel) {
                        // Matching uses LXImageModel.equals. Only the first equal entry is marked
                        // for each checked photo.
                        if (m.equals(model)) {
                            m.setChecked(true);
                            break;
                        }
                    }
                }
            }
            sortMyPhotos();
        }
    }

    /**
     * Expects both lists to exist already. Afterwards, the next getter call starts a fresh empty
     * list.
     */
    public void clear() {
        listImagel.clear();
        listImagel = null;
        checkedPhotos.clear();
        checkedPhotos = null;
    }

    /**
     * Clears every displayed flag, then sets it again only where an equal model is in the checked
     * list. This costs displayed times checked comparisons.
     */
    public void refreshList() {

        for (LXImageModel m1 : getMyPhotos()) {
            m1.setChecked(false);
            for (LXImageModel m2 : getCheckedPhotos()) {
                if (m1.equals(m2)) {
                    m1.setChecked(true);
                    break;
                }
            }
        }

    }

    private void sortMyPhotos() {

        if (listImagel.size() > 1) {
            // Sets a process-wide system property before sorting. An exception thrown by the sort
            // is printed rather than passed to setMyPhotos.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(listImagel, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds the model without any duplicate or limit check. Callers check isCheckedMax first.
     */
    public void addCheckedPhotos(LXImageModel model) {
        model.setChecked(true);
        getCheckedPhotos().add(model);
    }

    public void delCheckedPhotos(LXImageModel model) {
        model.setChecked(false);
        for(LXImageModel m : getCheckedPhotos()){
            if(m.equals(model)){
                // Removing ends the loop at once, because going on with the for-each after a
                // removal would throw ConcurrentModificationException.
                getCheckedPhotos().remove(m);
                break;
            }
        }
    }

    public ArrayList<LXImageModel> getCheckedPhotos() {
        if (checkedPhotos == null) {
            checkedPhotos = new ArrayList<LXImageModel>();
        }
        return checkedPhotos;
    }

    /**
     * Returns true once the count reaches the limit. For example, with a limit of 3 and 3 checked
     * it returns true, and with 2 checked it returns false.
     */
    public boolean isCheckedMax(int photos_max) {
        return checkedPhotos.size() >= photos_max;
    }

    public class FileComparator implements Comparator<LXImageModel> {

        @Override
        public int compare(LXImageModel lhs, LXImageModel rhs) {
            // Newest first: the older timestamp sorts later. Equal timestamps give 0.
            return Long.compare(rhs.getLastModify(), lhs.getLastModify());
        }
    }
}
