/*
 * Turns a chosen music item into download jobs, either directly or after asking a remote parse
 * request for the real address. handleDownloadAction picks the route by type. Audio file URLs, and
 * type 93 URLs, become a DownloadBean straight away. Other URLs go through queueMusicDownload,
 * whose callback adds the address returned in tid. Every route ends in
 * DownloadHelper.startDownloadTasks. openDownloadSelect instead turns album entries into AudioList
 * items and opens DownloadSelectActivity to let the user choose. All methods rely on the same
 * mContext to start services and activities and to show toasts.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.download.DownloadSelectActivity;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.TidBean;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.model.AudioList;
import com.wellelor.lib.utils.AppUtils;

import app.calendar.ToastUtils;

import app.util.DownloadHelper;
import app.util.StringUtils2;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicDownloadHelper {
  private Context mContext;

  public MusicDownloadHelper(Context context) {
    this.mContext = context;
  }

  /**
   * The file name is the title cut at its last dot, so "song.mp3" becomes "song" and "a.b.mp3"
   * becomes "a.b"; a title without a dot is kept whole. The title must not be null, since contains
   * is called on it.
   */
  private DownloadBean createDownloadBean(String url, String title, String file_dir) {
    DownloadBean bean = new DownloadBean();
    bean.setUrl(url);
    if (title.contains(".")) {
      bean.setFileName(title.substring(0, title.lastIndexOf(".")));
    } else {
      bean.setFileName(title);
    }
    bean.setFileDir(file_dir);
    return bean;
  }

  // 检测到音乐下载(不带扩展名) URL
  private void queueMusicDownload(String url, final String title, String site) {
    // Final because the anonymous callback adds to it after the request finishes.
    final ArrayList<DownloadBean> list = new ArrayList<>();
    HashMap<String, Object> music_map = new HashMap<>();
    music_map.put("application", "klby");
    music_map.put("version", AppUtils.getVerName(mContext));
    music_map.put("interaction", 1);
    music_map.put("window", "yssj");
    // The source URL and title are URL-encoded before they go into the request; the time field is
    // in seconds.
    music_map.put("tid", NbsRequestTask.urlEncode(url));
    music_map.put("device", "android");
    music_map.put("class", "jx");
    music_map.put("title", NbsRequestTask.urlEncode(title));
    music_map.put("time", NbsRequestTask.nowSeconds());
    music_map.put("site", site);
    music_map.put("interface_class", 2);

    NbsRequestTask parseTask =
        new NbsRequestTask(
            mContext,
            new NbsRequestTask.NbsRequestCallback() {
              @Override
              public void onSuccess(String response, String method) {
                // An empty response or a parsed bean without a tid starts no download.
                if (TextUtils.isEmpty(response)) {
                  ToastUtils.showLongToast(
                      mContext,
                      "");
                } else {
                  TidBean bean = JsonUtils2.fromJson(response, TidBean.class);
                  if (bean != null && !TextUtils.isEmpty(bean.getTid())) {
                    list.add(
                        createDownloadBean(bean.getTid(), title, "/有声世界单曲下载/"));
                    DownloadHelper.startDownloadTasks(mContext, list);
                    ToastUtils.showLongToast(
                        mContext,
                        "");
                  }
                }
              }

              @Override
              public void onFailure(int errorCode, String failureDetails) {
                ToastUtils.showLongToast(
                    mContext,
                    "");
              }
            },
            false,
            false);

    // Passes the query string built from the map, the map's "class" value and the same map as
    // JSON; the result arrives later in the callback.
    parseTask.execute(
        NbsRequestTask.buildQuery(music_map),
        music_map.get("class").toString(),
        JsonUtils2.toJson(music_map));
  }

  /**
   * Entries with an empty title are skipped, so the returned list can be shorter than tids. The
   * list is sent to DownloadSelectActivity as JSON in "data", with the target directory in "dir".
   */
  public ArrayList<AudioList> openDownloadSelect(
      ArrayList<MusicAlbumBean> tids, String value) {
    ArrayList<AudioList> mAudioList = new ArrayList<>();
    for (int i = 0; i < tids.size(); i++) {
      AudioList item = new AudioList();
      item.setUrl(StringUtils2.toPlainString(tids.get(i).getTid()));
      item.setValue(tids.get(i).getValue());
      String title = tids.get(i).getTitle();
      item.setSite(tids.get(i).getSite());
      if (!TextUtils.isEmpty(title)) {
        item.setName(title);
        mAudioList.add(item);
      }
    }

    Intent intent = new Intent(mContext, DownloadSelectActivity.class);
    intent.putExtra("dir", value);
    intent.putExtra("data", JsonUtils2.toJson(mAudioList));
    mContext.startActivity(intent);
    return mAudioList;
  }

  /**
   * Type values other than 95, 94 and 93 do nothing.
   */
  public void handleDownloadAction(Object selected, String title, String site, int type) {
    ArrayList<DownloadBean> list = new ArrayList<>();
    String url = StringUtils2.toPlainString(selected);
    switch (type) {
        // 检测到音乐下载(带扩展名) URL
      case 95:
        // Uri.encode leaves the listed characters as they are, so scheme, path, query separators
        // and existing %-escapes survive; other characters, such as spaces or Chinese letters, are
        // escaped.
        if (StringUtils2.isAudioFileName(url)) {
          list.add(
              createDownloadBean(
                  Uri.encode(url, "-![.:/,%?&=]"),
                  title,
                  "/有声世界单曲下载/"));
          DownloadHelper.startDownloadTasks(mContext, list);
          ToastUtils.showLongToast(
              mContext,
              "");
        } else {
          queueMusicDownload(url, title, site);
        }
        break;
        // 检测到音乐下载(不带扩展名) URL
      case 94:
        queueMusicDownload(url, title, site);
        break;
        // 检测到音频流动下载
      case 93:
        // Unlike type 95, the URL is used unencoded.
        list.add(
            createDownloadBean(
                url,
                title,
                "/有声世界单曲下载/"));
        DownloadHelper.startDownloadTasks(mContext, list);
        ToastUtils.showLongToast(
            mContext,
            "");
        break;
      default:
        break;
    }
  }
}
