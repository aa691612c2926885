/*
 * The image picker screen: a photo grid with a camera tile, a folder list that slides over it, and
 * preview and confirm actions. onCreate reads the title and the selection limit, builds the views
 * and starts a background MediaStore scan. Handler message 0 then loads the results into
 * ImageChooseUtil and refreshes the grid. Picking a folder either rescans, for the combined entry,
 * or lists that folder directly. Check taps go through the adapter callback and respect the limit.
 * Confirming returns the checked list in the "photosList" extra, and onDestroy clears the shared
 * lists and the thumbnail cache.
 */
package com.talrivan.action.widget.lximage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.interfaces.CallBackHandler;
import com.talrivan.action.utils.ActionRequestCode;

import java.util.ArrayList;
import java.util.List;

public class LXImageSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout choose_folder;
    private ListView dialog_show_list;
    private GridView lx_images_grid;
    private TextView choose_folder_text;
    private TextView text_preview;
    private LXImageFolderAdapter folderAdapter;
    private LXImageAdapter adapter;
    /**
     * Set each time the folder list opens. Item clicks on that list read it, which can only happen
     * after it has been shown.
     */
    private List<LXImgeModel> lxImgeModels;
    /**
     * The same list object the adapter holds. setMyPhotos refills it in place, so the adapter
     * needs no new list.
     */
    private ArrayList<LXImageModel> myPhotos;

    private boolean isShowImageFolder = false;
    private String titleText = "";
    private int maxPhotoSize = 0;
    /**
     * Index of the folder whose images are shown, where 0 is the combined entry.
     */
    private int currentChosse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        initTitlebar(R.string.all_image);
        titleText = getIntent().getStringExtra("title");
        // With no "max_size" extra, only one photo can be checked.
        maxPhotoSize = getIntent().getIntExtra("max_size", 1);
        initRightTitle(titleText, this);
        initViews();
        // Started after initViews, so the adapter exists when the handler message arrives.
        getRecentImages();

    }

    /**
     * Scans only when external storage is mounted. The MediaStore query runs on a worker thread,
     * and message 0 then hands the images to the grid's list and refreshes the grid on the main
     * thread. Index 0 of the folder list is "all images".
     */
    private void getRecentImages() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            currentChosse = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 0;
                    // Runs the full MediaStore scan off the main thread, with the activity passed
                    // as the Context for its content resolver.
                    message.obj = ImageChooseUtil.getInstance().getImages(LXImageSelectActivity.this);
                    mHandler.sendMessage(message);
                }
            }).start();
        }
    }

    private void initViews() {
        text_preview = (TextView) findViewById(R.id.text_preview);
        text_preview.setOnClickListener(this);
        lx_images_grid = (GridView) findViewById(R.id.lx_images_grid);
        choose_folder = (LinearLayout) findViewById(R.id.choose_folder);
        dialog_show_list = (ListView) findViewById(R.id.image_list);
        choose_folder_text = (TextView) findViewById(R.id.choose_folder_text);
        dialog_show_list.setOnItemClickListener(this);
        choose_folder.setOnClickListener(this);
        lx_images_grid.setOnItemClickListener(this);


        // Must run before the adapter is built. It creates the shared list object the adapter
        // keeps, which later scans refill.
        myPhotos =  ImageChooseUtil.getInstance().getMyPhotos();
        adapter = new LXImageAdapter(this, myPhotos, new CallBackHandler() {
            @Override
            public void onCallBack(int code) {
                // The code is already the list index, not the grid position.
                LXImageModel model = myPhotos.get(code);
                if (model.isChecked()) {
                    ImageChooseUtil.getInstance().delCheckedPhotos(model);
                    refreshUI();
                } else {

                    // At the limit, a tap on an unchecked photo is ignored. For example, with a
                    // limit of 1 and one photo checked, nothing happens.
                    if (!ImageChooseUtil.getInstance().isCheckedMax(maxPhotoSize)) {
                        ImageChooseUtil.getInstance().addCheckedPhotos(model);
                        refreshUI();
                    }
                }
            }
        });
        lx_images_grid.setAdapter(adapter);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A fling sets the adapter flag so getView uses only cached thumbnails. Idle or touch
        // scrolling clears the flag and rebinds the grid, so cells skipped during the fling start
        // loading.
        lx_images_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {

                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setScrollState(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setScrollState(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setScrollState(true);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void refreshUI() {
        adapter.notifyDataSetChanged();
        updateSendCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_folder:
                // Each tap toggles the folder list open or closed.
                isShowImageFolder = isShowImageFolder ? false : true;
                showImageFolder(isShowImageFolder);
                break;
            case R.id.text_preview:  // 预览
                // Previews only the checked photos, starting at position 1.
                gotoPreviewActivity(ImageChooseUtil.getInstance().getCheckedPhotos(), 1, true);
                break;
            case R.id.title_right_text:
                // The confirm action does nothing while no photo is checked.
                if (ImageChooseUtil.getInstance().getCheckedPhotos().size() > 0) {
                    close(ImageChooseUtil.getInstance().getCheckedPhotos());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread and messages are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        // Refills the shared list and re-marks checked photos. The obj is null
                        // when a folder click sends the message, because that path has already
                        // refilled the list.
                        ImageChooseUtil.getInstance().setMyPhotos((ArrayList) msg.obj);
                        myPhotos = ImageChooseUtil.getInstance().getMyPhotos();
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    private void showImageFolder(boolean isShowImageFolder) {
        if (isShowImageFolder) {
            // Uses the folder entries from the last scan, and scrolls the list to the entry marked
            // as checked.
            lxImgeModels = ImageChooseUtil.getInstance().mImageFloders;
            folderAdapter = new LXImageFolderAdapter(this, lxImgeModels);
            dialog_show_list.setAdapter(folderAdapter);
            for (int i = 0; i < lxImgeModels.size(); i++) {
                LXImgeModel lxImgeModel = lxImgeModels.get(i);
                if (lxImgeModel.isChecked()) {
                    dialog_show_list.setSelection(i);
                    break;
                }
            }
            folderAdapter.notifyDataSetChanged();
            dialog_show_list.setVisibility(View.VISIBLE);
            dialog_show_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_enter));
        } else {
            dialog_show_list.setVisibility(View.GONE);
            dialog_show_list.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_exit));
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == dialog_show_list) {
            // Leaves exactly one folder entry marked.
            for (int j = 0; j < lxImgeModels.size(); j++) {
                LXImgeModel imgeModel = lxImgeModels.get(j);
                if (j == position) {
                    imgeModel.setChecked(true);
                } else {
                    imgeModel.setChecked(false);
                }
            }
            folderAdapter.notifyDataSetChanged();
            choose_folder_text.setText(lxImgeModels.get(position).getName());
            // The combined entry rescans only when another folder is current. getRecentImages
            // resets currentChosse to 0, but only when storage is mounted.
            if (position == 0) {
                if (currentChosse != 0) {
                    getRecentImages();
                }
            } else {
                if (currentChosse != position) {
                    currentChosse = position;
                    // Lists the folder on the main thread, then sends an empty message to reuse
                    // the handler's refresh.
                    ImageChooseUtil.getInstance().setMyPhotos((ArrayList) ImageChooseUtil.getInstance().getImages(lxImgeModels.get(position).getPath()));
                    myPhotos = ImageChooseUtil.getInstance().getMyPhotos();
                    Message message = Message.obtain();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }

            }
            // The folder list closes after any choice, including the current folder.
            isShowImageFolder = false;
            showImageFolder(isShowImageFolder);
        } else if (adapterView == lx_images_grid) {
            // Grid position 0 is the camera tile. Any other grid position is passed to the preview
            // unchanged, one more than the list index.
            if (position == 0) {
                selectPicFromCamera();
            } else {
                gotoPreviewActivity(ImageChooseUtil.getInstance().getMyPhotos(), position, true);
            }

        }

    }

    /**
     * 更新选择的图片数量
     */
    public void updateSendCount() {
        int count = ImageChooseUtil.getInstance().getCheckedPhotos().size();
        if (count == 0) {
            // With a title of "Send", a limit of 9 and 2 checked photos, the else branch shows
            // "Send(2/9)" and adds "(2)" to the preview label.
            rightText.setEnabled(false);
            text_preview.setClickable(false);
            text_preview.setTextColor(getResources().getColor(R.color.font_color_gray_light));
            text_preview.setText(R.string.preview);
            rightText.setText(titleText);

        } else {
            rightText.setEnabled(true);
            text_preview.setClickable(true);
            text_preview.setTextColor(getResources().getColor(R.color.font_color_theme));
            text_preview.setText(getString(R.string.preview) + "(" + count + ")");
            rightText.setText(titleText + "(" + count + "/" + maxPhotoSize + ")");
        }
    }


    @Override
    public void gotoPreviewActivity(ArrayList<LXImageModel> urls, int position, boolean showbottom) {
        Intent intent = new Intent(LXImageSelectActivity.this, LXPreViewImageActivity.class);
        // The preview gets the same title and limit, and its result comes back under
        // REQUEST_CODE_PREVIEW.
        intent.putExtra("urls", urls);
        intent.putExtra("position", position);
        intent.putExtra("showBottom", showbottom);
        intent.putExtra("title", titleText);
        intent.putExtra("max_size", maxPhotoSize);
        startActivityForResult(intent, ActionRequestCode.REQUEST_CODE_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ActionRequestCode.REQUEST_CODE_PREVIEW:
                    // An OK result from the preview closes this screen, passing the preview's
                    // photosList straight through.
                    close((ArrayList<LXImageModel>) data.getSerializableExtra("photosList"));
                    break;
                case ActionRequestCode.REQUEST_CODE_CAMERA:
                    resultFromCamera();
                    break;
                default:
                    break;
            }

        } else {
            switch (requestCode) {
                case ActionRequestCode.REQUEST_CODE_CAMERA:
                    // When the camera returns without OK, any file prepared for the shot is
                    // deleted.
                    if (cameraFile != null && cameraFile.exists()) {
                        cameraFile.delete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void close(ArrayList<LXImageModel> list) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("photosList", list));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds every check flag from the checked list before redrawing, so the grid and
        // counters match the shared selection whenever the screen comes back to the front.
        ImageChooseUtil.getInstance().refreshList();
        refreshUI();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared lists and the thumbnail cache, so the next picker screen starts with
        // no selection.
        ImageChooseUtil.getInstance().clear();
        SDcardImageCache.getInstance().clear();
        super.onDestroy();
    }
}
