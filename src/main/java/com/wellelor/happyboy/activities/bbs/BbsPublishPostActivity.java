/*
 * Lets the user write a new forum post or edit an existing one, with a title, a body, a chosen
 * section, optional attachments and, for sections flagged as resource sections, download and
 * pricing details. onCreate picks the mode from whether a post-detail extra was supplied, wires
 * the views and fills the section spinner from a JSON list cached in shared preferences. When
 * editing, it also pre-fills the fields and the five attachment lists. Attachments come back from
 * editor activities through onActivityResult; each one is appended to the matching list and that
 * list's LinearLayout is rebuilt from it. submitPost validates the input, builds a key/value map
 * and sends it as JSON to "/post", using PUT when editing. On success it opens the new post, or
 * sets result 1100, and then finishes.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostDetailBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsSectionBean;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.MessageNotifier;
import app.util.JsonUtils2;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发表或修改帖子
 */
public class BbsPublishPostActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Position 0 is the "选择分类" placeholder added by loadSections, so spinner position p maps to
     * sectionList entry p - 1.
     */
    private Spinner spinnerSection;                                    //文章分类

    /**
     * Position 0 means nothing is chosen; submitPost rejects it for resource posts and otherwise
     * sends the position itself as resourceType.
     */
    private Spinner spinnerResourceType;                                    //资源类型

    /**
     * Position 1 prices the resource under key "yueting" with buyType 2; any other non-zero
     * position uses "zuanshi" with buyType 1; position 0 hides the amount row.
     */
    private Spinner spinnerTransactionType;                                    //交易类型
    private EditText etTitle;                                    //标题

    private EditText etBody;                                    //正文

    private EditText etResourceDesc;                                    //资源描述

    private EditText etDownloadChannel;                                    //下载渠道

    private EditText etDownloadUrl;                                    //下载地址

    private EditText etResourceSize;                                    //资源大小

    private EditText etUnzipPassword;                                    //解压密码

    private EditText etExtractCode;                                    //提取码

    /**
     * One field serves both currencies; the transaction spinner decides which key the value is
     * sent under and which hint is shown.
     */
    private EditText etCoinAmount;                                    //悦听币

    private Switch switchAttach;    //开启附件

    private TextView tvCoinTitle;    //金币

    /**
     * Shown only while switchAttach is checked, see onCheckedChanged.
     */
    private LinearLayout llAttach;    //附件布局

    private LinearLayout llLink;    //链接

    private LinearLayout llImage;    //image

    private LinearLayout llVideo;    //video

    private LinearLayout llFile;    //file

    private LinearLayout llAudio;    //audio

    /**
     * Visible only when the selected section has resource == 1.
     */
    private LinearLayout llResource;    //资源

    /**
     * Hidden while the transaction spinner is on position 0.
     */
    private LinearLayout llTransactionCoin;    //金币
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private BbsRequestTask publishTask;    //发表或者修改帖子Task
    /**
     * Parsed in loadSections; stays null when no cached section JSON exists, and in that case
     * submitPost refuses to send.
     */
    private ArrayList<BbsSectionBean> sectionList;    //分类数据
    //链接
    private ArrayList<BbsPostAttachBean> linkList = new ArrayList<>();
    //图片
    private ArrayList<BbsPostAttachBean> imageList = new ArrayList<>();
    //文件
    private ArrayList<BbsPostAttachBean> fileList = new ArrayList<>();
    //视频
    private ArrayList<BbsPostAttachBean> videoList = new ArrayList<>();
    //音频
    private ArrayList<BbsPostAttachBean> audioList = new ArrayList<>();

    /**
     * Null for a new post; when editing, its id and price fields are sent back unchanged in the
     * PUT body.
     */
    private BbsPostDetailBean postDetail;        //修改帖子时存了帖子详情数据用来上传
    /**
     * Set once in onCreate from postDetail == null and read again in the success callback of
     * submitPost.
     */
    private boolean isNewPost;                        //检查是否新贴


    /**
     * 提交帖子
     */
    private void submitPost() {
        final String title = etTitle.getText().toString();
        String body = etBody.getText().toString();
        // Checks run in a fixed order before anything is sent: section, then title, then body;
        // each failure shows a toast and returns without building a request.
        int indexSection = spinnerSection.getSelectedItemPosition();

        // Index 0 is the placeholder, so it counts as no choice; the null check covers the case
        // where loadSections found no cached list.
        if (sectionList == null || indexSection <= 0) {
            ToastUtils.showLongToast(getApplicationContext(), "请选择分类");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            ToastUtils.showLongToast(getApplicationContext(), "请输入标题");
            return;
        }

        if (TextUtils.isEmpty(body)) {
            ToastUtils.showLongToast(getApplicationContext(), "请输入正文");
            return;
        }
        publishTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (isNewPost) {
                    Intent intent = new Intent(getActivity(), BbsPostDetailActivity.class);
                    BbsPostPageListBean data = new BbsPostPageListBean();
                    // For a new post the result holds the new post id; untyped JSON numbers arrive
                    // as Double, so 42.0 becomes id 42. The cast has no type check and relies on
                    // the server returning a number.
                    data.id = (int) ((Double) result).doubleValue();
                    data.title = title;
                    // Only id and title are filled in; the detail screen receives this minimal
                    // list item instead of a full post.
                    intent.putExtra("data", data);
                    startActivity(intent);

                    MessageNotifier.getInstance(getApplicationContext()).notifyPublished();
                } else {
                    MessageNotifier.getInstance(getApplicationContext()).notifyUpdated();
                    // Result code 1100 tells the caller the post was edited; finish() follows in
                    // both branches.
                    BbsPublishPostActivity.this.setResult(1100);
                }
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Falls back to a generic retry message when the server gives none; the screen
                // stays open so the user can submit again.
                ToastUtils.showLongToast(getActivity(), TextUtils.isEmpty(msg) ? "发帖失败,请重试" : msg);
            }
        });
        //追加来源标记
        body = body + "\n\n内容来自：示例社区\n";

        // The attribution suffix was appended to body just above; onCreate strips exactly the same
        // text when editing, so the two strings must stay identical or each edit will add the
        // suffix again.
        HashMap<String, Object> data = new HashMap<>();
        //资源 保存资源信息
        if (sectionList.get(indexSection - 1).resource == 1) {
            // These checks apply only when the chosen section has resource == 1 and stop at the
            // first empty field; extract code and unzip password are optional and are sent even
            // when empty.
            if (spinnerResourceType.getSelectedItemPosition() == 0) {
                ToastUtils.showLongToast(getApplicationContext(), "请选择资源类型");
                return;
            }
            if (TextUtils.isEmpty(etResourceDesc.getText().toString())) {
                ToastUtils.showLongToast(getApplicationContext(), "请输入资源描述");
                return;
            }
            if (TextUtils.isEmpty(etDownloadChannel.getText().toString())) {
                ToastUtils.showLongToast(getApplicationContext(), "请输入下载渠道");
                return;
            }
            if (TextUtils.isEmpty(etDownloadUrl.getText().toString())) {
                ToastUtils.showLongToast(getApplicationContext(), "请输入下载地址");
                return;
            }
            if (TextUtils.isEmpty(etResourceSize.getText().toString())) {
                ToastUtils.showLongToast(getApplicationContext(), "请输入资源大小");
                return;
            }
            if (spinnerTransactionType.getSelectedItemPosition() == 0) {
                ToastUtils.showLongToast(getApplicationContext(), "请选择交易类型");
                return;
            }
            // The missing-amount message names the first currency for position 1 and the other
            // currency for any other position.
            if (TextUtils.isEmpty(etCoinAmount.getText().toString())) {
                if (spinnerTransactionType.getSelectedItemPosition() == 1) {
                    ToastUtils.showLongToast(getApplicationContext(), "请输入悦听币数量");
                } else {
                    ToastUtils.showLongToast(getApplicationContext(), "请输入钻石数量");
                }
                return;
            }
            // Size and amount are sent as the raw text the user typed, not as parsed numbers.
            data.put("resourceSize", etResourceSize.getText().toString());
            // Example: position 1 gives buyType 2 with key "yueting"; position 2 gives buyType 1
            // with key "zuanshi".
            if (spinnerTransactionType.getSelectedItemPosition() == 1) {
                data.put("buyType", 2);
                data.put("yueting", etCoinAmount.getText().toString());
            } else {
                data.put("buyType", 1);
                data.put("zuanshi", etCoinAmount.getText().toString());
            }
            // The spinner position is sent as the type code, so the order of R.array.resource_type
            // defines the codes.
            data.put("resourceType", spinnerResourceType.getSelectedItemPosition());
            data.put("resourceDesc", etResourceDesc.getText().toString());
            data.put("downloadLink", etDownloadUrl.getText().toString());
            data.put("downloadCode", etExtractCode.getText().toString());
            data.put("downloadType", etDownloadChannel.getText().toString());
            data.put("resourcePass", etUnzipPassword.getText().toString());
        }

        // Fields common to new and edited posts; the flag fields are always sent as false and
        // albumId as 0.
        data.put("title", title);
        data.put("body", body);
        data.put("notify", false);
        // The attachment lists go in as objects and are serialized together with the map by
        // JsonUtils2.toJson, so empty lists are sent as empty arrays.
        data.put("linkList", linkList);
        data.put("audioList", audioList);
        data.put("imageList", imageList);
        data.put("videoList", videoList);
        data.put("fileList", fileList);
        data.put("replyForbidden", false);
        data.put("mediaDownload", false);
        data.put("needReply", false);
        data.put("secret", false);
        data.put("albumId", 0);


        // indexSection - 1 undoes the placeholder offset of the spinner.
        data.put("sectionId", sectionList.get(indexSection - 1).id);
        // A new post sends zero prices, with -1 for mediaPrice and attachmentPrice; an edit sends
        // back the values loaded in postDetail.
        if (isNewPost) {
            data.put("rewardPoint", 0);
            data.put("richBody", false);
            data.put("viewPrice", 0);
            data.put("goodsPrice", 0);
            data.put("postPrice", 0);
            data.put("mediaPrice", -1);
            data.put("attachmentPrice", -1);

            // Only the path and the JSON body are passed here, while the edit branch below adds
            // "PUT" as a third argument.
            publishTask.execute("/post", JsonUtils2.toJson(data));//"/post"——含义是发表帖子的API
        } else {
            // The id marks which post the PUT updates.
            data.put("id", postDetail.id);
            data.put("rewardPoint", postDetail.rewardPoint);
            data.put("richBody", postDetail.richBody);
            data.put("viewPrice", postDetail.viewPrice);
            data.put("goodsPrice", postDetail.goodsPrice);
            data.put("postPrice", postDetail.postPrice);
            data.put("mediaPrice", postDetail.mediaPrice);
            data.put("attachmentPrice", postDetail.attachmentPrice);

            publishTask.execute("/post", JsonUtils2.toJson(data), "PUT");
        }
    }


    /**
     * 加载并初始化分类数据
     *
     * @param sectionName 帖子分类名称(修改帖子时可以不用传这个参数)
     * @param sectionId   帖子分类ID
     */
    private void loadSections(String sectionName, int sectionId) {
        // The section list is read from the "bbs_setting" preferences under key "switch_home_type"
        // as a JSON array; nothing is fetched here, so it must already have been stored.
        String json = (String) SPUtils.get(this, "bbs_setting", "switch_home_type", "");
        // On an empty value sectionList keeps its previous value (null on first load) and the
        // spinner gets no adapter, so submitPost then answers with "请选择分类".
        if (TextUtils.isEmpty(json)) {
            ToastUtils.showLongToast(getApplicationContext(), "无法获取分类列表");
            return;
        }
        sectionList = JsonUtils2.fromJson(json, new TypeToken<ArrayList<BbsSectionBean>>() {
        });

        // Names sit one slot behind the placeholder, so name i + 1 matches sectionList entry i.
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add("选择分类");
        int index = 0;
        for (int i = 0; i < sectionList.size(); i++) {
            nameList.add(sectionList.get(i).name);
            //找到指定的分类序号
            if (!TextUtils.isEmpty(sectionName) ? sectionName.equals(sectionList.get(i).name) : sectionId == sectionList.get(i).id) {
                index = i + 1;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(BbsPublishPostActivity.this, R.layout.text_view, nameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinnerSection.setAdapter(adapter);
        // Selects the matched section, or the placeholder when nothing matched.
        spinnerSection.setSelection(index, true);

        spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //资源帖
                if (pos > 0) {
                    // Choosing the placeholder (pos 0) leaves the resource area as it was.
                    llResource.setVisibility(sectionList.get(pos - 1).resource == 1 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * 渲染文件列表
     *
     * @param layout 当前的布局文件
     * @param list   文件的数据列表
     */
    private void renderFileAttachments(final LinearLayout layout,
                                       final ArrayList<BbsPostAttachBean> list) {
        // Shared by the file, video and audio lists, so the layout and list passed in must belong
        // together. The rows are rebuilt from scratch so that each row's captured index matches
        // the list again after any add or delete.
        layout.removeAllViews();//清空布局中的所有元素
        for (int i = 0; i < list.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_post_attach_link, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_link_content);
            tv.setClickable(false);
            // The captured index is valid only until the list changes, which is why every delete
            // triggers a full rebuild.
            final int index = i;
            ((Button) view.findViewById(R.id.bt_item_link_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLongToast(getApplicationContext(), "已删除");
                    layout.removeView(view);
                    // Removes by position, then rebuilds so the remaining rows get fresh indices.
                    // Example: deleting row 0 of three makes the old row 1 become index 0.
                    list.remove(index);

                    renderFileAttachments(layout, list);
                }
            });

            // Shows the description, or the file name when the description is empty.
            tv.setText(TextUtils.isEmpty(list.get(i).desc) ? list.get(i).fileName : list.get(i).desc);
            layout.addView(view);
        }
    }

    /**
     * 渲染图片列表
     */
    private void renderImageAttachments() {
        // Same rebuild-and-reindex scheme as renderFileAttachments, bound to imageList and
        // llImage; rows show only the description and their text is not clickable.
        llImage.removeAllViews();
        for (int i = 0; i < imageList.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_post_attach_link, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_link_content);
            tv.setClickable(false);
            final int index = i;
            ((Button) view.findViewById(R.id.bt_item_link_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLongToast(getApplicationContext(), "已删除");
                    llImage.removeView(view);
                    imageList.remove(index);

                    renderImageAttachments();
                }
            });

            tv.setText(imageList.get(i).desc);
            llImage.addView(view);
        }
    }

    /**
     * 渲染链接列表
     */
    private void renderLinkAttachments() {
        // Same rebuild scheme for links, except that the row text stays clickable and opens the
        // link editor for that row's index.
        llLink.removeAllViews();
        for (int i = 0; i < linkList.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.item_post_attach_link, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_link_content);
            final int index = i;
            ((Button) view.findViewById(R.id.bt_item_link_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showLongToast(getApplicationContext(), "已删除");
                    llLink.removeView(view);
                    linkList.remove(index);

                    renderLinkAttachments();
                }
            });

            // The row text is the description and the URL joined by two spaces.
            tv.setText(linkList.get(i).desc + "  " + linkList.get(i).url);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the row's index makes onActivityResult update this entry in place
                    // instead of appending a new one.
                    openLinkEditor(linkList.get(index).desc, linkList.get(index).url, index);
                }
            });
            llLink.addView(view);
        }
    }

    /**
     * 打开链接编辑
     *
     * @param title 链接标题
     * @param link  链接地址
     * @param index 下标，-1 表示新增
     */
    public void openLinkEditor(String title, String link, int index) {
        // Request code 1001 routes the result to the link branch of onActivityResult; an index of
        // -1 asks for a new link, and any other index is passed through the editor and returned.
        Intent intent = new Intent(this, BbsLinkEditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("link", link);
        intent.putExtra("index", index);
        startActivityForResult(intent, 1001);
    }

    /**
     * @param requestCode 请求的代码
     * @param resultCode  返回的代码
     * @param data        包含的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An editor closed without a result intent leaves every list unchanged.
        if (data == null) {
            return;
        }
        // Links need result code 1, while the other four kinds expect result code 2; any other
        // code pair is ignored.
        if (requestCode == 1001 && resultCode == 1) {//返回链接
            BbsPostAttachBean item = (BbsPostAttachBean) data.getSerializableExtra("data");
            // The editor returns the index it was given; -1, or a missing extra, means append.
            int index = data.getIntExtra("index", -1);
            //新增操作
            if (index < 0) {
                linkList.add(item);
            } else {//编辑操作
                // Editing copies desc and url into the existing bean instead of replacing the
                // bean.
                linkList.get(index).desc = item.desc;
                linkList.get(index).url = item.url;
            }
            //重新渲染链接列表
            renderLinkAttachments();
        } else if (requestCode == 1002 && resultCode == 2) {//返回图片
            // Image results are always appended; both the image editor and the outside-image
            // editor use request code 1002.
            BbsPostAttachBean item = (BbsPostAttachBean) data.getSerializableExtra("data");
            imageList.add(item);

            //渲染图片列表
            renderImageAttachments();
        } else if (requestCode == 1003 && resultCode == 2) {//返回文件
            // Request codes 1003, 1004 and 1005 map to fileList, videoList and audioList, each
            // rebuilt through renderFileAttachments with its own layout.
            BbsPostAttachBean item = (BbsPostAttachBean) data.getSerializableExtra("data");
            fileList.add(item);

            //重新渲染文件列表
            renderFileAttachments(llFile, fileList);
        } else if (requestCode == 1004 && resultCode == 2) {//返回视频
            BbsPostAttachBean item = (BbsPostAttachBean) data.getSerializableExtra("data");
            videoList.add(item);

            //重新渲染文件列表
            renderFileAttachments(llVideo, videoList);
        } else if (requestCode == 1005 && resultCode == 2) {
            // Audio results come from either the upload editor or the outside-link editor, both
            // started with 1005.
            BbsPostAttachBean item = (BbsPostAttachBean) data.getSerializableExtra("data");
            audioList.add(item);

            //重新渲染文件列表
            renderFileAttachments(llAudio, audioList);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation when the title, the body or any attachment list is non-empty;
        // resource fields and the section choice are not checked, so they alone do not trigger the
        // dialog.
        if (etBody.length() > 0 || etTitle.length() > 0 || audioList.size() > 0 || linkList.size() > 0 || imageList.size() > 0 || fileList.size() > 0 || videoList.size() > 0) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("确定放弃已编辑的内容并退出？");
            dialog.show();
            dialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    // Confirming calls finish() directly instead of super.onBackPressed().
                    finish();
                }

                @Override
                public void onNegativeClick(View view) {

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each editor is started for a result, and the request code chosen here decides which list
        // the result joins: 1002 image, 1003 file, 1004 video, 1005 audio.
        Intent editorIntent = null;
        switch (v.getId()) {
            case R.id.bt_commit:
                submitPost();
                break;
            case R.id.bt_post_link:
                openLinkEditor(null, null, -1);
                break;
            //图片
            case R.id.bt_post_image:
                editorIntent = new Intent(this, BbsImageEditActivity.class);
                startActivityForResult(editorIntent, 1002);
                break;
            //文件
            case R.id.bt_post_file:
                editorIntent = new Intent(this, BbsFileEditActivity.class);
                // The "type" extra tells the shared editor which kind of attachment to produce.
                editorIntent.putExtra("type", "file");
                startActivityForResult(editorIntent, 1003);
                break;
            //外链-audio
            case R.id.bt_post_outside_audio:
                editorIntent = new Intent(this, BbsAttachFileLinkEditActivity.class);
                editorIntent.putExtra("type", "audio");
                startActivityForResult(editorIntent, 1005);
                break;
            //audio
            case R.id.bt_post_audio:
                editorIntent = new Intent(this, BbsFileEditActivity.class);
                editorIntent.putExtra("type", "audio");
                startActivityForResult(editorIntent, 1005);
                break;
            //外链-video
            case R.id.bt_post_outside_video:
                editorIntent = new Intent(this, BbsAttachFileLinkEditActivity.class);
                editorIntent.putExtra("type", "video");
                startActivityForResult(editorIntent, 1004);
                break;
            //video
            case R.id.bt_post_video:
                editorIntent = new Intent(this, BbsFileEditActivity.class);
                editorIntent.putExtra("type", "video");
                startActivityForResult(editorIntent, 1004);
                break;
            //外链-图片
            case R.id.bt_post_outside_image:
                editorIntent = new Intent(this, BbsAttachFileLinkEditActivity.class);
                editorIntent.putExtra("type", "image");
                startActivityForResult(editorIntent, 1002);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBackButton();

        //帖子数据详情
        postDetail = (BbsPostDetailBean) getIntent().getSerializableExtra("data");

        //没有帖子详情时为新帖
        isNewPost = postDetail == null;

        // The mode is fixed here from the intent; an intent without a "data" extra opens a blank
        // new post.
        setTitle(isNewPost ? "发表帖子" : "修改帖子");

        // The view lookups below need the content view set first, and the rest of this method
        // assumes those fields are filled.
        setContentView(R.layout.activity_publish_post);

        spinnerSection = (Spinner) findViewById(R.id.spinner_type);
        spinnerResourceType = (Spinner) findViewById(R.id.spinner_resource_type);
        spinnerTransactionType = (Spinner) findViewById(R.id.spinner_transaction_type);
        llAttach = (LinearLayout) findViewById(R.id.ll_attach);
        llLink = (LinearLayout) findViewById(R.id.ll_post_link);//链接
        llImage = (LinearLayout) findViewById(R.id.ll_post_image);//图片
        llVideo = (LinearLayout) findViewById(R.id.ll_post_video);//视频
        llFile = (LinearLayout) findViewById(R.id.ll_post_file);//文件
        llAudio = (LinearLayout) findViewById(R.id.ll_post_audio);//音频
        llResource = (LinearLayout) findViewById(R.id.ll_resource);//资源
        llTransactionCoin = (LinearLayout) findViewById(R.id.mLlTransactionCoin);//金币

        findViewById(R.id.bt_post_link).setOnClickListener(this);//链接按钮
        findViewById(R.id.bt_post_image).setOnClickListener(this);//图片按钮
        findViewById(R.id.bt_post_file).setOnClickListener(this);//文件按钮
        findViewById(R.id.bt_post_audio).setOnClickListener(this);//音频按钮
        findViewById(R.id.bt_post_video).setOnClickListener(this);//视频按钮
        findViewById(R.id.bt_post_outside_image).setOnClickListener(this);//外链图片

        findViewById(R.id.bt_post_outside_audio).setOnClickListener(this);//audio

        findViewById(R.id.bt_post_outside_video).setOnClickListener(this);//video

        tvCoinTitle = (TextView) findViewById(R.id.mTvCoinTitle);

        switchAttach = (Switch) findViewById(R.id.switch_attach);//附件
        switchAttach.setOnCheckedChangeListener(this);

        ((Button) findViewById(R.id.bt_commit)).setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.et_title);
        etBody = (EditText) findViewById(R.id.et_body);
        etResourceDesc = (EditText) findViewById(R.id.et_resource_desc);
        etDownloadChannel = (EditText) findViewById(R.id.et_resource_download_channel);
        etDownloadUrl = (EditText) findViewById(R.id.et_resource_download_url);
        etResourceSize = (EditText) findViewById(R.id.et_resource_size);
        etCoinAmount = (EditText) findViewById(R.id.et_resource_yueting);
        etExtractCode = (EditText) findViewById(R.id.et_resource_extract);
        etUnzipPassword = (EditText) findViewById(R.id.et_resource_unzip_pw);

        //默认选中的分类
        int index = getIntent().getIntExtra("index", 0);
        // Negative values are clamped to 0; loadSections later sets the selection again from the
        // section name or id once its adapter exists.
        spinnerSection.setSelection(Math.max(index, 0));

        //资源类型选择
        String[] resourceTypes = getResources().getStringArray(R.array.resource_type);
        // Resource types come from R.array.resource_type; position 0 is treated by submitPost as
        // nothing chosen.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(BbsPublishPostActivity.this, R.layout.text_view, resourceTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //资源类型加载适配器
        spinnerResourceType.setAdapter(adapter);
        spinnerResourceType.setSelection(0, true);

        //资源交易
        final String[] transactionTypes = getResources().getStringArray(R.array.transacton_type);
        ArrayAdapter<String> transactionAdapter = new ArrayAdapter<>(BbsPublishPostActivity.this, R.layout.text_view, transactionTypes);
        transactionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransactionType.setAdapter(transactionAdapter);
        //加载适配器
        spinnerTransactionType.setSelection(0, true);
        // Position 0 hides the amount row; any other position shows it and puts that type's label
        // above the field.
        spinnerTransactionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                tvCoinTitle.setText(transactionTypes[pos]);
                tvCoinTitle.setText(transactionTypes[pos]);
                if (pos == 0) {
                    llTransactionCoin.setVisibility(View.GONE);
                } else {
                    llTransactionCoin.setVisibility(View.VISIBLE);

                }
                // The hint follows the same rule as submitPost: position 1 for one currency, any
                // other position for the other.
                etCoinAmount.setHint(pos == 1 ? "必填，请输入设置的悦听币数" : "必填，请输入设置的钻石数");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //绑定导航点击事件
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation goes through onBackPressed, so the discard confirmation
                // applies there as well.
                onBackPressed();
            }
        });

        //更新帖子数据
        if (!isNewPost) {
            if (postDetail != null) {
                // Passing an empty name makes loadSections match the section by
                // postDetail.sectionId.
                loadSections("", postDetail.sectionId);
                etTitle.setText(postDetail.title);

                //解析出原正文
                String body = postDetail.body.replace("\n\n内容来自：示例社区\n", "");
                // Removes the attribution suffix that submitPost appends, so submitting again does
                // not add it twice.
                etBody.setText(body);

                //渲染图片列表附件
                if (postDetail.imageList != null) {
                    // Any non-null list from the server turns on the attachment switch, which
                    // shows llAttach through onCheckedChanged, even when that list is empty.
                    switchAttach.setChecked(true);
                    imageList.addAll(postDetail.imageList);

                    //渲染图片列表
                    renderImageAttachments();
                }

                //渲染链接列表
                if (postDetail.linkList != null) {
                    switchAttach.setChecked(true);
                    linkList.addAll(postDetail.linkList);

                    renderLinkAttachments();
                }
                if (postDetail.videoList != null) {
                    switchAttach.setChecked(true);
                    videoList.addAll(postDetail.videoList);
                    //重新渲染文件
                    renderFileAttachments(llVideo, videoList);
                }

                //渲染音频列表
                if (postDetail.audioList != null) {
                    switchAttach.setChecked(true);
                    audioList.addAll(postDetail.audioList);

                    //重新渲染文件
                    renderFileAttachments(llAudio, audioList);
                }

                //渲染文件列表
                if (postDetail.fileList != null) {
                    switchAttach.setChecked(true);
                    fileList.addAll(postDetail.fileList);

                    //重新渲染文件
                    renderFileAttachments(llFile, fileList);
                }

                //渲染编辑资源帖
                if (postDetail.isResource == 1) {
                    // Resource fields are filled only when isResource is 1, with numbers turned
                    // into text by concatenation; the transaction spinner is left at position 0
                    // here.
                    etCoinAmount.setText(postDetail.yueting + "");
                    etDownloadUrl.setText(postDetail.downloadLink);
                    etResourceSize.setText(postDetail.resourceSize + "");
                    etDownloadChannel.setText(postDetail.downloadType);
                    etResourceDesc.setText(postDetail.resourceDesc);
                    etExtractCode.setText(postDetail.downloadCode);
                    etUnzipPassword.setText(postDetail.resourcePass);
                    // resourceType is used directly as the spinner position, matching how
                    // submitPost sends it.
                    spinnerResourceType.setSelection(postDetail.resourceType);
                }
            }
        } else {
            // A new post picks its section by the "section" name extra; the id -1 only comes into
            // play when that name is empty.
            loadSections(getIntent().getStringExtra("section"), -1);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running when the screen is destroyed.
        if (publishTask != null) {
            publishTask.cancel(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the visibility changes; the attachment lists keep their content and are still sent
        // while hidden.
        llAttach.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
