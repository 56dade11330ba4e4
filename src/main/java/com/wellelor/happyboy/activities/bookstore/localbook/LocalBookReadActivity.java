/*
 * Runs the reading screen for a local book: it picks the book from a shared or opened Uri, from
 * intent extras or from the last book saved in preferences, then loads it as text and shows it
 * either as pages in bookView or as a jingdu paragraph list. Files that are not txt are first
 * turned into a txt under BookPaths.BOOK_DIR, either by the doc/docx exporters inside LoadBookTask
 * or by forwarding PDFs to PdfParserActivity. Once loaded, speech can be driven by remote keys,
 * media buttons, shake, broadcasts and menu entries, and background music follows the same
 * play/pause path. Phone calls, screen-off, sleep and Home-key events stop speech or hand it to
 * BookReaderService. Reading position is saved through saveReadingState on pause and before every
 * handoff. The loaded book lives in the static readerContext, so a new instance opening the same
 * path reuses it instead of loading again.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.SleepModelSettingActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.happyboy.activities.bookstore.localbook.service.BookReaderService;
import com.wellelor.happyboy.activities.bookstore.localbook.view.ReaderBookView;
import com.wellelor.happyboy.activities.bookstore.localbook.view.SearchDialog;
import com.wellelor.happyboy.pdf.PdfParserActivity;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.MethodsUtils;
import com.wellelor.lib.utils.SDCardUtils;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import app.calendar.ToastUtils;

import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;
import app.util.DialogHelper;
import app.util.JsonUtils2;

import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;

import app.database.BookDatabase;
import app.database.BookInfo;
import app.database.BookMark;

import app.reader.BookmarkHelper;
import app.reader.ParagraphListController;

import app.export.ActivityBookExporter;
import app.export.BookExporter;
import export.ExportUtils;

import app.reader2.LoadCallback;
import app.reader2.ReaderController;

import callback2.PostingCallback;

import app.storage.BookPaths;

import app.storage.StorageUtils;
import app.storage.StoragePaths;

import app.util.ShakeDetector;
import app.media2.TxtFileOpener;
import app.media2.UriPathUtils;

import app.notification.NotificationHelper;

import menu.ActionMenuHelper;

import app.ui.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnAudioFocusChangeListener so the activity can pass itself to requestAudioFocus in
 * onCreate and to abandonAudioFocus in onDestroy; the focus callback body is empty.
 */
public class LocalBookReadActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Collects the digits typed on a remote or keypad until DPAD_CENTER commits them as a page
	 * number or the keyTimeout message 1001 clears them.
	 */
	private StringBuilder numberBuffer = new StringBuilder();
	/**
	 * 按键超时
	 */
	private static final int keyTimeout = ViewConfiguration.getDoubleTapTimeout() * 6;
	/**
	 * 是否正在输入数字跳页
	 */
	private boolean isNumberEntry = false;
	/**
	 * The what code uiHandler uses to write a page label into pageTextView; updatePageLabel in
	 * bookInfoListener posts it so the label is set on the handler's thread.
	 */
	private final static int BACK_MSG = 1;// 标记
	public static int SEARCH_REQUEST_CODE = 1121;
	private HomeKeyReceiver homeKeyReceiver;
	/**
	 * Static, so the loaded book outlives this instance: loadTxtFile compares its FilePath with
	 * the requested path and skips reloading on a match, and every path that switches books calls
	 * clear() and sets it to null first.
	 */
	public static TxtReaderContext readerContext; //
	private String bookPath;
	/**
	 * 加入music
	 ****/
	public MediaPlayer musicPlayer = null;
	private ShakeDetector shakeDetector;
	/**
	 * musicWhich and musicVolume come from loadReaderSettings and are passed to StorageUtils each
	 * time startMusic rebuilds the player.
	 */
	public int musicWhich;
	public int musicVolume;
	private receiveMark markReceiver = null;
	private PhoneCallListener phoneListener;// 电话监听
	private TelephonyManager telephonyManager;// 获得系统服务，电话系统等
	public final String screenOffAction = "android.intent.action.SCREEN_OFF";
	/**
	 * Empty key set handed to ControlKeyBroadcaster when remote-key listening is switched on in
	 * onResume and by the menu's mode switches.
	 */
	private char[] controlKeys = new char[]{};
	/**
	 * Seconds counted by handler message 5 while the doc/docx progress dialog is visible; it is
	 * never reset, so a second conversion keeps counting from the earlier total.
	 */
	private int elapsedSeconds = 0;

	// 电话状态监听
	class PhoneCallListener extends PhoneStateListener {
		/**
		 * Ringing or off-hook stops speech and marks callIdle false so the screen-off handoff in
		 * receiveMark is skipped during a call; idle only restores the flag and does not resume
		 * speech.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
				// 通话中停止朗读
				bookView.stopSpeech();
				callIdle = false;
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (!callIdle) {
					callIdle = true;
				}
			}
		}
	}

	/**
	 * Handles screen-off, sleep and time-over broadcasts registered in onCreate; actions without a
	 * case reach the default branch and change nothing.
	 */
	public class receiveMark extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == null) {
				return;
			}
			final String action = intent.getAction();// 获得广播动作名
			switch (action) {
			case "android.intent.action.SCREEN_OFF":
				// Hands reading to BookReaderService only when background reading is enabled, the
				// page view (not jingdu) is active and speech is running.
				if (backgroundRead && !isJingduMode() && bookView.isSpeaking()) {
					Intent intentService = new Intent(getActivity(), BookReaderService.class);// 后台服务
					intentService.putExtra("filePath", bookPath);
					intentService.putExtra("txtNames", bookName);
					// isSpeaking is read before stopSpeech below, so the service receives the
					// running state rather than the stopped one.
					intentService.putExtra("isSpeaking", bookView.isSpeaking());
					// During a call nothing happens here and the activity keeps running; the state
					// is saved before speech stops so the service can resume from the same
					// position.
					if (callIdle) {
						saveReadingState();
						bookView.stopSpeech();
						startService(intentService);
						settingsEditor.putBoolean("isOpenMusic", isMusicOn);
						settingsEditor.commit();
						finish();
					}
				}
				break;
			case "com.wellelor.service.SLEEP":// 进入睡眠模式
				saveReadingState();
				bookView.stopSpeech();
				pauseMusic();
				AppHelper.resetSleepSettings(getActivity());
				break;
			case "time_over":// 时间结束
				// 保存
				saveReadingState();
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 直接监听系统的蓝牙设备
	 */
	private ShortcutBroadcast shortcutReceiver;

	/**
	 * Either of the two switch actions registered in onCreate toggles speech and music together,
	 * the same toggle used by media buttons and shake; it is ignored in jingdu mode.
	 */
	public class ShortcutBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-empty action counts, since the filter admits only the two switch actions.
			if (!TextUtils.isEmpty(intent.getAction()) && !isJingduMode()) {
				if (bookView.isSpeaking()) {
					bookView.stopSpeech();
					pauseMusic();
				} else {
					bookView.resumeSpeech();
					startMusic();
				}
			}
		}
	}

	public boolean isMusicOn = false;// 背景音乐切换
	public boolean backgroundRead = false; // 设置后台朗读的变量
	public boolean needsRefresh = false; // 是否要刷新的判断参数
	private ListView jingduListView;
	private TextView pageTextView;
	private ReaderBookView bookView;
	private SharedPreferences boyinfoPrefs;
	private SharedPreferences.Editor settingsEditor;

	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set when the txt finishes loading (or is reused from memory); showMenuDialog does nothing
	 * until it is true.
	 */
	private boolean isBookLoaded = false;
	/**
	 * True while no call is active; read by the screen-off branch of receiveMark.
	 */
	private boolean callIdle = true;

	/**
	 * Single dispatcher that background threads and callbacks use to touch the UI: 1001 ends digit
	 * entry, BACK_MSG sets the page label, 2 closes the loading dialog, 3 toasts a failure text, 4
	 * opens the book, 5 ticks the conversion timer, 6 marks the book loaded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent delayed by keyTimeout from handleKeyEvent; it drops partly typed digits if the
			// user stops typing.
			if (msg.what == 1001) {
				isNumberEntry = false;
				numberBuffer.setLength(0);
			} else if ((msg.what == BACK_MSG)) {
				String pageLabel = (String) msg.obj;
				pageTextView.setText(pageLabel);
			} else if ((msg.what == 2)) {
				// 加载完成了需要把loadingDialog给关掉
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismissIfShowing();// 取消dialog
				}
			} else if ((msg.what == 3)) {
				// 打开某本书失败
				ToastUtils.showLongToast(getApplicationContext(), (String) msg.obj);
			} else if ((msg.what == 4)) {
				// 打开书籍
				openBook();
			} else if ((msg.what == 5)) {
				// Runs once per second while the progress dialog is showing; LoadBookTask starts
				// it and removes pending ticks when it finishes.
				elapsedSeconds += 1;
				if (progressDialog.isShowing()) {
					if (elapsedSeconds > 60) {
						// Over 60 seconds the minutes and the remaining seconds are joined with
						// empty separators, e.g. 125 seconds gives 125/60 = 2 and 125 - 120 = 5.
						progressDialog.setMessage("" + elapsedSeconds / 60 + "" + (elapsedSeconds - elapsedSeconds / 60 * 60) + "");
					} else {
						progressDialog.setMessage("" + elapsedSeconds + "");
					}
					// Re-posting itself keeps the clock going; once the dialog is dismissed the
					// check above fails and the chain stops.
					uiHandler.sendEmptyMessageDelayed(5, 1000);
				}
			} else if (msg.what == 6) {
				// Message 6 only sets isBookLoaded; the load callbacks in loadTxtFile set the flag
				// directly.
				isBookLoaded = true;
			}
		}
	};

	/** 同目录下待朗读的书籍 */
	private ArrayList<TxtFileMsg> pendingBooks = new ArrayList<>();
	/** 当前打开的书籍信息 */
	private BookInfo currentBookmark;
	/** 数据库信息实例 */
	private BookDatabase bookmarkDb;

	/**
	 * Display file name of the book; it is the key for BookDatabase lookups in loadCurrentBook and
	 * the source of bookBaseName.
	 */
	private String bookName;

	private String bookBaseName;

	/**
	 * Optional path of a chapter JSON file from the "tocPath" extra; loadChapters reads and
	 * deletes it, and loadTxtFile passes whether it is set to TxtFileOpener.
	 */
	private String chapterJsonPath;

	/**
	 * True while loadChapters is working; both menus refuse to open the chapter list until it
	 * clears.
	 */
	private boolean chaptersLoading;
	/**
	 * 精读模式的段落列表
	 */
	private ParagraphListController readerPresenter;

	/**
	 * 根据当前书籍状态获取配置文件内的目录信息，如果没有，则开启一个线程做读取目录操作
	 */
	public void loadChapters() {
		// The flag is cleared on every exit path, on the worker thread in the background case.
		chaptersLoading = true;
		// Chapters are cached in the "sp_chapter" preferences keyed by the book's FilePath, so a
		// book already parsed skips all work below.
		String json = (String) SPUtils.get(this, "sp_chapter", readerContext.getFileMsg().FilePath, "");
		// "[]" is treated like a missing entry, so an empty cached list triggers a new attempt.
		if (TextUtils.isEmpty(json) || json.equals("[]")) {
			if (!TextUtils.isEmpty(chapterJsonPath)) {
				json = ExportUtils.readFileText(chapterJsonPath);
				ArrayList<Chapter> chapters = JsonUtils2.fromJson(json, new TypeToken<ArrayList<Chapter>>() {
				});
				// The JSON file is deleted after one read; if parsing returned null the code falls
				// through to the in-memory path below.
				File file = new File(chapterJsonPath);
				if (file.exists()) {
					file.delete();
				}
				if (null != chapters) {
					// Off the UI thread, the parsed list is stored in readerContext and
					// UriPathUtils.getChapters builds the cached list from it; message 2 then
					// closes the loading dialog.
					new Thread() {
						@Override
						public void run() {
							super.run();
							readerContext.setChapters(chapters);
							ArrayList<Chapter> chapters = UriPathUtils.getChapters(readerContext);
							SPUtils.put(getActivity(), "sp_chapter", readerContext.getFileMsg().FilePath, JsonUtils2.toJson(chapters));
							uiHandler.sendEmptyMessage(2);
							chaptersLoading = false;
						}
					}.start();
					return;
				}
			}
			// Without an external chapter file, the list is built synchronously from chapters
			// already on readerContext; with none, nothing is cached and the next call tries
			// again.
			if (readerContext.getChapters() != null) {
				ArrayList<Chapter> chapters = UriPathUtils.getChapters(readerContext);
				json = JsonUtils2.toJson(chapters);
				SPUtils.put(LocalBookReadActivity.this, "sp_chapter", readerContext.getFileMsg().FilePath, json);
			}
			chaptersLoading = false;
		} else {
			chaptersLoading = false;
		}
	}

	/**
	 * Queries the content resolver for the "_display_name" column and returns the first row's
	 * value, or null when there is no row, no cursor or the query throws.
	 */
	public String queryDisplayName(Uri uri) {
		String displayName = null;
		try {
			Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					displayName = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayName;
	}

	/**
	 * 返回精读模式的段落列表控制器，没有则创建
	 * @return 段落列表控制器
	 */
	public ParagraphListController getParagraphController() {
		// Created once per activity and reused; getParagraphController is the only place that
		// creates it, so callers use it instead of the field.
		if (readerPresenter != null) {
			return readerPresenter;
		}
		readerPresenter = new ParagraphListController(this, jingduListView, readerContext, bookInfoListener, bookmarkDb);
		return readerPresenter;
	}

	/**
	 * 从Intent中获得打开的Uri，分享和直接打开两种方式
	 * @return
	 */
	public Uri getIntentUri() {
		Intent intent = getIntent();
		if (intent == null) {
			return null;
		}
		Uri uri = null;
		// A share (ACTION_SEND) carries the file in EXTRA_STREAM; any other launch uses the intent
		// data, which may be null.
		if ((intent.getAction() != null) && intent.getAction().equals(Intent.ACTION_SEND)) {
			uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		} else {
			uri = intent.getData();
		}
		return uri;
	}

	/**
	 * 数据和控件初始化
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initViews() {
		pageTextView = (TextView) findViewById(R.id.book_page);
		jingduListView = (ListView) findViewById(R.id.lv_jingdu);
		bookView = (ReaderBookView) findViewById(R.id.book_view);

		// Needs the three views just found, and runs before parseIntent, so only the visibility
		// part applies here because readerContext is not set up yet by this activity.
		switchReadMode();
		bookView.setOnBookInfoSaveListener(bookInfoListener);

		// prefs belongs to the base activity; the editor is reused to save the music flag on back,
		// screen-off handoff and destroy.
		settingsEditor = this.prefs.edit();

		try {
			isMusicOn = this.prefs.getBoolean("isOpenMusic", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadReaderSettings();// 朗读背景和字体
		// parseIntent only decides bookPath and bookName; loading starts from message 4, posted
		// 500 ms later so openBook runs after onCreate has completed.
		parseIntent();

		uiHandler.sendEmptyMessageDelayed(4, 500);
	}

	/**
	 * 跳转，具体跳转页码或段落 打开对话框，手动输入页码或者段落
	 */
	public void showJumpDialog() {
		// The mode is captured when the dialog opens, so the input is applied to the same view
		// even if the mode changes while it is showing.
		final boolean jingdu = isJingduMode();
		String jumpHint = jingdu
				? "请输入段落,最大" + readerContext.getParagraphData().getParagraphNum() + ""
				: "请输入页码,最大" + bookView.getPageCount() + "";
		final InputDialog dialog = new InputDialog(getActivity());
		dialog.hideTitle();
		dialog.setHint(jumpHint);
		dialog.setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.show();
		dialog.setListener(new InputDialog.InputDialogListener() {
			@Override
			public void onPositiveClick(View v, EditText editText) {

				try {
					if ("".equals(editText.getText().toString().trim())) {
						return;
					}
					// The typed number is 1-based and clamped: 0 becomes 1 and anything above the
					// count becomes the count, e.g. 999 in a 120-page book jumps to index 119;
					// non-numeric input throws and is caught below.
					int page = Integer.parseInt(editText.getText().toString().trim());
					if (jingdu) {
						// The hint uses the paragraph count from readerContext, while the clamp
						// uses the controller's count.
						if (page > getParagraphController().getParagraphCount()) {
							page = getParagraphController().getParagraphCount();
						} else if (page == 0) {
							page = 1;
						}
						getParagraphController().jumpToParagraph(page - 1);
					} else {
						if (page > bookView.getPageCount()) {
							page = bookView.getPageCount();
						} else if (page == 0) {
							page = 1;
						}
						bookView.jumpToPage(page - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ControlKeyBroadcaster.speak(getBaseContext(), "", 0);
				}
				dialog.cancel();
			}

			@Override
			public void onNegativeClick(View v, EditText editText) {
			}
		});
	}

	/**
	 * 根据获得的书籍信息，进行书籍内容读取，分段，为最终的朗读打好基础
	 */
	public void openBook() {

		if (TextUtils.isEmpty(bookPath)) {
			ControlKeyBroadcaster.speak(getApplicationContext(), "没有可朗读书籍", 0);

			return;
		}

		// Looks up the stored record for bookName before loading so the bookmark list and PDF
		// re-open have it.
		loadCurrentBook();
		needsRefresh = false;

		// The test is on the path suffix only, so any path ending in "txt" is read directly.
		if (bookPath.toLowerCase().endsWith("txt")) {
			loadTxtFile(bookPath, isUriSource);// 开始读取文件
		} else {
			/**
			 * 如果bookPath不是txt，而是其他类型的，需要先把内容导出为txt
			 */
			if (bookName.contains(".")) {// xx.doc
				// Cuts at the first dot, e.g. "a.b.doc" gives "a"; the converted text is expected
				// at BOOK_DIR + bookBaseName + ".txt".
				bookBaseName = bookName.substring(0, bookName.indexOf("."));// xx
			} else {
				bookBaseName = bookName;
			}

			// An existing converted file means this book, or another with the same base name, was
			// converted before, so the user is asked which to use.
			final File file = new File(BookPaths.BOOK_DIR + bookBaseName + ".txt");
			if (file.exists()) {
				// The first listener re-parses the source and wipes the old txt with its records;
				// the second reads the existing txt directly.
				DialogHelper.createSimpleDialog(LocalBookReadActivity.this, "", "存在同名文件，要解析新文件还是直接阅读已有文件？", "", "", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 解析新文件，需要把之前的文件记录都删除掉
						final String txtName = bookBaseName + ".txt";
						try {
							if (readerContext != null) {
								readerContext.clear();
							}
							// The id is looked up while the book record still exists, since the
							// delete calls that follow remove it and the mark deletions need that
							// id.
							int id = BookmarkHelper.getBookId(bookmarkDb, txtName);
							bookmarkDb.deleteBookByName(txtName);
							bookmarkDb.deleteBookMark(id);
							bookmarkDb.deleteJingduBookmark(id);
							bookmarkDb.deleteBookByName(txtName);
							BookmarkHelper.clearAutoData(getActivity(), txtName);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The old txt is removed before parseBookFile so the exporter writes a new
						// file at the same path.
						SDCardUtils.deleteSDFile(BookPaths.BOOK_DIR, txtName);

						parseBookFile();// 解析新文件
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 阅读已有文件
						bookPath = file.getPath();
						// false here because the file is a local path in BOOK_DIR, not the
						// intent's Uri.
						loadTxtFile(bookPath, false);
					}
				}).show();
			} else {
				parseBookFile();// 解析新文件
			}
		}
	}

	private void openBookmarkList() {

		// Falls back to the record matching the loaded file's name when loadCurrentBook found
		// nothing.
		if (currentBookmark == null && readerContext != null && readerContext.getFileMsg() != null) {
			currentBookmark = bookmarkDb.getBook(readerContext.getFileMsg().FileName);
		}
		if (currentBookmark == null) {
			ToastUtils.showLongToast(getApplicationContext(), "打开书签列表失败");
			return;
		}
		Intent intent = new Intent(getActivity(), BookMarkActivity.class);
		intent.putExtra("book_id", currentBookmark.id);
		startActivityForResult(intent, BookMarkActivity.resultCode);
	}

	/**
	 * 播放背景音乐
	 */
	public void startMusic() {

		// Does nothing while the music option is off; otherwise each call releases any old player
		// and builds a new looping one, so a resume restarts the track rather than continuing it.
		if (isMusicOn) {
			try {
				if (musicPlayer != null) {
					// Releasing before replacing stops a second player from looping on top of the
					// new one.
					musicPlayer.release();
				}
				musicPlayer = StorageUtils.createMusicPlayer(getActivity(), musicWhich);// 音乐类型
				musicPlayer.setLooping(true);
				StorageUtils.setVolumePercent(getActivity(), musicPlayer, musicVolume);// 音乐音量
				musicPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 书籍搜索
	 */
	public void showSearchDialog() {
		SearchDialog dialog = new SearchDialog(LocalBookReadActivity.this);
		dialog.setListener(new SearchDialog.SearchListener() {
			// An empty query starts nothing; the start position, the query and the current mode go
			// to LocalBookSearchActivity, whose result returns through onActivityResult with
			// SEARCH_REQUEST_CODE.
			private void startSearch(String text, int pos) {
				if (!TextUtils.isEmpty(text)) {
					Intent intent = new Intent(getActivity(), LocalBookSearchActivity.class);
					intent.putExtra("search", text);
					intent.putExtra("pos", pos);
					intent.putExtra("jingdu", isJingduMode());
					startActivityForResult(intent, SEARCH_REQUEST_CODE);
				}
			}

			@Override
			public void onSearchFromCurrent(View v, String text) {
				// Searching from the current place starts at the first visible paragraph in jingdu
				// mode, otherwise at bookView's current paragraph.
				if (isJingduMode()) {
					startSearch(text, getParagraphController().getFirstVisibleItem());
				} else {
					startSearch(text, bookView.getParagraphIndex());
				}
			}

			@Override
			public void onSearchFromStart(View v, String text) {
				startSearch(text, 0);
			}
		});
		dialog.show();
	}

	/**
	 * 加载本地的.txt文件
	 * @param path
	 */
	private void loadTxtFile(final String path, final boolean isFromUri) {
		// Reuse path: if the static context already holds this file, nothing is read again and the
		// view or paragraph list is simply rebound to it.
		if (readerContext != null && readerContext.getFileMsg() != null) {
			if (readerContext.getFileMsg().FilePath.equals(path)) {
				// 在内存
				uiHandler.sendEmptyMessage(2);// 直接关闭加载框
				readerPresenter = getParagraphController();
				if (isJingduMode()) {
					readerPresenter.restoreProgress();// 读取配置调整状态
				} else {
					bookView.setReaderContext(readerContext);
				}
				loadChapters();
				isBookLoaded = true;
				return;
			} else {
				// A different book is in memory, so it is released before a new context is built.
				readerContext.clear();
				readerContext = null;
			}
		}
		try {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessageText("");
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The intent Uri is handed over only when the book came from a Uri.
		readerContext = UriPathUtils.createReaderContext(getActivity(), isFromUri ? getIntentUri() : null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading runs on a plain thread; the third argument tells TxtFileOpener whether
				// an external chapter file exists, and the LoadCallback is wrapped in a
				// PostingCallback built with bookView.
				new TxtFileOpener().open(path, readerContext, !TextUtils.isEmpty(chapterJsonPath),
						new PostingCallback(bookView, new LoadCallback() {
							@Override
							public void onFailure(String reason) {
								isBookLoaded = false;
								// Without a file name there is nothing to report and the screen
								// cannot continue, so the activity finishes.
								if (readerContext == null || readerContext.getFileMsg() == null || readerContext.getFileMsg().FileName == null) {
									finish();

									return;
								}
								// 发送消息显示失败
								uiHandler.sendEmptyMessage(2);// 直接关闭加载框
								Message message = new Message();
								message.what = 3;
								message.obj = readerContext.getFileMsg().FileName + "";// 文件名称
								uiHandler.sendMessage(message);
								// Dropping the failed context stops a later call from treating it
								// as a loaded book.
								readerContext = null;
							}

							@Override
							public void onSuccess() {
								isBookLoaded = true;
								uiHandler.sendEmptyMessage(2);

								// Same binding as the reuse path: the controller is made before
								// either mode is set up so switchReadMode can hand progress
								// between the two views later.
								readerPresenter = getParagraphController();
								if (isJingduMode()) {
									readerPresenter.restoreProgress();
								} else {
									bookView.setReaderContext(readerContext);
								}
								loadChapters();
							}
						}));
			}
		}).start();
	}

	/**
	 * 由PDF解析出的txt重新打开源PDF
	 */
	private void openSourcePdf() {

		// 只处理书籍目录下由PDF导出的txt
		if (readerContext.getFileMsg().FilePath.contains(StoragePaths.BOOK_DIR)) {
			String fileName = readerContext.getFileMsg().FileName;
			// Replaces ".txt" in the name to find the matching PDF in StoragePaths.PDF_DIR, e.g.
			// "book.txt" becomes "book.pdf".
			String newName = fileName.replace(".txt", ".pdf");
			File file = new File(StoragePaths.PDF_DIR + File.separator + newName);
			if (file.exists()) {// 存在对应的PDF文件

				// 删除文件
				File oldFile = new File(readerContext.getFileMsg().FilePath);
				if (oldFile.exists()) {
					oldFile.delete();
				}

				// 删除记录
				if (currentBookmark != null && !TextUtils.isEmpty(currentBookmark.name)) {
					int id = BookmarkHelper.getBookId(bookmarkDb, currentBookmark.name);
					bookmarkDb.deleteBookByName(currentBookmark.name);
					bookmarkDb.deleteBookMark(id);
					bookmarkDb.deleteJingduBookmark(id);
					bookmarkDb.deleteBookByName(currentBookmark.name);
					BookmarkHelper.clearAutoData(this, currentBookmark.name);
				}

				readerContext.clear();
				readerContext = null;

				Intent intent = new Intent(getActivity(), PdfParserActivity.class);
				intent.putExtra("type", "ocr");
				intent.putExtra("url", file.getPath());
				// The name passed on is bookName up to its last dot, so "book.txt" gives "book".
				intent.putExtra("name", bookName.substring(0, bookName.lastIndexOf(".")));
				startActivity(intent);
				finish();
			} else {
				ToastUtils.showLongToast(getApplicationContext(), "该功能仅支持源文件为PDF格式");
			}
		} else {
			ToastUtils.showLongToast(getApplicationContext(), "该功能仅支持源文件为PDF格式");
		}
	}

	/**
	 * 保存最后阅读的书籍
	 */
	private void saveLastBook() {
		// 保存书籍
		if (!TextUtils.isEmpty(bookPath)) {
			// The "auto_data" path and name written here are what loadLastBook reads when the
			// activity starts without a book.
			SharedPreferences sp = getSharedPreferences("auto_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			File file = new File(bookPath);
			// A path whose file has been removed is not saved, so the stored last book keeps
			// pointing at an existing file.
			if (file.exists()) {
				editor.putString("bookPath", bookPath);
				editor.putString("bookName", bookName);
				editor.apply();
			}
		}
	}

	/**
	 * Each call makes a new ProgressDialog and keeps it in progressDialog, which message 5 and
	 * dismissProgressDialog use.
	 */
	private void showProgressDialog(String text) {

		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(text);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 非精读模式和精读模式
	 */
	private void switchReadMode() {
		// Shows either the paragraph list or the page view with its label, and tells bookView
		// which mode is active.
		boolean jingdu = isJingduMode();
		jingduListView.setVisibility(jingdu ? View.VISIBLE : View.GONE);
		pageTextView.setVisibility(jingdu ? View.GONE : View.VISIBLE);
		bookView.setVisibility(jingdu ? View.GONE : View.VISIBLE);
		bookView.setIsJingdu(jingdu);
		// Progress is handed over only once a book and controller exist, which loadTxtFile ensures
		// before this runs from the menu.
		if (readerContext != null && readerPresenter != null) {

			LoadingDialog loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();
			if (jingdu) {
				// The side being left saves first and the side being entered restores, so the new
				// view starts at the position the old one reached.
				bookView.saveBookRecord();
				readerPresenter.restoreProgress();
			} else {
				readerPresenter.saveProgress();
				bookView.setReaderContext(readerContext);
			}
			loadingDialog.dismissIfShowing();
		}
	}

	/**
	 * 暂停背景音乐
	 */
	public void pauseMusic() {

		// Pauses without releasing, so startMusic can later replace the player.
		if (isMusicOn) {
			if (musicPlayer != null) {
				try {
					musicPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 继续朗读并播放背景音乐
	 */
	public void resumeReading() {

		bookView.resumeSpeech();
		startMusic();

	}

	/**
	 * 是否从Uri打开
	 */
	private boolean isUriSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher start of an instance that is not the task root finishes at once, so a second
		// reading screen is not stacked on the existing task; onDestroy detects this early return
		// through the null telephonyManager.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		// Stops any background reading service so speech is not running in two places once this
		// screen takes over.
		stopService(new Intent(getActivity(), BookReaderService.class));
		setContentView(R.layout.activity_local_book_read);
		setTitle("");
		shortcutReceiver = new ShortcutBroadcast();
		IntentFilter shortcutFilter = new IntentFilter();
		shortcutFilter.addAction("baoyi.bookengine.action.book.switch");
		shortcutFilter.addAction("baoyi.happyboy.action.book.switch");
		// Registered before the views exist, but both receivers read bookView, so broadcasts
		// arriving before initViews finishes would find it null.
		registerReceiver(shortcutReceiver, shortcutFilter);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneCallListener();
		// Call state listening backs the callIdle flag used by the screen-off handoff.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Stops every service held in StoragePaths.cache and clears the list; a non-Service entry
		// throws a ClassCastException that is caught and printed.
		try {
			// 停止后台朗读服务
			for (int i = 0; i < StoragePaths.cache.size(); i++) {
				((Service) StoragePaths.cache.get(i)).stopSelf();
			}
			StoragePaths.cache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handoff, sleep and time-over receiver stays registered until onDestroy.
		markReceiver = new receiveMark();
		IntentFilter markFilter = new IntentFilter();
		markFilter.addAction("time_over");
		markFilter.addAction("com.wellelor.service.SLEEP");
		markFilter.addAction("cmd_pause");
		markFilter.addAction("cmd_play");
		markFilter.addAction("cmd_toggle_pause");
		markFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(markReceiver, markFilter);
		// The database must be open before initViews, because its delayed openBook and the
		// controller use bookmarkDb.
		openDatabase();
		initViews();
		boyinfoPrefs = getSharedPreferences("boyinfo_setting", Context.MODE_PRIVATE);
		MenuBean bean = new MenuBean();
		bean.setTitle("");
		addMenuBeans(bean);
		getTitleBar().setOnMenuClickListener(new ActionMenuHelper.MenuItemClickListener() {
			@Override
			public void onMenuItemClick(View view, int position) {
				showMenuDialog();
			}
		});
		// Watches the whole Settings.System tree, which covers the media stream volume, so the
		// music volume can follow the system volume.
		volumeObserver = new VolumeObserver(getActivity(), handler);
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
		shakeDetector = new ShakeDetector(this);
		shakeDetector.addListener(new ShakeListener());
		try {
			shakeDetector.start();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();// 没有加速度传感器
		}
		AppHelper.initReaderState(this);
		AppHelper.initReaderWindow(this);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// Other audio is stopped only when background music is off.
			if (!isMusicOn) {
				AppHelper.stopOtherAudio(this);
			}
			// Requests focus on the music stream and registers the media session so headset and
			// media buttons reach the callback below.
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			ComponentName receiverName = new ComponentName(getActivity().getPackageName(), MediaButtonIntentReceiver.class.getName());
			mediaSession = new MediaSessionCompat(this, "msc", receiverName, null);
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mediaSession.setCallback(new MediaSessionCompat.Callback() {
				@Override
				public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
					KeyEvent keyEvent = (KeyEvent) mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (keyEvent != null) {
						int keyCode = keyEvent.getKeyCode();
						// Only key-down is handled and consumed; the matching key-up goes to the
						// default session handling.
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							// HEADSETHOOK and PLAY_PAUSE toggle, PLAY only resumes and PAUSE saves
							// first then stops; onKeyDown and onKeyUp skip HEADSETHOOK so it is
							// handled here alone.
							if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
								if (bookView.isSpeaking()) {
									bookView.stopSpeech();
									pauseMusic();
								} else {
									bookView.resumeSpeech();
									startMusic();
								}
							} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
								bookView.resumeSpeech();
								startMusic();
							} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
								saveReadingState();
								bookView.stopSpeech();
								pauseMusic();
							}
							// Any key-down is reported as handled, including keys with no branch
							// above.
							return true;
						}
					}
					return super.onMediaButtonEvent(mediaButtonIntent);
				}
			});
			if (!mediaSession.isActive()) {
				mediaSession.setActive(true);
			}
		}
	}

	/**
	 * 处理目录、书签、搜索等页面返回的跳转结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode 0 with resultCode 0 reloads the reader settings; needsRefresh makes
		// loadReaderSettings pass a refresh request to setFontSize.
		if (requestCode == 0 && resultCode == 0) {
			needsRefresh = true;
			loadReaderSettings();
		}
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras(); // 接受页面跳转过来的值
		// Result of a page jump request: the "off" extra is passed to jumpToPage as is.
		if (requestCode == 1 && resultCode == 1 && bundle != null) {// 按页跳转
			int page = bundle.getInt("off");
			bookView.jumpToPage(page);
		} else if (requestCode == 0 && resultCode == 1000121) {
			// 章节跳转
			try {
				// A chapter from the chapter list goes to whichever view is active; a missing or
				// wrong extra is caught.
				Chapter chapter = (Chapter) data.getSerializableExtra("chapter");
				if (isJingduMode()) {
					getParagraphController().onChapterSelected(chapter);
				} else {
					bookView.jumpToChapter(chapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == resultCode && (resultCode == SEARCH_REQUEST_CODE || resultCode == BookJingduMarkActivity.RESULT_CODE)) {
			// 搜索跳转或精读书签跳转
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				if (isJingduMode()) {
					getParagraphController().jumpToParagraph(position);
				} else {
					bookView.jumpToText(position, data.getStringExtra("key"));
				}
			}
		} else if (requestCode == resultCode && resultCode == BookMarkActivity.resultCode) {
			// 书签跳转
			BookMark mark = (BookMark) data.getSerializableExtra("mark");
			bookView.jumpToMark(mark);
		}
	}

	/**
	 * 保存阅读状态
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Position and last book are saved every time the screen leaves the foreground, so the
			// next start resumes here.
			saveReadingState();
			saveLastBook();

			if (musicPlayer != null) {
				// With background reading on, the music player is stopped on pause.
				if (backgroundRead) {
					musicPlayer.stop();
				}
			}
		} catch (Exception e) {

		}

		MobclickAgent.onPause(this);// 友盟方法
		super.onPause();
		// Remote-key listening is dropped while the page view is hidden behind other screens;
		// onResume turns it back on.
		if (!isJingduMode()) {
			ControlKeyBroadcaster.sendControlKeyEventWithKeys(this, false, null);
		}
	}

	@Override
	protected void onResume() {

		// 清除通知信息
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Clears the notification with this id when the screen comes back to the foreground.
			notificationManager.cancel(10086);
		}
		MobclickAgent.onResume(this); // 友盟方法

		if (!isJingduMode()) {
			// Remote keys are listened to only in page mode, matching the key handling in
			// onKeyDown and onKeyUp.
			ControlKeyBroadcaster.sendControlKeyEventWithKeys(this, true, controlKeys);// 启动监听
		}
		// Reloads the saved position so returns from the settings, chapter or bookmark screens
		// show the current record.
		bookView.loadBookRecord();
		super.onResume();
	}

	private void parseBookFile() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// PDFs are not converted here: the current intent is reused for PdfParserActivity,
				// with type "ocr_local" and the path added only when the book did not come from a
				// Uri, and this screen finishes.
				if (bookPath.toLowerCase().endsWith("pdf")) {
					Intent intent = getIntent();
					// With a Uri, the parser gets the original intent with its data and extras as
					// received.
					if (getIntentUri() == null) {
						intent.putExtra("type", "ocr_local");
						intent.putExtra("url", bookPath);// 文件路径
					}
					intent.putExtra("name", bookBaseName);
					intent.setClass(getActivity(), PdfParserActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				try {
					// The "doc" check comes first, but a ".docx" path does not end in "doc", so
					// both branches are reached correctly and run the same task.
					if (bookPath.toLowerCase().endsWith("doc")) {
						showProgressDialog("正在加载文件");
						new LoadBookTask().execute(bookPath);
					} else if (bookPath.toLowerCase().endsWith("docx")) {
						showProgressDialog("正在加载文件");
						new LoadBookTask().execute(bookPath);
					} else {
						ControlKeyBroadcaster.speak(getApplicationContext(), "不支持此文件类型", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Books in the same folder are queued so onBookFinished can read them next.
				pendingBooks.clear();
				pendingBooks.addAll(StorageUtils.listSiblingBooks(bookPath, bookName));// 加载同级文件夹下的书籍

			}
		});
	}

	private boolean handleKeyEvent(KeyEvent event) {

		// Every ACTION_DOWN returns false, so onKeyDown always falls through to the default
		// handling and the work below runs on the matching key-up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		if (readerContext == null) {
			return false;
		}
		// Each digit is appended, e.g. 1 then 2 builds "12", and the 1001 timeout is restarted so
		// a pause of keyTimeout clears the entry.
		if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
			isNumberEntry = true;
			numberBuffer.append(event.getKeyCode() - KeyEvent.KEYCODE_0);
			// Removing the pending message first makes the timeout count from the latest digit.
			uiHandler.removeMessages(1001);
			// 超时后清除已输入的数字
			uiHandler.sendEmptyMessageDelayed(1001, keyTimeout);
			return true;
		} else if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
			isNumberEntry = false;
			numberBuffer.setLength(0);
		}
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 退出阅读，直接在此处处理停止朗读
				if (bookView.isSpeaking()) {
					bookView.stopSpeech();
				}
				pauseMusic();
				// Saves the music flag and finishes on the back key-up, after stopping speech and
				// music, so the default back handling never runs.
				AppHelper.cancelNotification(this, 65545);
				settingsEditor.putBoolean("isOpenMusic", isMusicOn);
				settingsEditor.commit();
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bookView.goToNextPage();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				bookView.goToPrevPage();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				bookView.nextParagraph();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				bookView.prevParagraph();
				break;
			default:
				// DPAD_CENTER with a typed number jumps instead of toggling speech; ENTER or
				// DPAD_CENTER without digits toggles speech.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					if (isNumberEntry && numberBuffer.length() > 0) {
						// The typed page is 1-based and clamped like the jump dialog: "0" gives 1
						// and a value above the count gives the count, then jumpToPage gets page -
						// 1.
						int page = Integer.parseInt(numberBuffer.toString());
						if (page == 0) {
							page = 1;
						} else if (page > bookView.getPageCount()) {
							page = bookView.getPageCount();
						}
						isNumberEntry = false;
						numberBuffer.setLength(0);
						if (bookView != null) {
							bookView.jumpToPage(page - 1);
							return true;
						}
					}

					// Stopping also marks bookView stopped and announces the page number; resuming
					// clears the mark and restarts speech with music.
					if (bookView != null && bookView.isSpeaking()) {
						bookView.stopSpeech();
						bookView.setIsStop(true);
						pauseMusic();
						bookView.showPageNum();// 显示页码
					} else {
						if (bookView != null) {
							bookView.setIsStop(false);
						}
						resumeReading();
					}
				}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In jingdu mode every key goes to the default handling, leaving the list to react to keys
		// itself.
		if (!isJingduMode() && event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
			if (handleKeyEvent(event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same filter as onKeyDown; here handleKeyEvent does its work, since it ignores key-down
		// events.
		if (!isJingduMode() && event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
			if (handleKeyEvent(event)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onMenuItemSelected(int position) {

	}

	/**
	 * 打开菜单对话框
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		showMenuDialog();
		return false;
	}

	/**
	 * Refreshes currentBookmark from the database by the current bookName; null when the book has
	 * no record yet.
	 */
	public void loadCurrentBook() {
		currentBookmark = bookmarkDb.getBook(bookName);
	}

	/**
	 * Runs on every settings change under Settings.System and re-applies the background music
	 * volume from the current media stream volume only while the music is playing.
	 */
	public class VolumeObserver extends ContentObserver {
		Context appContext;
		public VolumeObserver(Context context, Handler handler) {
			super(handler);
			appContext = context;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Skipped when music is off or stopped, so changes to other settings have no
				// effect.
				if (isMusicOn && musicPlayer != null && musicPlayer.isPlaying()) {
					StorageUtils.setVolumeRatio(getApplicationContext(), musicPlayer, musicVolume, current);
				}
			}
		}
	}

	private VolumeObserver volumeObserver;

	/**
	 * Shaking toggles speech only when the "book_shake" option is on and the page view is active;
	 * stopping saves the position first.
	 */
	class ShakeListener implements ShakeDetector.ShakeListener {
		@Override
		public void onShake() {

			if (getSharedPreferences("local_book", Context.MODE_PRIVATE).getBoolean("book_shake", false) && !isJingduMode()) {
				if (bookView.isSpeaking()) {
					bookView.saveBookRecord();
					bookView.stopSpeech();
					pauseMusic();
				} else {
					bookView.resumeSpeech();
					startMusic();
				}
			}
		}
	}

	/**
	 * A new intent restarts the screen from scratch with that intent, except one whose "type"
	 * extra is "lock", which keeps the current screen as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String type = intent.getStringExtra("type");
		if (!TextUtils.isEmpty(type) && type.equals("lock")) {
			return;
		}
		// Routing it back to this class and finishing runs onCreate again, so parseIntent sees the
		// new book; the static readerContext still lets loadTxtFile reuse a book that is already
		// open.
		intent.setClass(this, LocalBookReadActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// onCreate提前结束时未完成初始化
		if (telephonyManager == null) {
			super.onDestroy();
			return;
		}
		// Pending handler work such as a delayed openBook or timer tick is dropped before the
		// views are released.
		uiHandler.removeCallbacksAndMessages(null);
		// 删除电话监听
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (musicPlayer != null) {
			musicPlayer.stop();
		}

		// The page view is released in every mode, the paragraph controller only when jingdu mode
		// is active.
		bookView.release();
		if (readerPresenter != null && isJingduMode()) {
			readerPresenter.releaseReader();
		}
		unregisterReceiver(markReceiver);

		settingsEditor.putBoolean("isOpenMusic", isMusicOn);
		settingsEditor.commit();

		if (volumeObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
		}

		if (shortcutReceiver != null) {
			unregisterReceiver(shortcutReceiver);
		}
		if (shakeDetector != null) {
			shakeDetector.stop();
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
		if (mediaSession != null) {
			mediaSession.release();
		}
		AppHelper.cancelNotification(this, 4387);
		super.onDestroy();
	}

	private AudioManager audioManager;
	private MediaSessionCompat mediaSession;

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Converts a doc or docx into BOOK_DIR/bookBaseName.txt off the UI thread, then loads that
	 * txt; the UI timer shows elapsed time in the meantime.
	 */
	private class LoadBookTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Starts the once-per-second progress clock handled by message 5.
			uiHandler.sendEmptyMessage(5);
			String oldFilepath = params[0];
			try {
				Uri uri = getIntentUri();
				// Each exporter is constructed with the intent Uri, the source path and the base
				// name; only the constructor is called and the object is not kept.
				if (oldFilepath.toLowerCase().endsWith("doc")) {
					@SuppressWarnings("unused")
					BookExporter exporter = new BookExporter(getActivity(), uri, oldFilepath, bookBaseName);
				} else if (oldFilepath.toLowerCase().endsWith("docx")) {
					@SuppressWarnings("unused")
					ActivityBookExporter exporter = new ActivityBookExporter(getActivity(), uri, oldFilepath, bookBaseName);
				} else if (oldFilepath.endsWith("pdf")) {// pdf
				}
				// Any exception in the exporters leads to false, and this assignment is skipped.
				bookPath = BookPaths.BOOK_DIR + bookBaseName + ".txt";// 读取文件
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The txt is loaded first and the progress dialog closed after; on failure the dialog
			// is only closed.
			if (result) {
				bookPath = BookPaths.BOOK_DIR + bookBaseName + ".txt";// 读取文件

				loadTxtFile(bookPath, false);

				ControlKeyBroadcaster.speak(getBaseContext(), "", 0);// 播报加载文件结束
				dismissProgressDialog();// 关闭Progress
			} else {
				dismissProgressDialog();// 关闭Progress
				ControlKeyBroadcaster.speak(getBaseContext(), "", 0);
			}
			// Removes a tick still waiting so the clock stops with the task.
			if (uiHandler.hasMessages(5)) {
				uiHandler.removeMessages(5);
			}
		}
	}

	/**
	 * Requires showProgressDialog to have run, since progressDialog starts out null.
	 */
	private void dismissProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The callback object shared by bookView and the paragraph controller: it stores bookmarks and
	 * book records in bookmarkDb, sends page labels through uiHandler, follows speech with the
	 * music and chains to the next book.
	 */
	private ReaderController bookInfoListener = new ReaderController() {

		@Override
		public void saveBookmark(BookMark mark) {
			addBookMark(mark);
		}

		// Sent through uiHandler so pageTextView is updated on the handler's thread whichever
		// thread calls this.
		@Override
		public void updatePageLabel(String pageLabel) {
			Message message = new Message();
			message.obj = pageLabel;
			message.what = BACK_MSG;
			uiHandler.sendMessage(message);
		}

		@Override
		public void insertBookRecord(BookInfo info) {
			bookmarkDb.insertBook(info);
		}

		@Override
		public BookInfo findBookRecord(String bookName, long fileSize) {
			return bookmarkDb.getBook(bookName);
		}

		// The record's time is stamped with the current clock before each update.
		@Override
		public void updateBookRecord(BookInfo info) {
			if (info != null) {
				info.time = System.currentTimeMillis();
				bookmarkDb.updateBook(info);
			}
		}

		@Override
		public void setMusicPaused(boolean paused) {
			if (paused) {
				pauseMusic();
			} else {
				startMusic();
			}
		}

		@Override
		public void onBookFinished() {
			// 自动朗读下一本
			boolean autoReadNext = getSharedPreferences("local_book", Context.MODE_PRIVATE)
					.getBoolean("automatic_reading_next_book", false);
			// With the option on, the head of pendingBooks becomes the current book, its old
			// context is dropped, its name is spoken, and message 4 reopens it one second later;
			// an empty queue is announced instead.
			if (autoReadNext) {
				if (pendingBooks.size() > 0) {
					TxtFileMsg fileMsg = pendingBooks.get(0);
					bookPath = fileMsg.FilePath;
					bookName = fileMsg.FileName;
					pendingBooks.remove(0);

					// The context is cleared so loadTxtFile does not treat the finished book as
					// already loaded.
					readerContext.clear();
					readerContext = null;
					ControlKeyBroadcaster.speak(getApplicationContext(), "" + bookName, 0);
					uiHandler.sendEmptyMessageDelayed(4, 1000);

				} else {
					ControlKeyBroadcaster.speak(getApplicationContext(), "书籍已经全部朗读结束", 0);
				}
			}
		}
	};

	/**
	 * Copies the whole book text to the clipboard; the loading dialog stays up until CopyTextTask
	 * finishes.
	 */
	private void copyAllText() {

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessageText("");
		loadingDialog.show();
		new CopyTextTask().execute(new String[0]);

	}

	/**
	 * Opens the database right away with getWritableDatabase so later reads and writes find it
	 * ready.
	 */
	private synchronized void openDatabase() {
		bookmarkDb = new BookDatabase(this);
		bookmarkDb.getWritableDatabase();
	}

	/**
	 * Joins every paragraph of the loaded book, each followed by a newline, off the UI thread;
	 * with no book the result is empty and only a toast is shown.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CopyTextTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuilder stringBuilder = new StringBuilder();
			if (readerContext != null) {
				int paragraphNum = readerContext.getParagraphData().getParagraphNum();
				for (int i = 0; i < paragraphNum; i++) {
					stringBuilder.append(readerContext.getParagraphData().getParagraph(i).content);
					stringBuilder.append("\n");
				}
			}
			return stringBuilder.toString();
		}

		@Override
		protected void onPostExecute(String copiedText) {
			loadingDialog.dismissIfShowing();
			if (TextUtils.isEmpty(copiedText)) {
				ToastUtils.showLongToast(getActivity(), "没有可复制的内容");
			} else {
				MethodsUtils.setClipBoard(copiedText, getActivity());
			}
		}
	}

	/**
	 * The Home-key receiver lives only between onStart and onStop, so it reacts only while the
	 * screen is visible.
	 */
	@Override
	protected void onStart() {
		// 注册广播
		homeKeyReceiver = new HomeKeyReceiver();
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onStart();
	}

	/**
	 * Paired with the registration in onStart.
	 */
	@Override
	protected void onStop() {
		unregisterReceiver(homeKeyReceiver);
		super.onStop();
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action) {
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra("reason");
					// The "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS is "homekey" when Home is
					// pressed; other reasons such as the recent-apps key are ignored.
					if (reason != null && reason.equals("homekey")) {
						// 按下 Home 键时显示通知
						NotificationHelper.getInstance(getActivity()).showReadNotification("");
						// Without background reading, pressing Home stops music and speech after
						// saving; with it, reading continues and only the notification is shown.
						if (LocalBookReadActivity.this.bookView.isSpeaking() && !backgroundRead) {
							if (musicPlayer != null) {
								musicPlayer.stop();
							}
							LocalBookReadActivity.this.bookView.saveBookRecord();
							LocalBookReadActivity.this.bookView.stopSpeech();
						}
					}
				}
			}
		}
	}

	/**
	 * 保存阅读状态
	 */
	public void saveReadingState() {
		// Saves through whichever view is active, so both onPause and every handoff keep the
		// position of the mode in use.
		if (isJingduMode()) {
			getParagraphController().saveProgress();
		} else {
			bookView.saveBookRecord();
		}
	}

	/**
	 * 读取字体、颜色、背景音乐等阅读设置
	 */
	public void loadReaderSettings() {
		AppHelper.updateScreenMetrics(this);
		SharedPreferences mySharedPreferences = getSharedPreferences("local_book", Context.MODE_PRIVATE);
		// Defaults when nothing is stored: font 24, fast page "0", colour style "1", music choice
		// "1" and volume "100"; a non-numeric stored string makes Integer.parseInt throw.
		int font = mySharedPreferences.getInt("set_font_size", 24);
		// The inner lookup of the same key is only the default of the outer one, so the result is
		// the stored value or "0".
		int page = Integer.parseInt(mySharedPreferences.getString("fastPage", mySharedPreferences.getString("fastPage", "0")));// 滑动翻页
		int style = Integer.parseInt(mySharedPreferences.getString("style_local_book_color", "1"));
		musicWhich = Integer.parseInt(mySharedPreferences.getString("backgroundMusicWhich", "1"));
		musicVolume = Integer.parseInt(mySharedPreferences.getString("backgroundMusicVolume", "100"));// 背景音乐
		backgroundRead = mySharedPreferences.getBoolean("background_read", false);
		bookView.setFastPage(page);
		// Styles 2 and 3 pick their own colour pairs; any other value uses the default pair.
		switch (style) {
		case 2:
			bookView.setBackgroundAndColor(0xffffffff, 0xff0000ff); // 背景色
			break;
		case 3:
			bookView.setBackgroundAndColor(0xff000000, 0xffffffff); // 背景色
			break;
		default:
			bookView.setBackgroundAndColor(0xffffffff, 0xff000000); // 背景色
			break;
		}
		// needsRefresh is true only after returning from the settings screen, so other calls set
		// the size without a refresh request.
		bookView.setFontSize(font, needsRefresh);
	}

	/**
	 * 从Intent中获取要打开的书籍
	 */
	private void parseIntent() {

		Intent intent = getIntent();
		Uri uri = null;
		try {
			uri = getIntentUri();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Uri wins over extras: its path is resolved and the name taken from the display name,
		// and the method returns whether or not resolution worked, leaving bookPath null on
		// failure.
		if (uri != null) {
			isUriSource = true;
			bookPath = UriPathUtils.resolvePath(this, uri);// 读取文件
			if (bookPath != null) {
				bookName = getFileName(uri, bookPath);
				// A txt from a Uri is copied into BOOK_DIR and read from that copy when the copy
				// succeeds; other types keep the resolved path.
				if (bookName.contains(".txt")) {
					File file = new File(StoragePaths.BOOK_DIR);
					if (!file.exists()) {
						file.mkdirs();
					}
					String path = StoragePaths.BOOK_DIR + File.separator + bookName;
					if (ExportUtils.copyUriContent(this, uri, bookName)) {
						bookPath = path;
					}
				}
			}
			return;
		}
		isUriSource = false;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Both "txtPath" and "txtNames" are needed; with either missing, the extra-intent
			// handling and the saved last book are tried.
			if (bundle.getString("txtPath") == null || bundle.getString("txtNames") == null) {
				loadLastBook();// 获取上次阅读的书籍
			} else {
				bookPath = bundle.getString("txtPath");
				bookName = bundle.getString("txtNames");
				// "tocPath" may be absent, leaving chapterJsonPath null and loadChapters building
				// chapters itself.
				chapterJsonPath = bundle.getString("tocPath");
			}
		} else {
			loadLastBook();// 获取上次阅读的书籍
		}
	}

	/**
	 * Prefers the provider's display name cut to its last path segment, e.g. "dir/book.txt" gives
	 * "book.txt"; an empty result, "." or ".." falls back to the text after the last "/" of
	 * bookPath, e.g. "/sdcard/a/b.txt" gives "b.txt".
	 */
	private String getFileName(Uri uri, String bookPath) {

		String fileName = queryDisplayName(uri);
		if (!TextUtils.isEmpty(fileName)) {
			fileName = new File(fileName).getName();
			if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
				return fileName;
			}
		}
		return bookPath.substring(bookPath.lastIndexOf("/") + 1);

	}

	/**
	 * Returns true when the intent names a file through IS_BOYINFO or carries text through
	 * ISREADSTRING; IS_BOYINFO is checked first, and any exception yields false.
	 */
	private boolean handleExtraIntent() {

		Intent intent = getIntent();
		try {
			String path = intent.getStringExtra("PATH");
			boolean isBoyinfoFile = intent.getBooleanExtra("IS_BOYINFO", false);
			boolean isString = intent.getBooleanExtra("ISREADSTRING", false);
			// A true IS_BOYINFO takes PATH and NAME as given, without checking that the file
			// exists.
			if (isBoyinfoFile) {
				bookPath = path;
				bookName = intent.getStringExtra("NAME");
				return true;
			} else if (isString) {
				String readString = intent.getStringExtra("READSTRING");
				if (readString != null) {
					saveStringToFile(readString);
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 将字符串保存成文件
	 * @param text
	 */
	private void saveStringToFile(String text) {

		FileOutputStream fileOutputStream;
		try {
			// Every call writes the same cachefile.txt in the app's files directory, replacing the
			// text from earlier calls.
			File file = new File(getFilesDir() + File.separator + "cachefile.txt");
			fileOutputStream = new FileOutputStream(file);
			// Java's "utf-16" charset writes a big-endian byte order mark ahead of the text;
			// bookPath and bookName are set only after the write succeeds.
			byte[] bytes = text.getBytes("utf-16");
			fileOutputStream.write(bytes);
			fileOutputStream.close();
			bookPath = getFilesDir() + File.separator + "cachefile.txt";
			bookName = "cachefile.txt";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继续阅读上次的书籍
	 */
	private void loadLastBook() {
		// Extra-intent sources win over the saved book.
		if (handleExtraIntent()) {
			return;
		}
		SharedPreferences mySharedPreferences = getSharedPreferences("auto_data", Context.MODE_PRIVATE);
		String localPath = mySharedPreferences.getString("bookPath", null);
		String localName = mySharedPreferences.getString("bookName", null);
		// A saved path whose file is gone only shows a toast, and with nothing saved bookPath
		// stays empty, so openBook later reports that there is no book.
		if (localPath != null) {
			File file = new File(localPath);
			if (file.exists()) {
				HashMap<String, String> maps = new HashMap<>();
				maps.put("name", localName);
				bookPath = localPath;
				bookName = localName;
				pendingBooks.clear();
				pendingBooks.addAll(StorageUtils.listSiblingBooks(bookPath, bookName));
			} else {
				Toast.makeText(this, "文件不存在或者已被删除", Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	private void addBookMark(BookMark mark) {

		// A null mark means no position was available; the message spoken then is an empty string.
		if (mark == null) {
			AppHelper.speakDelayed(getApplicationContext(), "");
			return;
		}
		// 查重
		if (bookmarkDb.hasBookMark(mark)) {
			AppHelper.speakDelayed(getApplicationContext(), "同位置书签已存在,无法添加");
		} else {
			// The mark is inserted only when hasBookMark finds no mark at the same place, so
			// repeated adds do not duplicate it.
			bookmarkDb.insertBookMark(mark);
			AppHelper.speakDelayed(getApplicationContext(), "已成功添加书签");
		}
	}

	/**
	 * 显示菜单对话框
	 */
	private void showMenuDialog() {
		// Before the book is loaded the menu key does nothing; once loaded, speech and music are
		// stopped while the menu is open and are not resumed when it closes.
		if (isBookLoaded) {
			bookView.stopSpeech();
			ControlKeyBroadcaster.speak(getActivity().getApplicationContext(), " ", 0);
			pauseMusic();

			ListDialog dialog;
			if (isJingduMode()) {// 精读
				String[] jingduMenu = getActivity().getResources().getStringArray(R.array.read_view_setting_jingdu_menu);

				dialog = new ListDialog(getActivity(), jingduMenu);
				dialog.setTitle("");
				dialog.setItemClickListener(new ListDialog.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Positions follow the entries of the read_view_setting_jingdu_menu array,
						// so reordering that array changes which action each row runs.
						switch (position) {
						case 0:
							showJumpDialog();
							break;
						case 1:
							showSearchDialog();
							break;
						case 2:
							if ((TextUtils.isEmpty(bookPath))) {
								return;
							}
							// The chapter list opens from the controller's page index only after
							// loadChapters has finished.
							if (chaptersLoading) {
								ToastUtils.showLongToast(getApplicationContext(), "正在解析章节信息，请稍后！");
								return;
							}
							BookmarkHelper.openChapterList(getActivity(), bookPath, getParagraphController().getCurrentPageIndex());
							break;
						case 3:
							getParagraphController().openBookmarkList();
							break;
						case 4:
							getParagraphController().jumpToParagraph(0);
							break;
						case 5:
							// Inside this branch isJingduMode() is true, so this stores false and
							// leaves jingdu mode; switchReadMode then saves the list progress and
							// rebinds the page view.
							SPUtils.put(boyinfoPrefs, "jingdu", !isJingduMode());
							ToastUtils.showLongToast(getApplicationContext(), "精读模式已关闭");
							// 界面更改
							switchReadMode();
							// Back in page mode, remote-key listening is turned on again, matching
							// onResume.
							ControlKeyBroadcaster.sendControlKeyEventWithKeys(getActivity(), true, controlKeys);
							break;
						case 6:
							openSourcePdf();
							break;
						case 7:
							copyAllText();
							break;
						case 8:
							BookmarkHelper.openSettings(getActivity());
							break;
						case 9:
							BookmarkHelper.shareFile(getActivity(), bookPath);
							break;
						default:
							break;
						}
					}
				});

			} else {
				String[] menu = getActivity().getResources().getStringArray(R.array.read_view_setting_menu);
				// Entries 5 and 8 of the page-mode array are relabelled each time to show the
				// music state and the sleep-mode state.
				menu[5] = isMusicOn ? getResources().getString(R.string.musicopen) : getResources().getString(R.string.musicclose);
				menu[8] = getSleepModeText();
				dialog = new ListDialog(getActivity(), menu);
				dialog.setTitle("");
				dialog.setItemClickListener(new ListDialog.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							showJumpDialog();
							break;
						case 1:
							showSearchDialog();
							break;
						case 2:
							if ((TextUtils.isEmpty(bookPath))) {
								return;
							}
							if (chaptersLoading) {
								ToastUtils.showLongToast(getApplicationContext(), "正在解析章节信息，请稍后！");
								return;
							}
							BookmarkHelper.openChapterList(getActivity(), bookPath, bookView.getCurrentPageIndex());
							break;
						case 3:
							bookView.showMarkDialog();
							break;
						case 4:
							openBookmarkList();
							break;
						case 5:
							// Only flips the flag; the player follows on the next startMusic or
							// pauseMusic, and the flag is saved on back, handoff and destroy.
							isMusicOn = !isMusicOn;
							break;
						case 6:
							bookView.jumpToSentence(0, 0);
							break;
						case 7:
							SPUtils.put(boyinfoPrefs, "jingdu", true);
							ToastUtils.showLongToast(getApplicationContext(), "精读模式已开启");
							switchReadMode();
							// Entering jingdu mode turns remote-key listening off, since key
							// handling is skipped in that mode.
							ControlKeyBroadcaster.sendControlKeyEventWithKeys(getActivity(), false, controlKeys);

							break;
						case 8:
							// 进入睡眠模式
							toggleSleepMode();
							break;
						case 9:
							// 睡眠模式设置
							if ((Boolean) SPUtils.get(getActivity(), "set_data", "sleep_time_state", false)) {
								// The sleep settings screen stays closed while the
								// "sleep_time_state" flag in "set_data" is true.
								ToastUtil.showMessage(getActivity(), "睡眠模式运行中，结束后才能进行睡眠模式设置");
								return;
							}
							Intent intent = new Intent(getActivity(), SleepModelSettingActivity.class);
							startActivity(intent);
							break;
						case 10:
							openSourcePdf();
							break;
						case 11:
							copyAllText();
							break;
						case 12:
							BookmarkHelper.openSettings(getActivity());
							break;
						case 13:
							BookmarkHelper.shareFile(getActivity(), bookPath);
							break;
						default:
							break;
						}
					}
				});
			}
			// The dialog built for the current mode is shown; its listener acts on the row
			// position alone.
			dialog.show();
		}
	}
}
