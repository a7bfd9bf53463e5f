/*
 * Image picker for a release. It shows SelectPicGridViewAdapter's grid, where tapping cell 0 opens
 * the camera and tapping any other cell opens CropActivity on that file. A camera photo is written
 * to a file under Constant.IMAGE_SAVE and then sent to the same crop step. When cropping returns
 * RESULT_OK, the crop result intent is passed back to this activity's caller and the picker
 * closes. During scrolling the visible range is recorded, and when scrolling stops, thumbnails for
 * that range are set from the cache or loaded.
 */
package com.cn.vallator.ui.release;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.thumbnail.FeLurCache;
import com.cn.vallator.thumbnail.ThreadPoolManger;
import com.cn.vallator.utils.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择图片页面
 */
public class SelectPictureActivity extends ReleaseBaseActivity {
    /**
     * Request code for the crop step, used both for a picked file and for a camera photo.
     */
    public static final int REQ_CODE_PHOTO_CROP = 102;
    private GridView mGridView;
    private SelectPicGridViewAdapter mAdapter;
    private String mType;    //跳转那个页面
    /**
     * Extra key under which CropActivity receives the image Uri.
     */
    public static final String IMAGE_URI = "iamge_uri";
    public static final int REQ_CODE_CAMERA = 203;
    /**
     * Kept in a field because the camera writes to the EXTRA_OUTPUT file. The photo is then read
     * through this Uri and not through the returned intent.
     */
    private Uri mCameraImageUri;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_picture_main_view);
        mType = getIntent().getStringExtra("type");
        setToolTitle("选择图片");
        setMenuLeft("取消");
        // Null hides the right and center buttons, so only the cancel button stays.
        setMenuRight(null);
        setMenuCenter(null);
        mGridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new SelectPicGridViewAdapter(this, mGridView, new SelectPicOnClickListener());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Skipped while the first visible cell is position 0, because getItem(0) would
                    // read list index -1. When scrolling stops at the top, those cells rely on
                    // getView loading positions 1 to 14.
                    if (mFirstVisibleItem > 0) {
                        // For example, a first visible position of 6 with 12 visible cells covers
                        // positions 6 to 17.
                        for (int i = mFirstVisibleItem; i < mFirstVisibleItem
                                + mVisibleItemCount; i++) {
                            String path = mAdapter.getItem(i);
                            Drawable drawable = FeLurCache
                                    .getCache(SelectPictureActivity.this).get(path);
                            if (drawable != null) {
                                mAdapter.getImageView(i).setImageDrawable(drawable);

                            } else {
                                ThreadPoolManger.getInstance()
                                        .createThreadForGetThumbnail(
                                                SelectPictureActivity.this,
                                                mAdapter.getItem(i),
                                                mAdapter.getImageView(i));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll only records the range. Loading waits for the idle state, so a fast
                // fling starts no thumbnail work.
                mFirstVisibleItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
            }

        });
    }

    class SelectPicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the Integer position set in getView, and unboxing it gives the grid
            // position.
            int position = (int) view.getTag();
            if (position == 0) {
                startCameraActivity();
            } else {
                // getItem maps grid position to list index position - 1.
                Uri uri = Uri.fromFile(new File(mAdapter.getItem(position)));
                startPhotoCrop(uri, null, REQ_CODE_PHOTO_CROP);
            }
        }
    }

    private void startCameraActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current local time to the second plus ".jpg".
        String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss")
                .format(new Date())
                + ".jpg";
        File imageFile = new File(Constant.IMAGE_SAVE, fileName);
        mCameraImageUri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
        startActivityForResult(intent, REQ_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the picker stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CAMERA) {
                // For a camera result, the returned intent is ignored and the stored Uri is used.
                readLocalImage(this.mCameraImageUri);
            } else if (requestCode == REQ_CODE_PHOTO_CROP) {
                // The crop activity's result intent is handed unchanged to this screen's caller.
                setResult(RESULT_OK, data);
                finish();
            }

        }
    }

    private void readLocalImage(Uri imageUri) {
        if (imageUri != null) {
            startPhotoCrop(imageUri, null, REQ_CODE_PHOTO_CROP);
        }
    }

    /**
     * 进入剪切页面
     * @param pictureUri
     * @param srcPath
     * @param reqCode
     */
    private void startPhotoCrop(Uri pictureUri, String srcPath, int reqCode) {
        // Only the Uri and, when present, the type reach CropActivity.
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra(IMAGE_URI, pictureUri);
        if (!TextUtils.isEmpty(mType)) {
            intent.putExtra("type", mType);
        }
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onClickMenuLeft() {

        // Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClickMenuRight() {

    }

    @Override
    public void onClickMenuCenter() {

    }
}
