/*
 * Shows one posted image with its poster, praises, comments and tags. Each resume posts a detail
 * request keyed by the release id from the intent, and the shared success callback fills the
 * views, adapters and tag overlays from the reply. The same callback switches on bizCode to apply
 * replies to comment sends ("1003"), comment deletions ("1005"), praise toggles ("9999") and
 * favorite add/remove ("1006"/"1008") to the local lists, counters and icons. The reply target
 * lives in mReplyId/mReplyName; taps on comment rows set it and a successful send clears it. On
 * finish the current release object is handed back as the result.
 */
package com.cn.vallator.ui.imgpre;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.entity.Comment;
import com.cn.vallator.entity.Favorite;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.entity.Praise;
import com.cn.vallator.entity.Tag;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.entity.remind.CommentviewId;
import com.cn.vallator.entity.remind.PraiseviewId;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.ui.main.remind.PraiseAdapter;
import com.cn.vallator.ui.map.ReleaseSingleMapActivity;
import com.cn.vallator.ui.release.TagInfo;
import com.cn.vallator.ui.release.TagView;
import com.cn.vallator.ui.release.TagViewLeft;
import com.cn.vallator.ui.release.TagViewRight;
import com.cn.vallator.ui.search.WantSearchActivity;
import com.cn.vallator.ui.user.UserDataActivity;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.ToastUtils;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.Postprocessor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.util.TextUtils;

/**
 * 详细信息页
 */
public class WantReleaseDetail extends WantBaseActivity implements NetworkRequstCallBack,
        TagView.TagViewListener {

    private ScrollView mScrollView;
    public static final String IMAGE_PATH = "imagepath";
    public static final String RELEASE_IMAGE_ID = "releaseimageid";
    /**
     * Tag views currently added to mImageRootLayout. The detail load removes these and clears the
     * list before adding new ones, so repeated resumes do not stack duplicate tags.
     */
    private List<TagView> tagViews = new ArrayList<>();
    private boolean isShowTag = true;
    private SimpleDraweeView mReleaseUserPhoto;
    private TextView mReleaseNickName;
    private TextView mReleaseCreateTime;
    private TextView mReleaseAddress;
    private TextView mReleaseTitle;
    private TextView mPraiseCount;
    private RecyclerView mPraiseRecyclerView;
    private ListView mCommentListView;
    private TextView mCommentCount;
    private ImageView mImagePraise;
    private SimpleDraweeView imgPre;
    private EditText mEditContent;
    private Uri uri;
    /**
     * Bitmap size taken from the release. A width of 0 means no size was given: setData then keeps
     * the previous imgHeight, and the postprocessor derives it from the decoded bitmap.
     */
    private int width;
    private int height;
    private RelativeLayout mImageRootLayout;
    /**
     * Displayed image height in pixels, scaled so the image spans the screen width. It is also the
     * vertical scale for the tags' fractional y positions.
     */
    private int imgHeight;
    /**
     * Tag text size before scaling; it is multiplied by Constant.scale when the tag width is
     * measured.
     */
    private static final int TEXTSIZE = 12;
    private ImageView mReleaseShare;
    private ImageView btnSendComment;
    /**
     * An empty value means the next comment is not a reply; sendComment checks it with
     * TextUtils.isEmpty.
     */
    private String mReplyId = "";
    private String mReplyName;
    /**
     * The last comment submitted. Its content is reused when the "1003" reply arrives, to build
     * the local row.
     */
    private Comment sendCm;

    public static final int REQUEST_CODE = 1001;
    /**
     * Filled from the detail reply's is_favorite and set to 1 or 0 by successful favorite replies.
     * The value 1 selects the favorited icon and the delete request.
     */
    private Integer isFavorite;
    private ReleaseCommentAdapter commentAdapter;
    private NewreleaseId release;
    private PraiseAdapter praiseAdapter;
    private List<PraiseviewId> listPraise;
    private List<CommentviewId> listComments;
    private String releaseImageId;
    public List<Tag> listTag;
    /**
     * Toggles between -1 and -2 in replyUser, so repeated taps on a reply row alternate the target
     * between its two participants.
     */
    private int type = -1;
    private ArrayList<Tag> mTagList;
    private RelativeLayout mSendParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the release id and binds the views. The content stays hidden behind a progress
        // dialog until the first detail reply arrives; the request itself is sent from onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_detail);
        mTagList = new ArrayList<>();
        releaseImageId = this.getIntent().getStringExtra(RELEASE_IMAGE_ID);
        initToolbar();
        initView();
        initListener();
        mScrollView.setVisibility(View.GONE);
        showProgressDialog("加载数据...");
        setListener();
        hideSoftInput();
        mEditContent.clearFocus();
    }

    @Override
    protected void onResume() {
        // Reloads the detail on every resume, so counts and comments are refreshed after returning
        // from the profile, map, search or picture screens.
        super.onResume();
        getReleaseDetailMessage();
    }


    private void initListener() {
        mReleaseAddress.setOnClickListener(this);
    }

    private void getReleaseDetailMessage() {
        try {
            // When nobody is signed in the user id is sent empty. The reply's favorite state and
            // praise list then belong to no user.
            String userId = "";
            if (mApplication.mine != null)
                userId = mApplication.mine.getUserId();

            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("bizCode", "1011");
                map.put("user_id", userId);
                map.put("release_id", releaseImageId);
                WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/detail", map, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = mEditContent.getText().toString().trim().length() - 1;
                int lines = len / 14;
                int height;
                if (lines == 0) {
                    height = WantLocalDisplay.dp2px(48);
                } else {
                    height = WantLocalDisplay.dp2px(48) + WantLocalDisplay.dp2px(14) * lines;
                }
                // New params replace the bar's old ones, so the bottom alignment has to be added
                // again on every change.
                RelativeLayout.LayoutParams sendBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                sendBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mSendParent.setLayoutParams(sendBarParams);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mReleaseShare.setOnClickListener(this);
        btnSendComment.setOnClickListener(this);
        mReleaseUserPhoto.setOnClickListener(this);
        mImagePraise.setOnClickListener(this);
        imgPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture screen with a one-item list that holds this release's image
                // URL.
                Intent intent = getNewIntent(GoodsPricuteActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(release.getReleaseImgurl());
                intent.putStringArrayListExtra("picture_list", list);
                startActivity(intent);
            }
        });
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommentviewId item = commentAdapter.getItem(position);
                // A signed-out tap only shows the login dialog and leaves the reply target
                // unchanged.
                if (mApplication.mine == null) {
                    LoginDialog.showLoginDialog(WantReleaseDetail.this);
                } else {
                    // Tapping your own comment is refused and clears the reply target. Any other
                    // row sets the reply target to its author.
                    if (mApplication.mine.getUserId().equals(item.getCommentUserId())) {
                        mEditContent.setHint("@说点什么吧...");
                        mReplyId = "";
                        mReplyName = "";
                        ToastUtils.showShortToast(WantReleaseDetail.this, "不能对自己回复");
                    } else {
                        mEditContent.setHint("@" + item.getNickName());
                        mReplyId = item.getCommentUserId();
                        mReplyName = item.getNickName();
                    }

                }
            }
        });

    }

    /**
     * 是否显示标签
     *
     * @param isShow
     */
    private void showTag(boolean isShow) {
        // Only the visibility changes; the views stay in the layout and in tagViews.
        for (View view : tagViews) {
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置图片和加载数据
     */
    private void setData() {
        // Binds a freshly loaded release. It sizes the image container, sets the images and texts,
        // sorts praises and comments newest first and builds their adapters, then marks the praise
        // button pressed if the signed-in user appears among the praisers.
        width = release.getBitmapWidth();
        height = release.getBitmapHeight();
        uri = Uri.parse(release.getReleaseImgurl());
        if (width != 0) {
            // Keeps the aspect ratio at full screen width using integer division. For example, a
            // 1080px screen and an 800×600 bitmap give 1080 × 600 / 800 = 810.
            imgHeight = Constant.displayWidth * height / width;
        }
        // The container is 20dp taller than the image and sits 47dp below the top of its parent.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(Constant.displayWidth,
                imgHeight + WantLocalDisplay.dp2px(20));
        rp.setMargins(0, WantLocalDisplay.dp2px(47), 0, 0);
        mImageRootLayout.setLayoutParams(rp);
        imgPre.setImageURI(uri);
        mReleaseUserPhoto.setImageURI(Uri.parse(release.getUserPhoto()));
        mReleaseNickName.setText(release.getNickName());
        mReleaseCreateTime.setText("发布于" + WantUtils.getCreateTime(this, release.getCreateTime().getTime()));
        if (TextUtils.isEmpty(release.getTitle())) {
            mReleaseTitle.setVisibility(View.GONE);
        } else {
            mReleaseTitle.setVisibility(View.VISIBLE);
            mReleaseTitle.setText(release.getTitle());
        }
        mReleaseAddress.setText(release.getAddressName());
        mPraiseCount.setText(release.getPraiseCount() + "");
        mCommentCount.setText(release.getCommentCount() + "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPraiseRecyclerView.setLayoutManager(linearLayoutManager);
        // The lists are sorted in place, so each adapter receives them already in newest-first
        // order.
        sortPraisesByTime(listPraise);
        praiseAdapter = new PraiseAdapter(this, listPraise);
        mPraiseRecyclerView.setAdapter(praiseAdapter);
        sortCommentsByTime(listComments);
        commentAdapter = new ReleaseCommentAdapter(this, mCommentListView, listComments, this);
        mCommentListView.setAdapter(commentAdapter);
        // The icon is reset to normal first, so a pressed icon left by an earlier load is cleared
        // when the user is no longer in the list.
        mImagePraise.setImageResource(R.mipmap.detail_release_praise_normal);
        if (mApplication.mine != null) {
            // Every praise is checked, and any entry whose user id matches the signed-in user sets
            // the pressed icon.
            for (PraiseviewId p : listPraise) {
                if (p.getPraiseUserId().equals(mApplication.mine.getUserId())) {
                    mImagePraise.setImageResource(R.mipmap.detail_release_praise_press);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.release_scrollview);
        mImageRootLayout = (RelativeLayout) findViewById(R.id.at_image_layout);
        imgPre = (SimpleDraweeView) findViewById(R.id.img_preview);
        mReleaseUserPhoto = (SimpleDraweeView) findViewById(R.id.release_user_photo);
        mReleaseNickName = (TextView) findViewById(R.id.release_nick_name);
        mReleaseCreateTime = (TextView) findViewById(R.id.release_create_time);
        mReleaseAddress = (TextView) this.findViewById(R.id.release_address);
        mReleaseTitle = (TextView) findViewById(R.id.release_title);
        mPraiseCount = (TextView) findViewById(R.id.release_praise_count);
        mCommentCount = (TextView) findViewById(R.id.release_comment_count);
        mImagePraise = (ImageView) findViewById(R.id.release_praise);
        btnSendComment = (ImageView) findViewById(R.id.comment_send);
        mEditContent = (EditText) findViewById(R.id.comment_context);
        mReleaseShare = (ImageView) findViewById(R.id.release_share);
        mPraiseRecyclerView = (RecyclerView) findViewById(R.id.release_praise_recyclerview);
        mCommentListView = (ListView) findViewById(R.id.release_comment_recyclerview);
        mSendParent = (RelativeLayout) findViewById(R.id.send_parent);
        // The send bar stays hidden until a reply reaches success, which makes it visible.
        mSendParent.setVisibility(View.GONE);
    }

    @Override
    public void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_detail_faviorite);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_favorite:
                        // The favorite menu item starts the Tencent share flow with isDefaultQzone
                        // true. Adding and removing favorites goes through the release_share
                        // view's click instead.
                        onClickShare(true);
                        break;
                    default:
                        break;
                }
                // Returns true for every item, so every menu click counts as handled.
                return true;
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("详情介绍");
    }

    /**
     * 添加收藏或取消收藏
     */
    private void addOrDeleteFavorite() {
        // Signed-out users get the login dialog and no request is sent.
        if (mApplication.mine == null) {
            LoginDialog.showLoginDialog(this);
        } else {
            try {
                HashMap<String, Object> map = new HashMap<>();
                // Any value other than 1 sends an add with a new id; 1 sends a delete by user id
                // and release id. The reply returns through success under the same bizCode.
                if (isFavorite != 1) {
                    /**添加收藏**/
                    map.put("bizCode", 1006);
                    Favorite favorite = new Favorite();
                    favorite.setCreateTime(DateUtils.getCurrentTimestamp());
                    // A random UUID with its dashes removed gives a 32-character hex id; comments
                    // and praises are given ids the same way.
                    favorite.setFavoriteId(UUID.randomUUID().toString().replace("-", ""));
                    favorite.setFavoriteUserId(mApplication.mine.getUserId());
                    favorite.setReleaseImageId(releaseImageId);
                    map.put("data", JSONObject.toJSONString(favorite));
                } else {
                    /**删除收藏**/
                    map.put("bizCode", 1008);
                    map.put("user_id", mApplication.mine.getUserId());
                    map.put("release_id", releaseImageId);
                }
                WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/favorite", map, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取图片的标签
     */
    private void getTagsFromHttp() {
        // The image id goes into the query string of a GET. Its reply goes to onResponse, not to
        // success.
        String url = "http://203.0.113.10/Want/bewant/gettags?imageId=" + releaseImageId;
        try {
            WantHttpBase.getStringFromServer(url, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加tag标签
     *
     * @param tagInfo
     */
    private void addTagInfo(TagInfo tagInfo) {
        // Only editTagInfo calls this, and its direction comes from getDirection, which returns
        // only Left or Right, so one of the two cases always sets tagView.
        TagView tagView = null;
        switch (tagInfo.direct) {
            case Left:
                tagView = new TagViewLeft(this, null);
                break;
            case Right:
                tagView = new TagViewRight(this, null);
                break;
            default:
                break;
        }

        tagView.setData(tagInfo);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins computed in editTagInfo place the tag inside mImageRootLayout over the
        // image.
        params.setMargins(tagInfo.leftMargin, tagInfo.topMargin, tagInfo.rightMargin, tagInfo.bottomMargin);
        mImageRootLayout.addView(tagView, params);
        // The tag is recorded so that a later detail load can remove it and showTag can change its
        // visibility.
        tagViews.add(tagView);
        tagView.setTagViewListener(this);
    }

    /**
     * 获取tageview的方向
     *
     * @param type
     * @return
     */
    private TagInfo.Direction getDirection(int type) {
        // 0 means a left-pointing tag; every other value, including unknown ones, gives Right.
        return type == 0 ? TagInfo.Direction.Left : TagInfo.Direction.Right;
    }

    /**
     * 编辑tag
     *
     * @param tag
     */
    private void editTagInfo(Tag tag) {
        // Tag points are stored as fractions of the image and scaled to pixels, then rounded
        // half-up to 5 decimals. For example, pointX 0.5 on a 1080px screen gives 540.0.
        double pointX = tag.getPointX() * Constant.displayWidth;
        double pointY = tag.getPointY() * imgHeight;
        pointX = new BigDecimal(pointX).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        pointY = new BigDecimal(pointY).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();

        TagInfo tagInfo = new TagInfo();
        tagInfo.bid = 2;
        tagInfo.bname = tag.getContent();
        tagInfo.direct = getDirection(tag.getDirect());
        // Each tag gets a random type on every load, so its look can change between resumes.
        tagInfo.type = getRandomType();

        switch (tagInfo.direct) {
            case Left:
                // Left tags are shifted up and left by 15 × scale px from the point. With scale 3
                // and x 540, leftMargin is 540 - 45 = 495.
                tagInfo.leftMargin = (int) (pointX - 15 * Constant.scale);
                tagInfo.topMargin = (int) (pointY - 15 * Constant.scale);
                tagInfo.rightMargin = 0;
                tagInfo.bottomMargin = 0;
                break;
            case Right:
                tagInfo.topMargin = (int) (pointY - 15 * Constant.scale);
                // Right tags are measured from the right edge, and leftMargin then leaves room for
                // the estimated tag width. With width 1080, x 540 and scale 3, rightMargin is 1080
                // - 540 - 45 = 495 and leftMargin is 1080 - 495 - tag width.
                tagInfo.rightMargin = Constant.displayWidth - (int) pointX - (int) (15 * Constant.scale);
                tagInfo.bottomMargin = 0;
                tagInfo.leftMargin = Constant.displayWidth - tagInfo.rightMargin - (int) getTagViewWidth(tagInfo.bname);
                break;
            default:
                break;
        }
        addTagInfo(tagInfo);
    }


    /**
     * 获取一个随机标签类型
     *
     * @return
     */
    private TagInfo.Type getRandomType() {
        Random random = new Random();
        // Draws an index below TagInfo.Type.size(). Index 2 maps to CustomPoint and every other
        // index maps to OfficalPoint.
        int ran = random.nextInt(TagInfo.Type.size());
        return 2 == ran ? TagInfo.Type.CustomPoint :
                TagInfo.Type.OfficalPoint;
    }

    /**
     * 获取tagview的宽度
     *
     * @param text
     * @return
     */
    private float getTagViewWidth(String text) {
        // Measures the text at 12 × scale px and adds 46 × scale px for the parts around the text.
        // With scale 3 that is the text width plus 138.
        float viewWidth = WantUtils.getTextWidth(text, TEXTSIZE * Constant.scale);
        return viewWidth + 46 * Constant.scale;
    }

    /**
     * Failures of the tag GET are ignored and no tags are added.
     */
    public void onFailure(Request request, IOException e) {

    }

    public void onResponse(Response response) throws IOException {
        // The body can be read only once, so it is read into result before parsing. An empty body
        // leaves listTag as it was.
        String result = response.body().string();
        if (!TextUtils.isEmpty(result)) {
            listTag = WantParseUtil.getListTagsFromString(result);
        }
        if (listTag != null && listTag.size() > 0) {
            // Parsing happens on the network callback's thread. The tag views are then built on
            // the UI thread, since views can only be changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Tag tag : listTag) {
                        editTagInfo(tag);
                    }
                }
            });
        }
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        // Runs for every bizCode reply. Before dispatching, it re-enables sending, shows the send
        // bar and content, and hides the progress dialog.
        btnSendComment.setClickable(true);
        mSendParent.setVisibility(View.VISIBLE);
        hideProgressDialog();
        mScrollView.setVisibility(View.VISIBLE);
        hideProgressDialog();
        // The state is read up front; the "1003" and "9999" branches use it.
        String status = result.getString("state");
        if (bizCode.equals("1011")) {
            // The release, praise, comment and tag data are all replaced from the reply before
            // setData rebuilds the adapters, so each load starts from server data.
            release = JSONObject.parseObject(result.getString("release"), NewreleaseId.class);
            listPraise = JSONObject.parseArray(result.getString("praise"), PraiseviewId.class);
            listComments = JSONObject.parseArray(result.getString("comment"), CommentviewId.class);
            listTag = WantParseUtil.getListTagsFromString(result.getString("tags"));
            setData();
            // The tags of an earlier load are taken off the image before this load's are added.
            for (TagView tagView : tagViews) {
                mImageRootLayout.removeView(tagView);
            }
            tagViews.clear();
            for (Tag tag : listTag) {
                editTagInfo(tag);
            }

            // Read last, after the tags are rebuilt; setMenuDrawable then redraws the
            // release_share icon from it.
            isFavorite = result.getInteger("is_favorite");
            setMenuDrawable();
        } else if ("1003".equals(bizCode)) {
            if (status.equals("success")) {
                ToastUtils.showShortToast(this, status);
                mEditContent.setText("");
                mEditContent.clearFocus();
                // Builds the new row locally from the sent content and the app's own nickname and
                // photo, with the id from the reply, so the list updates without a reload.
                CommentviewId cm = new CommentviewId();
                cm.setCommentId(result.getString("commentId"));
                cm.setContent(sendCm.getContent());
                cm.setNickName(mApplication.nickName);
                cm.setCommentUserId(mApplication.mine.getUserId());
                cm.setUserPhoto(mApplication.photoUrl);
                cm.setReplyUserName(mReplyName);
                cm.setReplyUserId(mReplyId);
                cm.setCreateTime(Timestamp.valueOf(DateUtils.getDateString()));
                // The reply target is cleared after a send, so the next comment is a plain one
                // unless a row is tapped again.
                mReplyName = "";
                mReplyId = "";
                mEditContent.setHint(" @说点什么吧...");
                release.setCommentCount(release.getCommentCount() + 1);
                mCommentCount.setText(release.getCommentCount() + "");
                // The new comment goes first to keep newest-first order. listComments is refilled
                // in place so that getCommentPosition sees the same order as the adapter.
                List<CommentviewId> list = new ArrayList<>();
                list.add(cm);
                list.addAll(listComments);
                listComments.clear();
                listComments.addAll(list);
                commentAdapter.setAddData(list);
            }
        } else if ("1005".equals(bizCode)) {
            if ("success".equals(result.getString("state"))) {
                // Only a comment id found locally is removed. With -1 the list and the count stay
                // as they are.
                int position = getCommentPosition(result.getString("commentId"));
                if (position != -1) {
                    listComments.remove(position);
                    commentAdapter.removeItem(position);
                    release.setCommentCount(release.getCommentCount() - 1);
                    mCommentCount.setText(release.getCommentCount() + "");
                }
            }
        } else if ("9999".equals(bizCode)) {
            // "add" appends a praise with the user's own photo and presses the icon; "remove" has
            // the adapter drop the user's own praise and resets the icon.
            if ("add".equals(status)) {
                release.setPraiseCount(release.getPraiseCount() + 1);
                ToastUtils.showShortToast(this, "Want成功");
                PraiseviewId praise = new PraiseviewId();
                praise.setUserPhoto(mApplication.photoUrl);
                praise.setPraiseUserId(mApplication.mine.getUserId());
                listPraise.add(praise);
                praiseAdapter.notifyDataSetChanged();
                mImagePraise.setImageResource(R.mipmap.detail_release_praise_press);
            } else if ("remove".equals(status)) {
                ToastUtils.showShortToast(this, "取消Want");
                praiseAdapter.removeMyPraise(mApplication.mine.getUserId());
                mImagePraise.setImageResource(R.mipmap.detail_release_praise_normal);
            }
            // After either status the shown count is set from the size of listPraise, not from the
            // increment above.
            release.setPraiseCount((long) listPraise.size());
            mPraiseCount.setText(release.getPraiseCount() + "");
        } else if ("1006".equals(bizCode)) {
            // A result of 0 means success. Any other result leaves isFavorite unchanged, and the
            // icon is redrawn from the old value.
            int state = result.getInteger("result");
            if (state == 0) {
                isFavorite = 1;
            }
            setMenuDrawable();
        } else if ("1008".equals(bizCode)) {
            int state = result.getInteger("result");
            if (state == 0) {
                isFavorite = 0;
            }
            setMenuDrawable();
        }
    }

    private void setMenuDrawable() {
        // The release_share view doubles as the favorite toggle, and its icon reflects isFavorite.
        if (isFavorite == 1) {
            mReleaseShare.setImageResource(R.mipmap.shoucangguo_tubiao);
        } else {
            mReleaseShare.setImageResource(R.mipmap.shoucang_tubiao);
        }
    }

    private int getCommentPosition(String commentId) {
        // Scans the whole list, so with duplicate ids the last match wins. Returns -1 when the id
        // is not found.
        int position = -1;
        for (int i = 0; i < listComments.size(); i++) {
            if (commentId.equals(listComments.get(i).getCommentId())) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public void fail(Request request) {
        // Only re-enables sending and hides the dialog. The scroll content and send bar are not
        // shown here, so they stay hidden if the detail load fails before any success.
        btnSendComment.setClickable(true);
        hideProgressDialog();
    }


    @Override
    public void onClick(View v) {
        // The base activity handles the click first; the switch then acts on this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.release_user_photo:
                Intent intent1 = getNewIntent(UserDataActivity.class);
                intent1.putExtra("user_id", release.getReleaseUserId());
                startActivity(intent1);
                break;
            case R.id.release_address:
                // Copies the location and the poster's details into a WantReleaseLocal extra for
                // the single-release map screen.
                WantReleaseLocal releaseLocal = new WantReleaseLocal();
                releaseLocal.setLat(release.getLat());
                releaseLocal.setLng(release.getLng());
                releaseLocal.setTitle(release.getTitle());
                releaseLocal.setReleaseUserPhoto(release.getUserPhoto());
                releaseLocal.setReleaseNickName(release.getNickName());
                Intent intent = getNewIntent(ReleaseSingleMapActivity.class);
                intent.putExtra("release", releaseLocal);
                startActivity(intent);
                break;
            case R.id.release_praise:
                if (mApplication.mine == null) {
                    LoginDialog.showLoginDialog(this);
                } else {
                    // Users cannot praise their own post. Otherwise a praise is sent with position
                    // 0, and the server's "add" or "remove" reply decides which way the praise
                    // toggles.
                    if (mApplication.mine.getUserId().equals(release.getReleaseUserId())) {
                        ToastUtils.showShortToast(this, "自已发布的不能点赞");
                    } else {
                        showProgressDialog("提交点赞信息");
                        addReleasePraise(release, 0);
                    }

                }
                break;
            case R.id.release_share:
                addOrDeleteFavorite();
                break;
            case R.id.comment_send:
                // The keyboard is hidden even when sendComment refuses empty content.
                sendComment();
                hideSoftInput();
                break;
            case R.id.list_item_comment_context:
                if (mApplication.mine == null) {
                    LoginDialog.showLoginDialog(this);
                } else {
                    // replyUser reads the tapped row's position from the view's tag.
                    replyUser(v);
                }
                break;
        }
    }

    /**
     * Chooses the reply target for a tapped row and never picks the signed-in user. For a row that
     * is itself a reply, a tap with type -1 prefers the replied-to user and the next tap prefers
     * the commenter, each falling back to the other person when the preferred one is the user. If
     * both are the user, the target is left as it was.
     */
    private void replyUser(View view) {
        int position = (Integer) view.getTag();
        CommentviewId item = commentAdapter.getItem(position);
        String userId = mApplication.mine.getUserId();
        if (!TextUtils.isEmpty(item.getReplyUserName())) {
            if (type == -1) {
                if (!userId.equals(item.getReplyUserId())) {
                    mEditContent.setHint(" @" + item.getReplyUserName());
                    mReplyId = item.getReplyUserId();
                    mReplyName = item.getReplyUserName();
                } else {
                    if (!userId.equals(item.getCommentUserId())) {
                        mEditContent.setHint(" @" + item.getNickName());
                        mReplyId = item.getCommentUserId();
                        mReplyName = item.getNickName();
                    }
                }
                type = -2;
            } else {
                if (!userId.equals(item.getCommentUserId())) {
                    mEditContent.setHint(" @" + item.getNickName());
                    mReplyId = item.getCommentUserId();
                    mReplyName = item.getNickName();
                } else {
                    if (!userId.equals(item.getReplyUserId())) {
                        mEditContent.setHint(" @" + item.getReplyUserName());
                        mReplyId = item.getReplyUserId();
                        mReplyName = item.getReplyUserName();
                    }
                }
                type = -1;
            }
        } else {
            // A plain comment row targets its author, or is refused and clears the target when the
            // author is the user.
            if (!userId.equals(item.getCommentUserId())) {
                mEditContent.setHint(" @" + item.getNickName());
                mReplyId = item.getCommentUserId();
                mReplyName = item.getNickName();
            } else {
                mEditContent.setHint(" @说点什么吧...");
                mReplyId = "";
                mReplyName = "";
                ToastUtils.showShortToast(this, "不能对自己回复");
            }
        }
    }

    @Override
    public void finish() {
        // Every close, including the toolbar back button, returns the current release with its
        // updated counts as RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("release", release);
        setResult(RESULT_OK, intent);
        super.finish();
    }


    /**
     * 添加点赞
     *
     * @param release
     */
    private void addReleasePraise(NewreleaseId release, int position) {
        try {
            // The position is sent alongside the praise data; the reply's state is "add" or
            // "remove" and is handled under bizCode "9999".
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("bizCode", "9999");
            map.put("position", position);
            map.put("data", JSON.toJSONString(getPraise(release)));
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/praise", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取点赞实体对象
     *
     * @param release
     * @return
     */
    private Praise getPraise(NewreleaseId release) {
        // Builds the praise with a new 32-character id, isCheck 0 and the image owner's id.
        // Timestamp.valueOf throws IllegalArgumentException unless the date string has the
        // yyyy-mm-dd hh:mm:ss form.
        Praise praise = new Praise();
        praise.setPraiseUserId(mApplication.mine.getUserId());
        praise.setIsCheck(0);
        praise.setPraiseId(UUID.randomUUID().toString().replace("-", ""));
        praise.setImgUserId(release.getReleaseUserId());
        praise.setCreateTime(Timestamp.valueOf(DateUtils.getDateString()));
        praise.setReleaseImageId(release.getReleseId());
        return praise;
    }

    /**
     * 提交评论
     */
    private void sendComment() {
        if (mApplication.mine == null) {
            LoginDialog.showLoginDialog(this);
        } else {
            // Content that is empty after trimming gets a toast and nothing is sent.
            String content = mEditContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShortToast(this, "内容不能为空");
            } else {
                // Removes the default hint text if it appears inside the typed content.
                if (content.contains("@说点什么吧...")) {
                    content = content.replace("@说点什么吧...", "");
                }
                sendCm = new Comment();
                sendCm.setCommentUserId(mApplication.mine.getUserId());
                sendCm.setReleaseImageId(releaseImageId);
                sendCm.setContent(content);
                sendCm.setIsCheck(0);
                sendCm.setCommentId(UUID.randomUUID().toString().replace("-", ""));
                sendCm.setImgUserId(release.getReleaseUserId());
                sendCm.setCreateTime(Timestamp.valueOf(DateUtils.getDateString()));
                // For a reply, replyUserId is the target and imgUserId is replaced by "a"; for a
                // plain comment, replyUserId is "a" and imgUserId stays the image owner.
                if (!TextUtils.isEmpty(mReplyId)) {
                    sendCm.setReplyUserId(mReplyId);
                    sendCm.setImgUserId("a");
                } else {
                    sendCm.setReplyUserId("a");
                }
                // The button stays disabled until success or fail re-enables it, which blocks
                // double sends while the request is pending.
                btnSendComment.setClickable(false);
                showProgressDialog("提交评论信息");
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("bizCode", "1003");
                    map.put("data", JSON.toJSONString(sendCm));
                    WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/comment", map, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void onClickInvite() {
        // Returns without sharing unless the Tencent session is valid and has an open id.
        if (!mApplication.mTencent.isSessionValid() || mApplication.mTencent.getOpenId() == null)
            return;
        final Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", "应用分享");
        params.putString("summary", "这才是各种美食的集合，和我一起品尝各种美味吧！");
        params.putString("imageUrl", release.getReleaseImgurl());
        params.putString("appName", "Want");
        mApplication.mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    private void onClickShare(boolean isDefaultQzone) {
        final Bundle params = new Bundle();
        // Builds a link share of the release image. isDefaultQzone true sends cflag 1, and false
        // sends cflag 2.
        params.putInt("req_type", 1);
        params.putString("title", "链接分享");
        params.putString("summary", "这才是各种美食的集合，和我一起品尝各种美味吧！");
        params.putString("targetUrl", "http://www.app.example");
        params.putString("imageUrl", release.getReleaseImgurl());
        params.putString("appName", "发图");
        if (isDefaultQzone) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        mApplication.mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    @Override
    public void onTagViewClicked(TagView view, TagInfo info) {
        // Opens search with the tag's text as the search key.
        Intent intent = getNewIntent(WantSearchActivity.class);
        intent.putExtra("search_key", info.bname);
        startActivity(intent);
    }

    @Override
    public void onTagViewLongClicked(TagView view, TagInfo info) {

    }

    /**
     * All share callbacks are ignored, so share results have no effect on this screen.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    //底层图像处理
    Postprocessor redMeshPostprocessor = new BasePostprocessor() {
        // Returns a new random name on every call.
        @Override
        public String getName() {
            return UUID.randomUUID().toString();
        }

        @Override
        public void process(Bitmap bitmap) {
            // When the release carried no width, imgHeight is derived from the decoded bitmap's
            // ratio. The container is then resized to exactly that height, without the 20dp extra
            // or the top margin that setData uses.
            if (width == 0) {
                imgHeight = Constant.displayWidth * bitmap.getHeight() / bitmap.getWidth();
            }
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(Constant.displayWidth,
                    imgHeight);
            mImageRootLayout.setLayoutParams(rp);
        }
    };

    /**
     * 点赞按时间降序
     *
     * @param list
     */
    private void sortPraisesByTime(List<PraiseviewId> list) {
        // Sorts in place by createTime in descending order, so the newest praise comes first.
        Collections.sort(list, new Comparator<PraiseviewId>() {
            public int compare(PraiseviewId praise1, PraiseviewId praise2) {
                Timestamp time1 = praise1.getCreateTime();
                Timestamp time2 = praise2.getCreateTime();
                return time2.compareTo(time1);
            }
        });
    }

    /**
     * 评论按时间降序
     *
     * @param list
     */
    private void sortCommentsByTime(List<CommentviewId> list) {
        // Sorts in place by createTime in descending order, so the newest comment comes first; the
        // "1003" branch keeps this order when it puts a new comment first.
        Collections.sort(list, new Comparator<CommentviewId>() {
            public int compare(CommentviewId comment1, CommentviewId comment2) {
                Timestamp time1 = comment1.getCreateTime();
                Timestamp time2 = comment2.getCreateTime();
                return time2.compareTo(time1);
            }
        });
    }
}
