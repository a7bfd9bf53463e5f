/*
 * Lets the user edit a picture taken from a file path in the launching intent. FilterTask decodes
 * that file again on a background thread, applies the chosen filter and swaps the result into
 * mBitmap and the preview. Outside avatar mode, each tap on the preview asks for text and adds a
 * draggable tag view, and tagInfoList keeps that tag's position relative to the image. The right
 * menu first writes mBitmap to a JPEG at cropPath. In avatar mode ("get_user_photo") that path is
 * returned to the caller. Otherwise the screen moves to an info panel, and save() uploads the
 * release JSON, the tag JSON and that file.
 */
package com.cn.vallator.ui.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.R;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.entity.Tag;
import com.cn.vallator.entity.WantReleaseNetwork;
import com.cn.vallator.entity.WantValue;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.ToastUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.utils.WantMapUtils;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 从相册中选取的图片编辑界面
 */
public class PreImageViewActivity extends ReleaseBaseActivity implements TagView.TagViewListener {
	
	/**
	 * Only onActivityResult checks this code; an OK result with it rebuilds the info view with
	 * false.
	 */
	public static final int REQUEST_CODE=210;
	/**
	 * Tag text size before it is multiplied by Constant.scale in getTagViewWidth.
	 */
	private static final int TEXTSIZE=12;
	/**
	 * Holds the decoded picture at first, then each filter result. It is the bitmap written to
	 * cropPath, and its width and height are sent with the release.
	 */
	private Bitmap mBitmap;
	/**
	 * Touch point in preview coordinates from the last ACTION_DOWN; editTagInfo reads it only
	 * after the input dialog returns.
	 */
	private float mPointX;
	private float mPointY;
	/**
	 * Current drag point in raw screen coordinates with getStatusBarHeight subtracted from Y. Each
	 * ACTION_DOWN on any tag resets these shared fields.
	 */
	private float xInScreen;
	private float yInScreen;
	private float xLastInScreen;
	private float yLastInScreen;
	/**
	 * Touch offset inside the tag view at ACTION_DOWN; it turns the touch Y into the view's top
	 * edge when a drag is clamped.
	 */
	private float xInView;
	private float yInView;
	/**
	 * Drag start point, compared at ACTION_UP to tell a tap from a drag.
	 */
	private float xStartInScreen;
	private float yStartInScreen;
	/**
	 * Set on every MOVE and cleared on UP; long clicks are ignored while it is true.
	 */
	private boolean isMove;
	private boolean isFirst;
	/**
	 * Starts at 180dp and is replaced by the first filter result with the displayed image height.
	 * It is the vertical drag bound and the divisor for pic_y.
	 */
	private int imgHeight;
	private int imgWidth;

	private RelativeLayout mImageRootLayout;
	/**
	 * Both lists grow together in addTagInfo and shrink together on delete. tagViews' size gates
	 * the next step, and tagInfoList is what save() serializes.
	 */
	private List<TagView> tagViews = new ArrayList<TagView>();
	private List<TagInfo> tagInfoList = new ArrayList<TagInfo>();

	private RecyclerView mRecyclerView;// 滤镜控件
	private SimpleDraweeView imgPre;// 预览图片
	private int mCurrentFilter;// 当前滤镜位置
	private String imgPath;// 图片本地路径
	private String cropPath;//截剪后的图片本地路径
	private RelativeLayout addViewParent;// 填写address的父容器
	private RelativeLayout imageEditParent;// 编辑标签父容器
	private TextView tvAddTip;// 提示
	private AddReleaseInfoView addReleaseInfo;// 填写address view
	private FilterTask mFilterTask;// 滤镜效果线程
	private int imgLayoutWidth;// 滤镜父容器
	private int imgLayoutHeight;
	private String mType;//type判断是否是头像图片
	/**
	 * Lets saveBitmapToCache do its one quality-100 rewrite.
	 */
	private boolean isFirstSave=true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_imageview);
		// mType must be read before initView, which uses it to hide the tip and pick the menu
		// labels.
		mType=getIntent().getStringExtra("type");
		// The release location is taken from the current location when the screen opens; save()
		// reads only the release* fields.
		WantMap.releaseLng=WantMap.geoLng;
		WantMap.releaseLat=WantMap.geoLat;
		Display display = getWindowManager().getDefaultDisplay();
		// Display size is stored globally. Its width is the horizontal drag bound and the divisor
		// for pic_x.
		Constant.displayWidth = display.getWidth();
		Constant.displayHeight=display.getHeight();
		// imgPath must be set before initView, because initView starts the FilterTask whose
		// background step decodes this path.
		imgPath=getIntent().getStringExtra("crop_image_uri");
		initView();
		// onPostExecute is posted to the main thread, so it runs after onCreate returns and the
		// first result replaces this 180dp value.
		imgHeight=WantLocalDisplay.dp2px(180);
		// The first FilterTask result is a different object, so this bitmap is recycled when the
		// result replaces it.
		mBitmap=BitmapFactory.decodeFile(imgPath);
		initAddressView(true);
	}
	
	private void initAddressView(boolean isEditContent) {
		// A new AddReleaseInfoView is created on every call: true at start, false when moving to
		// the info panel or after a REQUEST_CODE result.
		addReleaseInfo = new AddReleaseInfoView(this, isEditContent);
	}

	private void initView() {
		mImageRootLayout = (RelativeLayout) findViewById(R.id.at_image_layout);
		addViewParent = (RelativeLayout) findViewById(R.id.add_img_address);
		imageEditParent = (RelativeLayout) findViewById(R.id.add_img_edit);
		tvAddTip = (TextView) findViewById(R.id.add_tag_tip);
		if("get_user_photo".equals(mType)){
			tvAddTip.setVisibility(View.GONE);
		}
		mRecyclerView = (RecyclerView) findViewById(R.id.filter_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Horizontal filter strip; each item's click goes to FilterOnClickListener, which reads
		// the filter position from the view tag.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		FilterRecyclerViewAdapter adapter = new FilterRecyclerViewAdapter(this, new FilterOnClickListener());
		mRecyclerView.setAdapter(adapter);
		imgPre=(SimpleDraweeView) findViewById(R.id.img_preview);
		isFirst=true;
		mFilterTask=new FilterTask(this);
		mCurrentFilter=0;
		// Filter 0 runs at start; its result also sizes the image layout through isFirst.
		mFilterTask.execute(0);
		setToolTitle("编辑图片");
		setMenuLeft("上一步");
		setMenuRight("下一步");
		if ("get_user_photo".equals(mType)) {//判断是否是头像图片
			setMenuCenter("退出");
			setMenuRight("确定");
		} else {
			setMenuCenter("退出发布");
			setMenuRight("下一步");
		}
		imgPre.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unhandled, so no tag can be added in avatar
				// mode or while the info panel shows.
				if("get_user_photo".equals(mType)){//如果是头像图片返回
					return false;
				}
				if(addViewParent.getVisibility()==View.VISIBLE){//临近父容器消失，contentview消失
					return false;
				}
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            // Only the point is stored here; the tag is built in editTagInfo when the
			            // dialog's input callback fires.
			            mPointX = event.getX();
			            mPointY = event.getY();
			            showInputDialog();
			            break;
			    }
				return true;
			}
		});
	}
	
	/**
	 * 设置tagview内容
	 * @param content
	 */
	private void editTagInfo(String content) {
		TagInfo tagInfo = new TagInfo();
		// Every tag gets the fixed bid 2.
		tagInfo.bid = 2L;
		tagInfo.bname = content;//标签内容
		tagInfo.direct=getDirection(tagInfo.bname);//标签在坐标屏幕左右两端
		// Relative 0..1 position. With displayWidth 1080 and imgHeight 810, a tap at (540, 405)
		// gives pic_x 0.5 and pic_y 0.5.
		tagInfo.pic_x = mPointX / Constant.displayWidth;//x相对位置
		tagInfo.pic_y = mPointY / imgHeight;//y相对位置
		tagInfo.type=getRandomType();//官方随机生成、自定义
		tagInfo.pointX = mPointX;//标签指向点x位置
		tagInfo.pointY = mPointY;//标签指向点y位置

		switch (tagInfo.direct) {
		case Left:
			// A Left tag's top-left corner sits 15*scale left of and above the tapped point.
			tagInfo.leftMargin = (int) (mPointX - 15 * Constant.scale);
			tagInfo.topMargin = (int) (mPointY - 15 * Constant.scale);
			tagInfo.rightMargin = 0;
			tagInfo.bottomMargin = 0;
			break;
		case Right:
			tagInfo.topMargin = (int) (mPointY - 15 * Constant.scale);
			// A Right tag is anchored by its right margin. With width 1080, scale 3 and x 900,
			// rightMargin is 1080-900-45 = 135, so the right edge is at 945. leftMargin is then
			// 945 minus the measured tag width.
			tagInfo.rightMargin = Constant.displayWidth - (int) mPointX - (int) (15 * Constant.scale);
			tagInfo.bottomMargin = 0;
			tagInfo.leftMargin = Constant.displayWidth - tagInfo.rightMargin - (int) getTagViewWidth(tagInfo.bname);
			break;
		default:
			break;
		}
		addTagInfo(tagInfo);
	}

	/**
	 * 标签显示在点击位置左右两端
	 * @param content
	 * @return
	 */
	private TagInfo.Direction getDirection(String content) {
		// With displayWidth 1080 the threshold is 540+200 = 740 px, so only taps right of x 740
		// give a Right tag.
		if (mPointX > Constant.displayWidth / 2+200) {
			return TagInfo.Direction.Right;
		}
		return TagInfo.Direction.Left;
	}
	
	/**
	 * 官方、自定义标签类型随机生成
	 * @return
	 */
	private TagInfo.Type getRandomType() {
		Random random = new Random();
		// Picks a value in [0, Type.size()). Only 2 gives CustomPoint, and every other value gives
		// OfficalPoint.
		int ran=random.nextInt(TagInfo.Type.size());
		if (2==ran) {
			return TagInfo.Type.CustomPoint;

		}
		return TagInfo.Type.OfficalPoint;
	}

	/**
	 *  标签显示到image layout
	 * @param tagInfo
	 */
	private void addTagInfo(final TagInfo tagInfo) {
		TagView tagView=null;
		// The view class follows the direction: TagViewLeft for Left, TagViewRight for Right.
		switch (tagInfo.direct) {
		case Left:
			tagView=new TagViewLeft(this,null);
			break;
		case Right:
			tagView=new TagViewRight(this,null);
			break;
		}
		tagView.setData(tagInfo);
		tagView.setTagViewListener(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins come from TagInfo; updateTagViewPosition later rewrites both the TagInfo margins
		// and these params.
		layoutParams.setMargins(tagInfo.leftMargin, tagInfo.topMargin, tagInfo.rightMargin, tagInfo.bottomMargin);
		mImageRootLayout.addView(tagView, layoutParams);
		
		tagView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the info panel is visible, tags do not react to touches.
				if(addViewParent.getVisibility()==View.VISIBLE){//临近父容器消失，contentview消失
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xInView = event.getX();
					yInView = event.getY();
					xLastInScreen = event.getRawX();
					// Every screen Y here has the same offset subtracted, so the differences used
					// for dragging are unchanged by it.
					yLastInScreen = event.getRawY() - getStatusBarHeight();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					xStartInScreen = event.getRawX();
					yStartInScreen = event.getRawY() - getStatusBarHeight();
					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					// yInScreen-yInView is the view's top edge; the top is kept at 0 or below and
					// the bottom within imgHeight. Example: yInView 20, view height 60, imgHeight
					// 810 keep yInScreen within [20, 770].
					if(yInScreen-yInView<0){
						yInScreen=yInView;
					}else if (yInScreen+v.getHeight()-yInView>imgHeight) {
						yInScreen=imgHeight-v.getHeight()+yInView;
					}
					updateTagViewPosition(v,tagInfo);
					isMove = true;
					// The last point moves on each MOVE, so updateTagViewPosition receives only
					// the step since the last event.
					xLastInScreen = xInScreen;
					yLastInScreen = yInScreen;
					break;
				case MotionEvent.ACTION_UP:
					isMove = false;
					// The relative position is recomputed from where the view actually ended up,
					// undoing the 15*scale offset from editTagInfo and also subtracting 10dp from
					// Y.
					switch (tagInfo.direct) {
					case Left:
						tagInfo.pic_x=(v.getLeft()+15*Constant.scale)/Constant.displayWidth;
						tagInfo.pic_y=(v.getTop()+15*Constant.scale-WantLocalDisplay.dp2px(10))/imgHeight;
						break;
					case Right:
						tagInfo.pic_x=(v.getRight()-15*Constant.scale)/Constant.displayWidth;
						tagInfo.pic_y=(v.getTop()+15*Constant.scale-WantLocalDisplay.dp2px(10))/imgHeight;
						break;
					}
					// A move under 5 px on both axes counts as a tap and returns false for this
					// UP; a larger move returns true.
					if (Math.abs(xStartInScreen-xInScreen)<5&&Math.abs(yStartInScreen-yInScreen)<5) {
						return false;
					} 
					break;
				}
				return true;
			}
		});

		tagInfoList.add(tagInfo);
		tagViews.add(tagView);
	}

	/**
	 * 获得状态栏高度
	 * @return
	 */
	private int getStatusBarHeight() {
		// A fixed 66dp height, not one measured from the window.
		return WantLocalDisplay.dp2px(66);
	}

	/**
	 * 拖动标签时更新位置
	 * @param tagInfo
	 */
	private void updateTagViewPosition(View view, TagInfo tagInfo) {
		// The step since the previous event; it is zero right after DOWN, because DOWN sets the
		// last point equal to the current one.
		float xMove = xInScreen - xLastInScreen;
		float yMove = yInScreen - yLastInScreen;
		int viewWidth = (int) getTagViewWidth(tagInfo.bname);
		switch (tagInfo.direct) {
		case Left:
			// A Left tag follows the finger directly; leftMargin is clamped to [0, displayWidth -
			// tag width].
			tagInfo.leftMargin = (int) (tagInfo.leftMargin + xMove);
			tagInfo.topMargin = (int) (tagInfo.topMargin + yMove);
			if (tagInfo.leftMargin < 0) {
				tagInfo.leftMargin = 0;
			} else if ((tagInfo.leftMargin + viewWidth) > (Constant.displayWidth)) {
				tagInfo.leftMargin = Constant.displayWidth - viewWidth;
			}
			break;
		case Right:
			tagInfo.topMargin = (int) (tagInfo.topMargin + yMove);
			// A Right tag moves through rightMargin, so a drag of +10 px lowers it by 10.
			// leftMargin is then rebuilt from the width so both margins agree.
			tagInfo.rightMargin = (int) (tagInfo.rightMargin - xMove);
			if (tagInfo.rightMargin < 0) {
				tagInfo.rightMargin = 0;
			}else if ((tagInfo.rightMargin + viewWidth) > (Constant.displayWidth)) {
				tagInfo.rightMargin = Constant.displayWidth - viewWidth;
			}
			tagInfo.leftMargin = Constant.displayWidth - tagInfo.rightMargin - (int) getTagViewWidth(tagInfo.bname);
			break;
		}
		
		// The top margin is clamped to [0, imgHeight - view height] in both directions.
		if (tagInfo.topMargin < 0) {
			tagInfo.topMargin = 0;
		} else if ((tagInfo.topMargin +view.getHeight()) > (imgHeight)) {
			tagInfo.topMargin = imgHeight -view.getHeight();
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(tagInfo.leftMargin, tagInfo.topMargin, tagInfo.rightMargin, tagInfo.bottomMargin);
		view.setLayoutParams(layoutParams);
	}

	private float getTagViewWidth(String content) {
		// Measured text width plus 46*scale of fixed extra. With scale 3 and 100 px of text, the
		// result is 238.
		float viewWidth=WantUtils.getTextWidth(content, TEXTSIZE*Constant.scale);
		return viewWidth+46*Constant.scale;
	}

	@Override
	public void onTagViewClicked(final TagView view, final TagInfo info) {
		new MaterialDialog.Builder(this).title("删除标签").content("是否删除标签")
				.positiveText("确认").negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// On confirm, the tag leaves the layout and both lists, so it is neither
						// counted nor uploaded.
						mImageRootLayout.removeView(view);
						tagViews.remove(view);
						tagInfoList.remove(info);
					}
				}).show();
	}

	@Override
	public void onTagViewLongClicked(final TagView view, final TagInfo info) {
		// Long clicks during a drag are ignored.
		if (!isMove) {
			new MaterialDialog.Builder(this).title("修改标签内容").content("把你最想说的话分享给大家")
					.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS).inputMaxLength(20).positiveText("确定")
					.negativeText("取消")
					.input("输入内容", info.bname, false, new MaterialDialog.InputCallback() {
						@Override
						public void onInput(MaterialDialog dialog, CharSequence input) {
							view.setTagViewContent(String.valueOf(input));
							// After a tag has been released the drag step is zero, so this call
							// only reapplies clamping and the layout params.
							updateTagViewPosition(view, info);
						}
					}).show();
		}
	}
	
	/**
	 * 编辑标签Dialog
	 */
	private void showInputDialog() {
		// Input is capped at 20 characters, and the false argument disallows empty input, so
		// editTagInfo never gets an empty tag.
		new MaterialDialog.Builder(PreImageViewActivity.this).title("添加标签内容").content("把你最想说的话分享给大家")
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS).inputMaxLength(20).positiveText("确定")
				.negativeText("取消")
				.input("输入内容", "", false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						editTagInfo(String.valueOf(input));
					}
				}).show();
	}
	
	@Override
	public void onClickMenuLeft() {
		// From the info panel, Back returns to the editing panel; from the editing panel it
		// cancels and closes.
		if (addViewParent.getVisibility()==View.VISIBLE) {
			addViewParent.setVisibility(View.GONE);
			imageEditParent.setVisibility(View.VISIBLE);
			setMenuRight("下一步");
			addReleaseInfo.clearFocus();
			setToolTitle("编辑图片");
		}else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void onClickMenuRight() {
		// The right button has two stages: on the info panel it uploads, and on the editing panel
		// it writes the photo first.
		if (addViewParent.getVisibility()==View.VISIBLE) {
				saveReleaseInfo();
		} else {
			// This runs even when the tag check below stops the flow. In avatar mode its thread
			// returns the path and finishes.
			saveReleasePhoto();
			if(!"get_user_photo".equals(mType)){//不是用户头像图片
				if (tagViews.size()<=0) {//必须添加一个标签
					ToastUtils.showShortToast(PreImageViewActivity.this, "必须添加一个标签");
					return;
				}
				// Reached only outside avatar mode with at least one tag; the panels swap and the
				// photo is written again.
				initAddressView(false);
				addReleaseInfo.getFocus();
				setMenuRight("保存");
				setToolTitle("发布图片");
				addViewParent.setVisibility(View.VISIBLE);
				imageEditParent.setVisibility(View.GONE);
				saveReleasePhoto();
			}
		}
	}
	
	/**
	 *     保存发布的图片
	 */
	private void saveReleasePhoto() {
		// The directory is made on the calling thread before the writing thread starts.
		File saveDir=new File(Constant.BITMAP_SAVE);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		new Thread(){
			public void run() {
				if("get_user_photo".equals(mType)){//判断是否是用户图片
					// Avatars are compressed at quality 50, other photos at 80.
					saveBitmapToCache(mBitmap, 50);
				}else {
					saveBitmapToCache(mBitmap, 80);
				}
				if("get_user_photo".equals(mType)){
					// The result intent carries cropPath only after saveBitmapToCache has returned
					// on this thread.
					Intent intent=new Intent();
					intent.putExtra("path", cropPath);
					setResult(RESULT_OK, intent);
					finish();
				}
			};
		}.start();
	}
	
	/**
	 *      保存图片到缓存
	 * @param bitmap
	 * @param quality
	 */
	private synchronized void saveBitmapToCache(Bitmap bitmap,int quality){
		// The file name has one-second resolution, and cropPath always points at the latest write;
		// the upload and the avatar result both read this field. Saves run one at a time, so two
		// save threads never write the same file or cropPath together.
		cropPath=Constant.BITMAP_SAVE+new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		try {
			File file=new File(cropPath);
			file.createNewFile();
			OutputStream outStream=new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			long fileLength=file.length();
			// A first result under 30 * 1024 = 30720 bytes is written again at quality 100.
			// isFirstSave is never set back to true, so this happens at most once per activity
			// instance.
			if(fileLength< (30 * 1024) && isFirstSave){
				// 文件过小时以最高质量重新保存一次
				isFirstSave=false;
				saveBitmapToCache(mBitmap, 100);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClickMenuCenter() {
		// Leaves the whole release flow through the application object.
		mApplication.exitRelease();
	}
	
	/**
	 * 保存address页面发布信息 
	 */
	private void saveReleaseInfo() {
		if (addViewParent.getVisibility()==View.VISIBLE) {
			// Uploading requires a logged-in user; otherwise the login dialog opens and nothing is
			// sent.
			if(mApplication.mine==null){
				LoginDialog.showLoginDialog(this);
			}else {
				try {
					save();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 	   发布图片
	 * 
	 * @return
	 * @throws JSONException 
	 */
	private boolean save() throws JSONException {
		// Returns true once the upload thread has started, or false when addReleaseInfo.save()
		// rejects the input.
		boolean save=false;
		boolean isSave=addReleaseInfo.save();
		final List<WantValue> values=new ArrayList<WantValue>();
		if(isSave){
			WantReleaseNetwork  mRelease = addReleaseInfo.getRelease();
			mRelease.setCityCode(WantMap.releaseCityCode);
			mRelease.setCreateTime(Timestamp.valueOf(DateUtils.getDateString()));//获得完整日期时间
			mRelease.setCommentCount((int) (Math.random()*1000));//测试评论次数
			mRelease.setPraiseCount((int) (Math.random()*1000));//测试赞次数
			mRelease.setLat(WantMap.releaseLat);
			mRelease.setLng(WantMap.releaseLng);
			mRelease.setDistrictCode(WantMap.releaseDistrict);
			mRelease.setGeohashCode(WantMapUtils.encode(WantMap.releaseLat, WantMap.releaseLng));
			// The image URL is the local file last written to cropPath.
			mRelease.setReleaseImgurl("file://" + cropPath);
			mRelease.setReleaseNickName(mApplication.nickName);
			mRelease.setBitmapWidth(mBitmap.getWidth());
			mRelease.setBitmapHeight(mBitmap.getHeight());
			mRelease.setReleaseUserId(mApplication.mine.getUserId());
			mRelease.setReleaseUserPhoto(mApplication.photoUrl);
			// X, Y and Z are cos·cos, cos·sin and sin of the stored lat and lng (degrees, turned
			// into radians), which gives a point on a unit sphere.
			mRelease.setX(Math.cos(Math.toRadians(WantMap.releaseLat))*Math.cos(Math.toRadians(WantMap.releaseLng)));
			mRelease.setY(Math.cos(Math.toRadians(WantMap.releaseLat))*Math.sin(Math.toRadians(WantMap.releaseLng)));
			mRelease.setZ(Math.sin(Math.toRadians(WantMap.releaseLat)));
			JSONArray jsonArray=new JSONArray();
			StringBuffer sb=new StringBuffer();
			for (TagInfo tagInfo : tagInfoList) {
				// Tag texts are joined by "<-->" and the trailing 4 characters are cut off: tags
				// "a" and "b" give "a<-->b<-->", then "a<-->b".
				sb.append(tagInfo.bname+"<-->");
				Tag tag=new Tag();
				tag.setReleaseImageId(mRelease.getReleseId());
				tag.setContent(tagInfo.bname);
				tag.setPointX(tagInfo.pic_x);
				tag.setPointY(tagInfo.pic_y);
				// The direction is sent as getTagType's code: Left is 0, Right is 1.
				tag.setDirect(getTagType(tagInfo.direct));
				jsonArray.put(tag.getJson());
			}
			int len=sb.length();
			mRelease.setTagText(sb.delete(len-4, len).toString());
			// Two form fields go with the file: the release JSON and the JSON array of tags.
			values.add(new WantValue("release", mRelease.getJson().toString()));
			values.add(new WantValue("tags", jsonArray.toString()));
			showProgressDialog("正在上传文件，请稍后。。。");
			mProgressDialog.setCanceledOnTouchOutside(false);
			new Thread() {
				public void run() {
					try {
						final String result = WantHttpBase.uploadFiles(
								"http://203.0.113.1/Want/bewant/release", values,
								new File(cropPath));
						PreImageViewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the exact reply "保存成功" closes the screen with RESULT_OK;
								// any other reply just hides the progress dialog.
								if ("保存成功".equals(result)) {
									setResult(RESULT_OK);
									finish();
								}
								hideProgressDialog();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						PreImageViewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								ToastUtils.showShortToast(PreImageViewActivity.this, "上传失败");
							}
						});
					}
				};
			}.start();
			save = true;
		}
		return save;
	}
	
	public int getTagType(TagInfo.Direction direct) {
		// Left maps to 0; every other direction maps to 1.
		if (direct==TagInfo.Direction.Left) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Decodes the picture again for the filter task. mBitmap is left alone: it is still shown, and
	 * the main thread recycles it when the filtered bitmap replaces it.
	 */
	private Bitmap loadPhoto(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// The bitmap is made mutable if needed so PhotoProcessing can work on it; a null decode
		// result is returned as null.
		if (null != bitmap && !bitmap.isMutable()) {
			bitmap = PhotoProcessing.makeBitmapMutable(bitmap);
		}
		return bitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last filter result, or the first decode if no filter has finished.
		if(null!=mBitmap){
			mBitmap.recycle();
		}
	}
	
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {  
		// 获取这个图片的宽和高  
		float width = bgimage.getWidth();  
		float height = bgimage.getHeight();  
		// 创建操作图片用的matrix对象  
		Matrix matrix = new Matrix();  
		// 计算宽高缩放率  
		float scaleWidth = ((float) newWidth) / width;  
		// Width and height are scaled separately, so the aspect ratio can change: 1000x500 to
		// 500x500 gives factors 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;  
		// 缩放图片动作  
		matrix.postScale(scaleWidth, scaleHeight);  
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,  
		         (int) height, matrix, true);  
		return bitmap;  
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			initAddressView(false);
		}
	}
	
	private static class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * A weak reference, so a running task does not keep the activity alive; every step checks
		 * it for null.
		 */
		WeakReference<PreImageViewActivity> mActivityRef;

		public FilterTask(PreImageViewActivity activity) {
			mActivityRef = new WeakReference<PreImageViewActivity>(activity);
		}

		public void reattachActivity(PreImageViewActivity activity) {
			mActivityRef = new WeakReference<PreImageViewActivity>(activity);
			// After a new activity is attached, the progress dialog is shown again if the task is
			// still running.
			if (getStatus().equals(AsyncTask.Status.RUNNING)) {
				activity.showProgressDialog("正在处理");
			}
		}

		private PreImageViewActivity getActivity() {
			return (null == mActivityRef) ? null : mActivityRef.get();
		}

		protected void onPreExecute() {
			PreImageViewActivity activity = getActivity();
			if (null != activity) {
				activity.showProgressDialog("正在处理");
			}
		};

		protected Bitmap doInBackground(Integer... params) {
			PreImageViewActivity activity = getActivity();
			Bitmap bm = null;
			if (null != activity) {
				// Each run decodes afresh from imgPath, so filters never stack on an earlier
				// result.
				Bitmap photo = activity.loadPhoto(activity.imgPath);

				int position = params[0];
				bm = PhotoProcessing.filterPhoto(photo, position);
			}
			return bm;
		};
		
		@Override
		protected void onPostExecute(Bitmap result) {
			PreImageViewActivity activity = getActivity();
			if (null != activity) {
				// The old bitmap is recycled only when it is a different object from the new one.
				if (null != activity.mBitmap && activity.mBitmap != result) {
					activity.mBitmap.recycle();
				}
				activity.mBitmap=result;
				if(activity.isFirst){
					LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
							Constant.displayWidth, Constant.displayWidth*result.getHeight()/result.getWidth()+WantLocalDisplay.dp2px(20));
					// Only the first result sets the height. With display width 1080 and a
					// 4000x3000 image, imgHeight is 810 and the layout is 810 px plus 20dp.
					activity.imgHeight=Constant.displayWidth*result.getHeight()/result.getWidth();
					activity.mImageRootLayout.setLayoutParams(rp);
					activity. isFirst=false;
				}
				activity.imgPre.setImageBitmap(result);
				activity.hideProgressDialog();
			}
		}
	}
	
	class FilterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			// A new task is made for each click, because an AsyncTask runs only once. Clicks are
			// ignored while the progress dialog shows.
			if (!mProgressDialog.isShowing()) {
				mFilterTask = new FilterTask(PreImageViewActivity.this);
				mCurrentFilter = position;
				mFilterTask.execute(position);
			}
		}
	}
}
