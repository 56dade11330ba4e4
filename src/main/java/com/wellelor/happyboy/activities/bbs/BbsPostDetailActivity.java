/*
 * Shows one forum post and its replies, with follow, message, share, edit, attachment and
 * paid-resource actions. onCreate reads the list entry from the intent, and reloadPost requests
 * the post with the activity itself as callback. onSuccess renders the post and then calls
 * loadReplies, whose ReplyLoadCallback updates the page counters and posts a ReplyListHandler that
 * fills the adapter 400 ms later. currentPage, maxPage, replies and draftContent are shared by the
 * click handlers, the page-jump dialog, the reply editor results (request codes 1000 and 1001) and
 * the post editor result (code 1100).
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostDetailBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsReplyInfoBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsReplyListBean;
import com.wellelor.happyboy.activities.bbs.views.BbsListView;
import com.wellelor.happyboy.activities.bbs.views.BbsScrollView;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.KeyBoardUtils;
import com.wellelor.lib.utils.MethodsUtils;
import com.wellelor.lib.utils.SPUtils;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import app.util.MessageNotifier;

import app.media.HtmlImageScaler;

import app.dialog.BaseDialog;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import menu.ActionMenuHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Receives the post-detail response directly, because reloadPost passes this as the callback.
 * Reply pages, follow, purchase and download requests use their own callbacks instead. The
 * activity also listens for every button click and for taps and long presses on the reply list.
 */
public class BbsPostDetailActivity extends BaseActivity implements BbsRequestTask.ResultCallback, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Holds the most recent post-detail, follow or purchase request; each new request overwrites
     * it, so onDestroy and reloadPost cancel only the latest one.
     */
    private BbsRequestTask postTask;
    //回复列表
    private BbsRequestTask replyTask;
    private BbsRequestTask resourceTask;

    private boolean replyLoaded = true;

    /**
     * List entry passed in as the "data" extra; its id builds every post and reply request and the
     * share text, and onCreate dereferences it immediately, so the extra must be present.
     */
    private BbsPostPageListBean postPageInfo;
    /**
     * Null until the first post-detail response arrives and replaced on every successful reload;
     * the follow and private-message handlers check it for null before using it.
     */
    private BbsPostDetailBean postDetail;
    /**
     * Backing list of ReplyAdapter holding only the currently loaded page; list positions from
     * clicks index straight into it.
     */
    private ArrayList<BbsReplyInfoBean> replies = new ArrayList<>();

    private Button pageStartButton;
    private Button pageEndButton;
    private Button pageUpButton;
    private Button pageDownButton;
    private Button pageInfoButton;
    private Button replyButton;
    private LinearLayout imageContainer;
    private LinearLayout attachContainer;
    private BbsScrollView scrollView;

    private TextView easyContentView;
    private TextView basicInfoView;
    private WebView contentWebView;
    private LinearLayout resourceContainer;
    private TextView resourceTypeView;
    private TextView resourceDescView;
    private TextView resourceSizeView;
    private TextView resourceChannelView;
    private TextView resourcePaidCountView;
    private Button unzipPasswordButton;
    private Button copyLinkButton;
    private Button payButton;
    private BbsListView replyListView;
    private ReplyAdapter replyAdapter;
    private Button sendMessageButton;
    private Button followButton;

    /**
     * currentPage is 1-based; maxPage is the server's page count, and 0 means nothing is loaded
     * yet or the post has no replies. reloadPost resets both.
     */
    private int currentPage = 1, maxPage;

    private TextView replyTitleView;
    /**
     * Header text from the layout, saved so it can be restored after the "no comments" message has
     * replaced it.
     */
    private CharSequence replyTitleText;
    /**
     * Text returned by the reply editor, handed back as "content" the next time an editor opens so
     * unsent text is kept; it is cleared once a reply is sent, and a digits-only value also
     * pre-fills the page-jump dialog.
     */
    private String draftContent;
    private BbsRequestTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //设置menu
        setupMenu(false);

        //初始化一堆控件
        scrollView = (BbsScrollView) findViewById(R.id.bbs_scroll);
        replyButton = (Button) findViewById(R.id.bt_post_detail_reply);
        replyButton.setOnClickListener(this);
        pageStartButton = (Button) findViewById(R.id.mBtPageStart);
        pageStartButton.setOnClickListener(this);
        pageEndButton = (Button) findViewById(R.id.mBtPageEnd);
        pageEndButton.setOnClickListener(this);
        pageUpButton = (Button) findViewById(R.id.mBtPageUp);
        pageUpButton.setOnClickListener(this);
        pageDownButton = (Button) findViewById(R.id.mBtPageDown);
        pageDownButton.setOnClickListener(this);
        pageInfoButton = (Button) findViewById(R.id.mBtPageInfo);
        pageInfoButton.setOnClickListener(this);
        followButton = (Button) findViewById(R.id.bt_post_detail_follow);
        followButton.setOnClickListener(this);
        sendMessageButton = (Button) findViewById(R.id.bt_post_detail_send_message);
        sendMessageButton.setOnClickListener(this);
        imageContainer = (LinearLayout) findViewById(R.id.bbs_post_image);
        attachContainer = (LinearLayout) findViewById(R.id.bbs_post_attach);
        contentWebView = (WebView) findViewById(R.id.bbs_rich_content);
        easyContentView = (TextView) findViewById(R.id.bbs_easy_content);
        replyTitleView = (TextView) findViewById(R.id.bbs_reply_title);
        replyTitleText = replyTitleView.getText();
        basicInfoView = (TextView) findViewById(R.id.bbs_basic_info);
        resourceContainer = (LinearLayout) findViewById(R.id.bbs_post_resource);
        resourceTypeView = (TextView) findViewById(R.id.tv_resource_type);
        resourceDescView = (TextView) findViewById(R.id.tv_resource_desc);
        resourceSizeView = (TextView) findViewById(R.id.tv_resource_size);
        resourceChannelView = (TextView) findViewById(R.id.tv_resource_channel);
        resourcePaidCountView = (TextView) findViewById(R.id.tv_resource_pay_count);
        copyLinkButton = (Button) findViewById(R.id.bt_copy_url_code);
        copyLinkButton.setOnClickListener(this);
        unzipPasswordButton = (Button) findViewById(R.id.bt_unzip_pw);
        unzipPasswordButton.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.bt_resource_pay);
        payButton.setOnClickListener(this);

        replyListView = (BbsListView) findViewById(R.id.common_list_view);
        replyListView.setOnItemClickListener(this);
        replyListView.setOnItemLongClickListener(this);
        //列表中间的分隔符高度置0
        replyListView.setDividerHeight(0);
        replyAdapter = new ReplyAdapter(this);
        replyListView.setAdapter(replyAdapter);

        // Must be a BbsPostPageListBean; setTitle on the next lines dereferences it without a
        // check.
        postPageInfo = (BbsPostPageListBean) getIntent().getSerializableExtra("data");
        bindBackButton();
        setTitle(postPageInfo.title);

        //加载一次数据
        reloadPost();
        //为了使WebView可以加载Https+Http混合内容，需要设置MixedContentMode 为0
        contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps link taps inside this WebView: loadUrl reloads the view with the target and
        // returning true stops the system from handing the URL to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //覆盖这个方法是为了让用户点击内容页面的链接的时候不会打开浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Lets audio or video embedded in rich post bodies start without a tap.
        contentWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever requests the fields still reference before the activity's views go
        // away.
        if (postTask != null) {
            postTask.cancel(true);
        }
        if (resourceTask != null) {
            resourceTask.cancel(true);
        }
        if (replyTask != null) {
            replyTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        //当离开本页面时候，把WebView清理掉
        if (contentWebView != null) {
            // WebView timers are shared by every WebView in the process, so they are resumed
            // before this one is destroyed.
            contentWebView.resumeTimers();
            contentWebView.destroy();
        }
    }

    /**
     * 设置标题栏菜单
     *
     * @param isOwner true 当前用户是帖子作者，菜单中显示修改项
     */
    private void setupMenu(final boolean isOwner) {

        MenuBean menu = new MenuBean();
        menu.setTitle("菜单");
        setMenuItems(menu);
        getTitleBar().setOnMenuItemClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuClick(View v, int position) {
                // Rebuilt on every menu tap, so switching isOwner only requires calling setupMenu
                // again.
                String[] items = isOwner ? new String[]{"网页版", "分享", "刷新", "修改"} : new String[]{"网页版", "分享", "刷新"};
                //构建Dialog
                ListDialog listDialog = new ListDialog(getActivity(), items);
                listDialog.setTitle("菜单");
                //展示Dialog
                listDialog.show();
                //设置点击回调
                listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                openUrl("http://bbs.forum.example/post/" + postPageInfo.id);
                                break;
                            case 1:
                                Intent textIntent = new Intent();
                                textIntent.setAction(Intent.ACTION_SEND);
                                textIntent.setType("text/plain");
                                textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                                // Share text is the post title, a blank line, the mobile post
                                // address built from the id, a blank line and a signature line.
                                textIntent.putExtra(Intent.EXTRA_TEXT, postPageInfo.title + "\n\nhttp://bbs.forum.example/m/post/" + postPageInfo.id + "\n\n分享来自：示例应用");
                                Intent shareIntent = Intent.createChooser(textIntent, "分享到");
                                startActivity(shareIntent);
                                break;
                            case 2:
                                reloadPost();
                                break;
                            case 3:
                                Intent intent = new Intent(getActivity(), BbsPublishPostActivity.class);
                                intent.putExtra("data", postDetail);
                                startActivityForResult(intent, 1100);
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1100 && resultCode == 1100) {
            reloadPost();
        } else if (requestCode == 1001 && resultCode == 1001) {
            // The editor returns "content" even when nothing was sent; it is kept as the draft for
            // the next edit.
            draftContent = data.getStringExtra("content");
            boolean send = data.getBooleanExtra("send", false);
            if (send) {
                MessageNotifier.getInstance(getActivity()).notifyEditSent();
                int index = data.getIntExtra("index", -1);
                // An index of -1 means no row was passed back, so the list is left untouched.
                if (index >= 0) {
                    replies.get(index).body = draftContent;
                    replyAdapter.notifyDataSetChanged();
                }
                draftContent = "";
            }
        } else if (requestCode == 1000 && resultCode == 1000) {
            draftContent = data.getStringExtra("content");
            boolean send = data.getBooleanExtra("send", false);
            if (send) {
                draftContent = "";
                MessageNotifier.getInstance(getActivity()).notifyReplySent();
                // Stays on the current page instead of moving to the last page; the jumpToEnd
                // selection only takes effect when currentPage is not 1.
                loadReplies(currentPage, true);
            }
        }
    }

    //点击事件,设置分页内容
    @Override
    public void onClick(View v) {
        // Resource buttons are matched by resource id and the others by their view ids; the only
        // registered view left for the final else is the reply button.
        if (v.getId() == R.id.bt_resource_pay) {
            // The confirmation reuses the pay button's label, which onSuccess set to the price
            // text.
            MessageDialog messageDialog = new MessageDialog(this, "是否确定" + payButton.getText().toString());
            messageDialog.setConfirmText("立即支付");
            messageDialog.setCancelText("取消");
            messageDialog.hideTitle();
            messageDialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                @Override
                public void onPositiveClick(View button) {
                    buyResource();
                }

                @Override
                public void onNegativeClick(View button) {

                }
            });
            messageDialog.show();
        } else if (v.getId() == R.id.bt_copy_url_code) {
            ToastUtils.showLongToast(getApplicationContext(), "复制成功");
            // Clipboard text is "下载地址：" plus the link and a newline, followed by "提取码：" and the
            // code only when a code is present.
            StringBuilder codeBuilder = new StringBuilder();
            codeBuilder.append("下载地址：").append(postDetail.downloadLink).append("\n");
            if (!TextUtils.isEmpty(postDetail.downloadCode)) {
                codeBuilder.append("提取码：").append(postDetail.downloadCode);
            }
            MethodsUtils.setClipBoard(codeBuilder.toString(), this);
        } else if (v.getId() == R.id.bt_unzip_pw) {
            ToastUtils.showLongToast(getApplicationContext(), "复制成功");
            if (!TextUtils.isEmpty(postDetail.resourcePass)) {
                MethodsUtils.setClipBoard("解压密码：" + postDetail.resourcePass, this);
            }
        } else if (v.getId() == sendMessageButton.getId()) {
            if (postDetail != null) {
                openPrivateMessage(postDetail.userName, postDetail.userId);
            }
        } else if (v.getId() == followButton.getId()) {
            // Toggles on postDetail.followed: following sends the user id as the request body to
            // "/follow", while unfollowing puts the id in the query and passes "DELETE" as the
            // third argument. The button label and the flag change only in onSuccess.
            if (postDetail != null && !postDetail.followed) {
                postTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
                    @Override
                    public void onSuccess(Object result, String message) {
                        ToastUtils.showLongToast(getActivity(), "已成功添加对 " + postDetail.userName + " 的关注");
                        followButton.setText("取消对 " + postDetail.userName + " 的关注");
                        postDetail.followed = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showLongToast(getActivity(), message);
                    }
                });
                postTask.execute("/follow", "" + postDetail.userId);
            } else if (postDetail != null) {
                postTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
                    @Override
                    public void onSuccess(Object result, String message) {
                        ToastUtils.showLongToast(getActivity(), "已成功取消对 " + postDetail.userName + " 的关注");
                        followButton.setText("添加对 " + postDetail.userName + " 的关注");
                        postDetail.followed = false;
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showLongToast(getActivity(), message);
                    }
                });
                postTask.execute("/follow?userId=" + postDetail.userId, "", "DELETE");
            }
        } else if (v.getId() == pageUpButton.getId()) {
            // Paging is bounded by 1 and maxPage. With maxPage 0, for example, page down always
            // reports the last page because 1 >= 0.
            if (currentPage <= 1) {
                ToastUtils.showShortToast(getApplicationContext(), "已经是第一页了");
            } else {
                currentPage--;
                loadReplies(currentPage, false);
            }
        } else if (v.getId() == pageDownButton.getId()) {
            if (currentPage >= maxPage) {
                ToastUtils.showShortToast(getApplicationContext(), "已经是最后一页了");
            } else {
                currentPage++;
                loadReplies(currentPage, false);
            }
        } else if (v.getId() == pageInfoButton.getId()) {
            showPageJumpDialog();
        } else if (v.getId() == pageStartButton.getId()) {
            currentPage = 1;
            loadReplies(currentPage, false);
        } else if (v.getId() == pageEndButton.getId()) {
            // Uses maxPage as last reported by ReplyLoadCallback.
            currentPage = maxPage;
            loadReplies(currentPage, false);
        } else {
            // bt_post_detail_reply
            replyToPost(null);
        }
    }

    //返回数据
    @Override
    public void onSuccess(Object data, String message) {
        BbsPostDetailBean pageInfo = JsonUtils2.fromJson(JsonUtils2.toJson(data), BbsPostDetailBean.class);
        if (pageInfo != null) {
            //如果是所有者,重新加载menu
            if (pageInfo.isOwner) {
                setupMenu(true);
            }
            postDetail = pageInfo;
            sendMessageButton.setText("发私信给" + postDetail.userName);
            followButton.setText((pageInfo.followed ? "取消对 " : "添加对 ") + postDetail.userName + " 的关注");
            String basicInfo = "楼主：" + pageInfo.userName + "\n等级：" + (pageInfo.level == null ? "无" : pageInfo.level) + "  积分" + pageInfo.point + " \n发表时间：" + pageInfo.createTime;
            basicInfoView.setText(basicInfo);
            if (pageInfo.richBody == 1 && (pageInfo.body.contains("https://") || (pageInfo.body.contains("http://") && pageInfo.body.contains("/>")))) {
                contentWebView.setVisibility(View.VISIBLE);
                easyContentView.setVisibility(View.GONE);
                // The HTML goes through HtmlImageScaler first and loads with an about:blank base
                // URL, so relative links in the body have no site to resolve against.
                String scaleHtml = HtmlImageScaler.scaleImages(pageInfo.body);
                contentWebView.loadDataWithBaseURL("about:blank", scaleHtml, "text/html", "utf-8", null);
            } else {
                contentWebView.setVisibility(View.GONE);
                easyContentView.setVisibility(View.VISIBLE);
                easyContentView.setText(Html.fromHtml(pageInfo.body.replace("\n", "<br/>")));
                easyContentView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
            // Audio, video, file and link lists are merged in that order, tagged with local types
            // 1 to 4. The tags are written onto the beans themselves, so postDetail's lists carry
            // them too.
            List<BbsPostAttachBean> attachArray = new ArrayList<>();
            //整合各个类型的数据到一起显示
            if (pageInfo.audioList != null) {
                for (int i = 0; i < pageInfo.audioList.size(); i++) {
                    BbsPostAttachBean attachmentBean = pageInfo.audioList.get(i);
                    attachmentBean.attachLocalType = 1;
                    attachArray.add(attachmentBean);
                }
            }
            if (pageInfo.videoList != null) {
                for (int i = 0; i < pageInfo.videoList.size(); i++) {
                    BbsPostAttachBean attachmentBean = pageInfo.videoList.get(i);
                    attachmentBean.attachLocalType = 2;
                    attachArray.add(attachmentBean);
                }
            }
            if (pageInfo.fileList != null) {
                for (int i = 0; i < pageInfo.fileList.size(); i++) {
                    BbsPostAttachBean attachmentBean = pageInfo.fileList.get(i);
                    attachmentBean.attachLocalType = 3;
                    attachArray.add(attachmentBean);
                }
            }
            if (pageInfo.linkList != null) {
                for (int i = 0; i < pageInfo.linkList.size(); i++) {
                    BbsPostAttachBean attachmentBean = pageInfo.linkList.get(i);
                    attachmentBean.attachLocalType = 4;
                    attachArray.add(attachmentBean);
                }
            }
            // When imageList is null the container is left as it was from the previous load;
            // otherwise it is rebuilt from scratch.
            if (pageInfo.imageList != null) {
                imageContainer.removeAllViews();
                for (int i = 0; i < pageInfo.imageList.size(); i++) {
                    View imageItem = LayoutInflater.from(BbsPostDetailActivity.this).inflate(R.layout.item_bbs_detail_image, null);
                    ImageView imageView = (ImageView) imageItem.findViewById(R.id.imageview);
                    image.ImageLoader.with(this).load(pageInfo.imageList.get(i).url).into(imageView);
                    imageItem.setContentDescription(pageInfo.imageList.get(i).desc);
                    imageContainer.addView(imageItem);
                }
            }

            // Always cleared, so a reload never duplicates attachment rows.
            attachContainer.removeAllViews();

            for (int i = 0; i < attachArray.size(); i++) {
                View attachItem = LayoutInflater.from(BbsPostDetailActivity.this).inflate(R.layout.text_view, null);
                TextView attachTextView = (TextView) attachItem.findViewById(R.id.text_view);
                BbsPostAttachBean attach = attachArray.get(i);
                // An empty fileName shows as blank and an empty desc as "无". displayName prefers
                // fileName and falls back to desc, so a file with neither is titled "无".
                String fileName = TextUtils.isEmpty(attach.fileName) ? "" : attach.fileName;
                String desc = TextUtils.isEmpty(attach.desc) ? "无" : attach.desc;
                switch (attach.attachLocalType) {
                    case 1:
                        attachTextView.setText("音频附件：" + fileName + "\n音频描述：" + desc);
                        break;
                    case 2:
                        attachTextView.setText("视频附件：" + fileName + "\n视频描述：" + desc);
                        break;
                    case 3:
                        attachTextView.setText("文件附件：" + fileName + "\n文件描述：" + desc);
                        break;
                    case 4:
                        attachTextView.setText("链接地址：" + attach.url + "\n链接描述：" + desc);
                        break;
                }
                String displayName = TextUtils.isEmpty(fileName) ? desc : fileName;
                // Audio and video (types 1 and 2) open BbsIjkplayerActivity with title, url and
                // the bean. Files (3) ask for confirmation before the token download. Links (4) go
                // to openUrl.
                attachItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = attach.url;
                        switch (attach.attachLocalType) {
                            case 1:
                            case 2:
                                Intent intentPlayAudio = new Intent(getActivity(), BbsIjkplayerActivity.class);
                                intentPlayAudio.putExtra("title", displayName);
                                intentPlayAudio.putExtra("url", url);
                                intentPlayAudio.putExtra("data", attach);
                                getActivity().startActivity(intentPlayAudio);
                                break;
                            case 3:
                                showDownloadDialog(displayName, url, attach);
                                break;
                            case 4:
                                openUrl(url);
                                break;
                        }

                    }
                });
                attachContainer.addView(attachItem);
            }

            // resourceType 1 to 4 map to fixed labels and anything else to "其他". The size is
            // formatted with two decimals, so 12.5 shows as "12.50". A paid count of 0 hides its
            // line, and an already paid resource hides the pay button.
            resourceContainer.setVisibility(pageInfo.isResource == 1 ? View.VISIBLE : View.GONE);
            if (pageInfo.isResource == 1) {
                switch (pageInfo.resourceType) {
                    case 1:
                        resourceTypeView.setText(getString(R.string.resource_type, "歌曲专辑"));
                        break;
                    case 2:
                        resourceTypeView.setText(getString(R.string.resource_type, "精品音乐"));
                        break;
                    case 3:
                        resourceTypeView.setText(getString(R.string.resource_type, "有声小说"));
                        break;
                    case 4:
                        resourceTypeView.setText(getString(R.string.resource_type, "综合资源"));
                        break;
                    default:
                        resourceTypeView.setText(getString(R.string.resource_type, "其他"));
                        break;
                }
                resourceDescView.setText(getString(R.string.resource_des, TextUtils.isEmpty(pageInfo.resourceDesc) ? "无描述" : pageInfo.resourceDesc));
                resourceSizeView.setText(getString(R.string.resource_size, new DecimalFormat("0.00").format(pageInfo.resourceSize)));
                resourceChannelView.setText(getString(R.string.resource_channel, TextUtils.isEmpty(pageInfo.downloadType) ? "未知" : pageInfo.downloadType));
                resourcePaidCountView.setText(getString(R.string.resource_pay_count, pageInfo.resourcePaidCount));
                resourcePaidCountView.setVisibility(pageInfo.resourcePaidCount == 0 ? View.GONE : View.VISIBLE);
                payButton.setVisibility(pageInfo.resourcePaid ? View.GONE : View.VISIBLE);
                // postDetail and pageInfo are the same object here. When both yueting and zuanshi
                // are positive, the zuanshi label set second is the one shown.
                if (postDetail.yueting > 0) {
                    payButton.setText(getString(R.string.resource_pay, pageInfo.yueting));
                }
                if (postDetail.zuanshi > 0) {
                    payButton.setText(getString(R.string.resource_pay_zuanshi, pageInfo.zuanshi));
                }
                copyLinkButton.setText(TextUtils.isEmpty(pageInfo.downloadCode) ? "复制下载链接" : "复制下载链接和提取码");
                copyLinkButton.setVisibility(TextUtils.isEmpty(pageInfo.downloadLink) ? View.GONE : View.VISIBLE);
                unzipPasswordButton.setVisibility(TextUtils.isEmpty(pageInfo.resourcePass) ? View.GONE : View.VISIBLE);
            }
            // Replies are requested only after the post itself loaded, using currentPage, which is
            // 1 after reloadPost.
            loadReplies(currentPage, false);
        }
    }

    @Override
    public void onError(int code, String message) {
        ToastUtils.showLongToast(getApplicationContext(), message);
    }

    //确认下载文件附件
    private void showDownloadDialog(String displayName, String url, BbsPostAttachBean attach) {
        MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setMessage("文件存储在内部存储 > 示例应用 > 论坛下载 > " + displayName);
        messageDialog.setConfirmText("开始下载");
        messageDialog.setCancelText("取消下载");
        messageDialog.setButtonListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View button) {
                fetchDownloadToken(attach.fileId, displayName);
            }

            @Override
            public void onNegativeClick(View button) {
                ToastUtils.showLongToast(getApplicationContext(), "已取消下载");
            }
        });
        messageDialog.show();
    }

    //获取下载token后下载文件
    private void fetchDownloadToken(final int fileId, final String fileName) {
        downloadTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object result, String message) {
                String url = "https://bbs.forum.example/api/download/" + fileId + "?token=" + result;
                downloadFile(url);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showLongToast(getApplicationContext(), "Token下载失败");
            }
        });
        downloadTask.execute("/download/" + fileId + "/token");
    }

    //下载文件
    public void downloadFile(String url) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAutoRename(false);
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例应用/论坛下载/";
        requestParams.setSaveFilePath(folderPath);
        requestParams.setAutoRename(true);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                ToastUtils.showLongToast(getApplicationContext(), "开始下载");
                loadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (loadingDialog.isShowing()) {
                    // Percent is current over total times 100, truncated: 512 of 2048 bytes gives
                    // 0.25 * 100, shown as "正在下载25%". It is updated only while the dialog is
                    // visible.
                    loadingDialog.setMessage("正在下载" + (int) ((float) (int) current / (float) total * 100) + "%");
                }
            }

            @Override
            public void onSuccess(File result) {
                loadingDialog.dismissIfShowing();
                ToastUtils.showLongToast(getApplicationContext(), "已下载完成");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showLongToast(getApplicationContext(), "下载错误");
                loadingDialog.dismissIfShowing();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismissIfShowing();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //购买资源
    private void buyResource() {
        postTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object result, String message) {
                ToastUtils.showLongToast(getActivity(), "购买成功");
                reloadPost();
                String completeMsg;
                if (postDetail.zuanshi > 0) {
                    completeMsg = "购买成功，花费" + postDetail.zuanshi + "个钻石";
                } else {
                    completeMsg = "购买成功，花费" + postDetail.yueting + "个悦听币";
                }
                MessageDialog messageDialog = new MessageDialog(getActivity(), completeMsg);
                messageDialog.hideButton(1);
                messageDialog.hideTitle();
                messageDialog.show();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showLongToast(getActivity(), "购买失败,请检查余额后重试");
            }
        });

        postTask.execute("/post/" + postDetail.id + "/resource/buy", "");
    }

    /**
     * 清空回复列表并重新加载帖子详情
     */
    private void reloadPost() {
        currentPage = 1;
        maxPage = 0;
        replies.clear();
        replyAdapter.notifyDataSetChanged();
        if (postTask != null) {
            postTask.cancel(true);
            postTask = null;
        }
        postTask = new BbsRequestTask(this, this);
        postTask.execute("/post/" + postPageInfo.id);
    }

    private void openPrivateMessage(String userName, int userId) {
        // PersonalLetterEditActivity receives the recipient as the "id" and "name" extras.
        Intent sendPMIntent = new Intent(this, PersonalLetterEditActivity.class);
        sendPMIntent.putExtra("id", userId);
        sendPMIntent.putExtra("name", userName);
        startActivity(sendPMIntent);
    }

    // 以用户默认的网页浏览器打开url指向的网页
    private void openUrl(String url) {
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLongToast(getApplicationContext(), "链接无效");
        }
    }

    //回复帖子或楼层
    public void replyToPost(BbsReplyInfoBean replyInfoBean) {
        String token = UserSettings.getBbsUserToken(this);
        if (TextUtils.isEmpty(token)) {
            //未登录,去登录
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getActivity(), ReplyPostEditActivity.class);
        intent.putExtra("isReply", false);
        intent.putExtra("data", replyInfoBean);
        intent.putExtra("postId", postPageInfo.id);
        intent.putExtra("content", draftContent);
        startActivityForResult(intent, 1000);
    }

    /**
     * Opens the same editor in change mode under request code 1001. The row index travels along so
     * onActivityResult can patch replies in place. The signature suffix "<br/><br/>来自：示例应用" is
     * stripped from the body before editing.
     */
    private void editReply(BbsReplyInfoBean bean, int index) {
        Intent intent = new Intent(getActivity(), ReplyPostEditActivity.class);
        intent.putExtra("isReply", true);
        intent.putExtra("isChange", true);
        intent.putExtra("data", bean);
        intent.putExtra("index", index);
        intent.putExtra("content", bean.body.replace("<br/><br/>来自：示例应用", ""));
        startActivityForResult(intent, 1001);
    }

    /**
     * 每页20个楼层，从第一楼到第N楼，按顺序排列。例如，1~20号楼层在第一页，21~40在第二页，递增
     *
     * @param pageNum   页码
     * @param jumpToEnd true 跳转到结尾
     */
    private void loadReplies(int pageNum, boolean jumpToEnd) {
        // Cancels any in-flight page request before starting the new one. Each request gets its
        // own ReplyLoadCallback carrying its jumpToEnd flag.
        if (replyTask != null) {
            replyTask.cancel(true);
        }
        replyTask = new BbsRequestTask(this, new ReplyLoadCallback(this, jumpToEnd));
        replyTask.execute("/reply" + "?postId=" + postPageInfo.id + "&pageNum=" + pageNum + "&pageSize=20" + "&authorOnly=false");
    }

    //跳页
    public void showPageJumpDialog() {
        final InputDialog dialog = new InputDialog(this);
        dialog.hideTitle();
        dialog.setHint("页码最大" + maxPage + "页");
        dialog.getInput().setSelectAllOnFocus(true);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // 设置可获取焦点
                dialog.getInput().setFocusable(true);
                // 请求焦点
                dialog.getInput().requestFocus();
                // 使键盘弹起
                KeyBoardUtils.openKeybord(dialog.getInput(), getActivity());
                super.handleMessage(msg);
            }
        };
        handler.sendEmptyMessageDelayed(0, 300);
        dialog.getInput().setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.getInput().setImeOptions(EditorInfo.IME_ACTION_SEND);
        dialog.getInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        // Rejects blank input, "0" and values above maxPage, and non-numeric text
                        // lands in the NumberFormatException branch. With maxPage 5, "3" loads
                        // page 3 and "7" is rejected. Returning false leaves the editor action to
                        // default handling.
                        if ("".equals(dialog.getInput().getText().toString().trim()) || "0".equals(dialog.getInput()
                                .getText().toString().trim())
                                || Integer.parseInt(dialog.getInput().getText().toString().trim()) > maxPage) {
                            ToastUtils.showShortToast(getActivity(), "请输入正确页码,不能超过" + maxPage + "页");
                        } else {
                            KeyBoardUtils.closeKeybord(dialog.getInput(), getActivity());
                            currentPage = Integer.parseInt(dialog.getInput().getText().toString().trim());
                            loadReplies(currentPage, false);
                            dialog.dismiss();
                        }
                    } catch (NumberFormatException e) {
                        ToastUtils.showShortToast(getActivity(), "请输入正确页码,不能超过" + maxPage + "页");
                    }
                }
                return false;
            }
        });
        // Pre-fills only when the draft is purely digits, so reply text never appears as a page
        // number.
        if (!TextUtils.isEmpty(draftContent) && TextUtils.isDigitsOnly(draftContent)) {
            dialog.setText(draftContent);
        }
        dialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onPositiveClick(View button, EditText input) {

                try {
                    if ("".equals(dialog.getInput().getText().toString().trim()) || "0".equals(dialog.getInput()
                            .getText().toString().trim())
                            || Integer.parseInt(dialog.getInput().getText().toString().trim()) > maxPage) {
                        ToastUtils.showShortToast(getActivity(), "请输入正确页码");
                    } else {
                        currentPage = Integer.parseInt(dialog.getInput().getText().toString().trim());
                        loadReplies(currentPage, false);
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showShortToast(getActivity(), "请输入正确页码");
                }
            }

            @Override
            public void onNegativeClick(View button, EditText input) {

            }
        });
        // Limits typed characters to 0 to 9. setKeyListener also applies this listener's phone
        // input type, replacing the text type set above.
        dialog.getInput().setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        dialog.show();
    }

    /**
     * list长按发私信
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Offers a single private-message entry for the long-pressed row; position is captured
        // from the long press, not from the dialog row. Returning true consumes the long press so
        // onItemClick does not also fire.
        ListDialog listDialog = new ListDialog(getActivity(), new String[]{"私信"});
        listDialog.setTitle("菜单");
        listDialog.show();
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int viewPosition, long id) {
                BbsReplyInfoBean bbsReplyInfoBean = replies.get(position);
                openPrivateMessage(bbsReplyInfoBean.userName, bbsReplyInfoBean.userId);
            }
        });
        return true;
    }

    /**
     * 点击回复：自己的回复进入编辑页面，否则回复该楼层
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The user's own reply (isOwner) opens the editor with its position; any other reply opens
        // a reply to that floor.
        BbsReplyInfoBean bbsReplyInfoBean = replies.get(position);
        if (bbsReplyInfoBean.isOwner == true) {
            editReply(bbsReplyInfoBean, position);
        } else {
            replyToPost(bbsReplyInfoBean);
        }
    }

    /**
     * Posted by ReplyListHandler 300 ms after a page other than 1 loads without jumpToEnd. It
     * sends a hover-enter accessibility event to the list's first visible child, reaching the
     * activity through the handler and callback chain.
     */
    private static class ScrollHandler extends Handler {
        final ReplyListHandler listHandler;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listHandler.callback.activity.replyListView.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }

        ScrollHandler(ReplyListHandler listHandler, Looper mainLooper) {
            super(mainLooper);
            this.listHandler = listHandler;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the WebView pauses and resumes together with the activity.
        contentWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentWebView.onResume();
    }

    /**
     * 回复列表适配器
     */
    public class ReplyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean hideReplyTime;

        public ReplyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            //是否隐藏回复时间
            hideReplyTime = (boolean) SPUtils.get(context, "bbs_setting", "switch_shielding_reply_time", false);
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            // Standard view-holder reuse: the three text views are looked up once per inflated row
            // and kept in the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bbs_reply, null);
                holder = new ReplyViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_reply_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_reply_time);
                holder.bodyView = (TextView) convertView.findViewById(R.id.item_reply_body);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            String title;
            BbsReplyInfoBean bean = (BbsReplyInfoBean) getItem(position);
            if (bean == null) {
                return convertView;
            }
            //status：1已删除 2已屏蔽，其他按正常回复显示
            boolean isDeleted = bean.status == 1 || bean.status == 2;
            holder.bodyView.setVisibility(isDeleted ? View.GONE : View.VISIBLE);
            holder.timeView.setVisibility(isDeleted ? View.GONE : View.VISIBLE);
            switch (bean.status) {
                case 1:
                    holder.titleView.setText(bean.floor + "楼, 该楼回复已被删除");
                    break;
                case 2:
                    holder.titleView.setText(bean.floor + "楼, 该楼回复已被屏蔽");
                    break;
                default:
                    title = bean.floor + "楼  ";
                    // Manager marking wins over author marking. Floor 5 by the post's author
                    // answering floor 3 reads "5楼  (楼主)name  回复  3楼说：".
                    if (bean.isManager == 1) {
                        title += "(管理员)" + bean.userName;
                    } else if (postDetail != null && bean.userId == postDetail.userId) {
                        title += "(楼主)" + bean.userName;
                    } else {
                        title += bean.userName;
                    }
                    if (bean.parentFloor > 0) {
                        title += "  回复  " + bean.parentFloor + "楼";
                    }
                    title += "说：";
                    holder.titleView.setText(title);
                    String body;
                    if (!TextUtils.isEmpty(bean.body)) {
                        // The converted body is written back into the bean, so later binds and
                        // editReply see <br/> instead of newlines. A second pass finds no "\n" and
                        // changes nothing.
                        body = bean.body.replace("\n", "<br/>");
                        bean.body = body;
                        holder.bodyView.setText(Html.fromHtml(body));
                    } else {
                        holder.bodyView.setText("");
                    }
                    // Re-applied on every normal bind because recycled rows may come from a
                    // deleted row where the time was hidden.
                    holder.timeView.setVisibility(hideReplyTime ? View.GONE : View.VISIBLE);
                    holder.timeView.setText("回复时间：" + bean.createTime);
                    break;
            }
            return convertView;
        }


        class ReplyViewHolder {
            TextView titleView;
            TextView bodyView;
            TextView timeView;
        }
    }

    /**
     * Reply-page callback holding the activity and the jumpToEnd flag of one request. On success
     * it updates maxPage and the "current/max" label, for example "2/7". A page count of 0 shows
     * the empty message and stops with the list left empty. Otherwise the header is restored and a
     * ReplyListHandler fills the list after 400 ms.
     */
    private static class ReplyLoadCallback implements BbsRequestTask.ResultCallback {
        final BbsPostDetailActivity activity;
        final boolean jumpToEnd;

        @Override
        public void onError(int code, String message) {
            activity.replyLoaded = true;
            ToastUtils.showLongToast(activity.getApplicationContext(), message);
        }

        @Override
        public void onSuccess(Object data, String message) {
            activity.replyLoaded = true;
            BbsReplyListBean replyList = JsonUtils2.fromJson(JsonUtils2.toJson(data), BbsReplyListBean.class);
            if (replyList != null) {
                // A null conversion skips this block, so maxPage keeps its previous value.
                activity.maxPage = replyList.pages;
                activity.pageInfoButton.setText(activity.currentPage + "/" + activity.maxPage);
                activity.pageInfoButton.setContentDescription("第" + activity.currentPage + "页共" + activity.maxPage + "页");
            }
            if (activity.maxPage == 0) {
                //当最大页面（总页面）为0时显示
                activity.replyTitleView.setText("当前没有评论，快去发表评论抢沙发吧");
                return;
            }
            activity.replyTitleView.setText(activity.replyTitleText);
            // The list is emptied now and refilled only when the delayed handler runs.
            if (activity.replies.size() > 0) {
                activity.replies.clear();
                activity.replyAdapter.notifyDataSetChanged();
            }
            ReplyListHandler handler = new ReplyListHandler(this, activity.getMainLooper(), replyList);
            handler.sendEmptyMessageDelayed(0, 400);

        }

        ReplyLoadCallback(BbsPostDetailActivity activity, boolean jumpToEnd) {
            this.activity = activity;
            this.jumpToEnd = jumpToEnd;
        }
    }

    /**
     * Runs on the main looper to replace the list with the loaded page. Only on pages other than 1
     * with rows does it move the list. jumpToEnd selects position replies.size(), otherwise 0
     * followed by the ScrollHandler accessibility event 300 ms later. Page 1 keeps its scroll
     * position.
     */
    private static class ReplyListHandler extends Handler {
        final ReplyLoadCallback callback;
        final BbsReplyListBean replyList;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BbsPostDetailActivity activity = callback.activity;
            activity.replies.clear();
            activity.replies.addAll(replyList.list);
            activity.replyAdapter.notifyDataSetChanged();
            if (activity.currentPage != 1 && activity.replies.size() > 0) {
                activity.replyListView.setSelection(callback.jumpToEnd ? activity.replies.size() : 0);
                if (!callback.jumpToEnd) {
                    new ScrollHandler(this, callback.activity.getMainLooper()).sendEmptyMessageDelayed(0, 300);
                }
            }
        }

        ReplyListHandler(ReplyLoadCallback callback, Looper mainLooper, BbsReplyListBean replyList) {
            super(mainLooper);
            this.callback = callback;
            this.replyList = replyList;
        }
    }
}
