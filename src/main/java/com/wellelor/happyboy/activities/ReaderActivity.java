/*
 * Hosts a text-to-speech reader that fetches text from one of several channel sources, shows and
 * speaks it, and moves between chapters or items. onCreate claims audio focus, opens a media
 * session for headset keys, builds the view and controller, applies saved preferences, then
 * handleIntent picks the first content. Content arrives either directly from the intent or through
 * onResult, which posts handler message 1; message 1 loads the text and schedules message 2 to
 * restart speech. Chapter moves look up the current key in a source-specific list, update
 * currentPosition, currentUri or the controller's itemId, then post message 4, 5 or 6 after
 * getDelay. The static fields currentPosition and contentReady hold the reading index and
 * readiness across instances, and onResume and onPause register and release the screen monitor and
 * shortcut receiver in pairs.
 */
package com.wellelor.happyboy.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.notice.CommonWebViewActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;
import com.wellelor.happyboy.view.bookview.BookSourceBase.ResultListener;
import com.wellelor.happyboy.view.bookview.BookViewController;
import com.wellelor.happyboy.view.bookview.BookViewController.StudyMode;
import com.wellelor.happyboy.view.bookview.TTSBookView;
import com.wellelor.happyboy.view.bookview.TTSBookView.PageEndListener;

import app.calendar.ToastUtils;

import app.util.AppConstants.ChannelType;
import app.util.AppHelper;
import app.util.AppUtils2;
import app.util.ControlKeyBroadcaster;
import app.util.ScreenCloseMonitor;
import app.util.ScreenCloseMonitor.ScreenCloseListener;

import app.data.BookDataStore;
import app.data.BrowseRecordManager;
import app.data.ContentPageData;
import app.data.PreferenceIdentity;
import app.data.PublicModel;

import app.download.DownloadManager;
import app.remote.SoapCallback;
import bookshelf.BookRecordService;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * BookView 控制器类
 *
 */
public class ReaderActivity extends BaseActivity implements ResultListener,
		OnClickListener, ScreenCloseListener, OnAudioFocusChangeListener {

	/**
	 * Created only by handleIntent when an intent exists; onResume registers it and onPause
	 * unregisters it, both only when it is non-null.
	 */
	private ShortcutBroadcast shortcutReceiver;
	private BookViewController bookController;
	private BookDataStore bookDataStore;
	private TTSBookView bookView;
	private WebView webView;
	/**
	 * Raw text from the "Msg" extra when the activity is opened with Type 1; copy and share use it
	 * instead of resultText.
	 */
	private String message = null;
	/**
	 * True for the Type 1 message path; chapter navigation and jumps return early while it is set.
	 */
	public boolean fromMessage = false;
	/**
	 * Last text handed to onResult, kept before any title prefix is added.
	 */
	String resultText = null;
	/**
	 * Title chosen by the last chapter move; onResult prepends it to the loaded text until
	 * onResume clears it.
	 */
	private String pendingTitle;
	/**
	 * Mark picked by the last chapter move: 1 cached history, 2 request from source, 3 re-run
	 * onResult with the item id.
	 */
	private int pendingMode;
	private BookInfoBean bookInfo;
	private BookRecordService bookInfoSubmitter;
	/**
	 * Replaced with a new monitor on every onResume and unregistered in onPause.
	 */
	private ScreenCloseMonitor stateMonitor;
	/**
	 * Gates onKeyUp so key presses reach the book view only between onResume and onPause.
	 */
	private boolean resumed;
	private AudioManager audioManager;
	private MediaSessionCompat mediaSession;
	private MediaButtonRecevier mediaButtonReceiver;
	/**
	 * Static, so the index survives across reader instances; onBackPressed returns it to the
	 * caller as the result code.
	 */
	public static int currentPosition = 0;//每次退出TTS前阅读的位置
	private String currentUri = null;
	private String newsSource = null;
	/**
	 * Static readiness flag: onCreate resets it to false, and chapter moves or opening a ZHRS or
	 * BYHD item set it true.
	 */
	public static boolean contentReady = false;

	/**
	 * TTS快捷键广播接收器
	 */
	public class ShortcutBroadcast extends BroadcastReceiver {
		/**
		 * Any non-empty action acts as a center tap; only the two switch actions registered in
		 * onResume reach it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				bookView.handleCenterTap();
			}
		}

	}

	/**
	 * Message codes: 1 load text or speak an error, 2 restart reading, 3 stop, 4 load a cached
	 * chapter by key, 5 request content, 6 stop and feed itemId to onResult, 10 and 11 speak obj,
	 * 12 announce a title.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null obj means nothing was found, so an error is spoken instead of loading.
				if (msg.obj != null) {
					bookController.stopReading();
					bookController.loadText(msg.obj.toString());
					// Reading restarts 300 ms later through case 2 rather than right after
					// loadText.
					messageHandler.sendEmptyMessageDelayed(2, 300);
				} else {
					ControlKeyBroadcaster
							.speak(
									getBaseContext(),
									getResources().getString(
											R.string.err_no_content), 0);
				}
				break;
			case 2:
				bookController.restartReading();
				break;
			case 3:
				bookController.stopReading();
				break;
			case 4:
				Object key = msg.obj;
				if (key != null) {
					String strKey = (String) key;
					// The cached chapter goes through onResult, so it gets the same title prefix
					// and load path as fetched text.
					onResult(bookController.database.getHistoryPath(strKey));
				}
				break;
			case 5:
				// Same request dispatch as handleIntent; ZHRS_NEWS and BYHD_NEWS match no case, so
				// nothing is requested for them.
				switch (bookController.getSourceType()) {
				case NEWS:
				case BOOKS:
					bookController.requestContent(newsSource, currentUri);
					break;
				case LAWS:
					bookController.requestContent(bookController.itemId);
					break;
				case SEARCH_PUBLIC:
					bookController.requestContent(bookController.fromSource,
							bookController.itemId);
					break;
				case XINHUAZIDIAN:
					bookController.requestContent(bookController.itemId);
					break;
				}
				break;
			case 6:
				bookController.stopReading();
				// Used for LiShiJinTian and MingYanDaQuan items, where the item id itself is
				// spoken as the text.
				onResult(bookController.itemId);
				break;
			case 10:
			case 11:
				if (msg.obj != null) {
					ControlKeyBroadcaster.speak(getBaseContext(),
							"" + msg.obj, 0);
				}
				break;
			// Speaks the title only in continuous read or after a user interruption; there is no
			// break, so control falls into default, which only breaks.
			case 12: {
				String title = (String) msg.obj;
				if (bookView.isContinuousRead() || bookView.userInterrupted) {
					bookView.userInterrupted = false;
					bookView.extraFlag = true;
					bookView.extraText = title;
					bookView.speakText(getString(R.string.str_title) + title);
				}
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.book_view);
		setTitle("正文阅读");
		this.enableFullScreen();
		audioManager = (AudioManager) getSystemService(
				Context.AUDIO_SERVICE);
		// The media session and audio focus are set up only when the audio service is available;
		// onDestroy checks for null the same way.
		if (audioManager != null) {
			AppHelper.playSilentClip(this);
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			// Media button intents are routed to MediaButtonIntentReceiver in this package.
			ComponentName mediaButtonComponent = new ComponentName(getActivity()
					.getPackageName(), MediaButtonIntentReceiver.class.getName());
			mediaSession = new MediaSessionCompat(this, "msc", mediaButtonComponent, null);
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

			// Callback
			mediaSession
					.setCallback(new MediaSessionCompat.Callback() {

						@Override
						public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
							KeyEvent keyEvent = mediaButtonIntent
									.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

							// Only key-down events are handled, and every key-down is consumed by
							// returning true, even for unmatched key codes; key-up and missing
							// events go to the default handling.
							if (keyEvent != null) {
								int keyCode = keyEvent.getKeyCode();
								int action = keyEvent.getAction();
								if (action == KeyEvent.ACTION_DOWN) {
									switch (keyCode) {
										case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
										case KeyEvent.KEYCODE_HEADSETHOOK: {
											if (bookView.isSpeaking) {
												bookView.stopReading();
											} else {
												bookView.startReading();
											}
										}
										break;
										case KeyEvent.KEYCODE_MEDIA_PLAY:
											bookView.startReading();
											break;
										case KeyEvent.KEYCODE_MEDIA_PAUSE:
											bookView.stopReading();
											break;
									}
									return true;
								}
							}


							return super.onMediaButtonEvent(mediaButtonIntent);
						}
					});


			// Set the session active
			if (!mediaSession.isActive()) {
				mediaSession.setActive(true);
			}

		}

		// Reset here so the flag starts false for this instance before handleIntent may set it.
		contentReady = false;
		bookView = (TTSBookView) findViewById(R.id.book_view);
		// Reaching the page end advances a chapter only when continuous reading is on.
		bookView.setPageEndListener(new PageEndListener() {
			@Override
			public void onPageEnd() {
				if (bookView.isContinuousRead()) {
					showNextChapter();
				}
			}

		});

		webView = (WebView) findViewById(R.id.web_view);
		// The web view only loads book download links; on a load error it stops and shows a toast.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				ToastUtils.showLongToast(getApplication(), "链接无效，无法下载");
				return;
			}
		});

		bookInfoSubmitter = new BookRecordService(this);

		bookController = new BookViewController(this, bookView, this);
		// Controller signals: onPause steps back one chapter and onEnd steps forward, each
		// stopping speech first.
		bookController.setCallback(new BookViewController.ReadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onPause() {
				bookController.stopReading();
				showPreviousChapter();
			}

			@Override
			public void onEnd() {
				bookController.stopReading();
				showNextChapter();
			}

		});

		// Needs bookController, so it runs after construction; handleIntent then loads content
		// with these settings in place.
		applyPreferences();

		handleIntent();

		// Runs after handleIntent, which reads bookInfo from the intent; without it there is
		// nothing to submit.
		syncBookInfo();

		AppHelper.checkTtsLibraryVersion(this);
		AppHelper.showTtsConflictDialog(this);
		mediaButtonReceiver = new MediaButtonRecevier();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_pause");
		intentFilter.addAction("action_play");
		intentFilter.addAction("action_play_pause");
		// Receives the three action strings handled by MediaButtonRecevier; onDestroy unregisters
		// it.
		registerReceiver(mediaButtonReceiver, intentFilter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		bookView.stopReading();
		bookController.sendTouchExploration(0, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Submits the final reading record before the view and controller are released.
		syncBookInfo();
		bookView.stopReading();
		bookView.release();
		bookController.closeDatabase();
		bookController.cancelTasks();
		bookController.stopPhoneListening();

		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}

		if (mediaSession != null) {
			mediaSession.release();
		}

		this.unregisterReceiver(mediaButtonReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys are ignored while paused so a backgrounded reader does not react.
		if (resumed) {
			bookView.handleKeyCode(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The listener is detached before unregistering, and onResume builds a fresh monitor.
		stateMonitor.setListener(null);
		stateMonitor.unregister();
		resumed = false;
		this.bookController.sendTouchExploration(0, true);
		updateKeepAwake(false);
		// Matches the null check in onResume, so the receiver is unregistered only when it was
		// registered.
		if (shortcutReceiver != null) {
			unregisterReceiver(shortcutReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResult(String text) {
		resultText = text;
		if (pendingTitle != null) {
			text = getResources().getString(R.string.title) + pendingTitle
					+ ";" + text;
		}

		Message message = new Message();
		message.obj = text;
		message.what = 1;
		// Case 1 runs 200 ms later: it stops speech, loads the text, then restarts reading.
		messageHandler.sendMessageDelayed(message, 200);
	}

	@Override
	protected void onResume() {
		// Clears a title left by an earlier chapter move, so results loaded after resuming are not
		// prefixed until the next move.
		pendingTitle = null;
		stateMonitor = new ScreenCloseMonitor(this);
		stateMonitor.setListener(this);
		stateMonitor.register();
		resumed = true;
		updateKeepAwake(true);
		// shortcutReceiver is null when the activity was started without an intent.
		if (shortcutReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("baoyi.happyboy.action.book.switch");
			filter.addAction("baoyi.bookengine.action.book.switch");
			registerReceiver(shortcutReceiver, filter);
		}
		bookView.stopSpeaking();
		super.onResume();
	}

	/**
	 * Colors and font size are stored as numeric strings; Integer.parseInt throws on a non-numeric
	 * value. Defaults are font color 2, size 1 and background 1.
	 */
	private void applyPreferences() {
		SharedPreferences settings = getSharedPreferences("boyinfo_setting",
				Context.MODE_PRIVATE);
		String fontColor = settings.getString("set_font_color", "2");
		String fontSize = settings.getString("set_font_size", "1");
		String backgroundColor = settings
				.getString("set_background_color", "1");
		boolean isZoom = settings.getBoolean("zoom_on_off", false);
		boolean isContinueRead = settings
				.getBoolean("continues_on_off", false);
		bookController.applyTextColor(Integer.parseInt(fontColor));
		bookController.setFontSize(Integer.parseInt(fontSize));
		bookController.applyBackgroundColor(Integer
				.parseInt(backgroundColor));
		bookView.setZoom(isZoom);
		bookView.setContinuousRead(isContinueRead);
		boolean isKeepScreenOn = settings.getBoolean("str_keep_screen", false);
		// Only turns the keep-on flag on; a false setting leaves the window flags unchanged.
		setKeepScreenOn(isKeepScreenOn);
	}

	/**
	 * Chooses the first content from the intent; each path either finishes, loads directly, or
	 * ends by syncing currentPosition through locateCurrentIndex.
	 */
	private void handleIntent() {
		final Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		shortcutReceiver = new ShortcutBroadcast();
		bookInfo = (BookInfoBean) intent
				.getSerializableExtra("bookInfoBean");
		// Type defaults to 2; only 1 selects the plain-message path.
		int type = intent.getIntExtra("Type", 2);
		if (type == 1) {
			boolean lookSource = intent.getBooleanExtra("lookSource", false);
			if (lookSource) {
				Button btnLookSource = (Button) findViewById(R.id.bt_look_source);
				btnLookSource.setVisibility(View.VISIBLE);
				btnLookSource.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						bookController.stopReading();
						Intent intentWeb = new Intent(getActivity(),
								CommonWebViewActivity.class);
						intentWeb.putExtra("url", getActivity().getIntent()
								.getStringExtra("Url"));
						startActivity(intentWeb);

					}
				});
			}
			// The message path skips readIntent and source dispatch and posts the text straight to
			// case 1.
			fromMessage = true;
			String msg = intent.getStringExtra("Msg");
			currentUri = intent.getStringExtra("Uri");
			message = msg;
			messageHandler.sendMessageDelayed(
					messageHandler.obtainMessage(1, msg), 200);
			return;
		}
		fromMessage = false;
		bookController.readIntent(intent);
		newsSource = intent.getStringExtra("news_source");
		currentUri = intent.getStringExtra("Uri");

		// For books, the chapter extra chooses between a download, a cached history chapter and a
		// normal fetch.
		if (bookController.getSourceType() == ChannelType.BOOKS) {
			bookDataStore = BookDataStore.getInstance(this);
			String path = intent.getStringExtra("BookChapter");
			// A missing extra becomes "", so the equals checks below never see null.
			path = path == null ? "" : path;
			if (path.equals("下载图书") || path.equals("下载")) {
				// A first URL of "#" means there is no download address, so the activity closes
				// with a toast.
				if (bookDataStore.getUrls().get(0).equals("#")) {
					ToastUtils.showLongToast(this, "下载地址不存在,请重试");
					this.finish();
					return;
				}

				// The download listener queues the file and speaks a confirmation 200 ms later;
				// the activity finishes right after starting the load.
				webView.loadUrl(bookDataStore.getUrls().get(0));
				webView.setDownloadListener(new DownloadListener() {
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						DownloadManager downloadManager = DownloadManager
								.getInstance(getActivity());
						PreferenceIdentity downloadItem = new PreferenceIdentity();
						downloadItem.setSourceType(bookDataStore.getSourceType());
						downloadItem.setUrl(url);
						downloadManager.startDownload(downloadItem);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ControlKeyBroadcaster.speak(
										getBaseContext(),
										getString(R.string.str_added_download),
										0);
							}
						}, 200);
					}
				});
				this.finish();
				return;
			} else if (bookController.database.hasRow("history", "chapter",
					path)) {
				onResult(bookController.database.getHistoryPath(path));
				return;
			}
		}

		switch (bookController.getSourceType()) {
		case NEWS:
		case BOOKS:
			bookController.requestContent(newsSource, currentUri);
			break;
		case LAWS:
			bookController.requestContent(bookController.itemId);
			break;
		case SEARCH_PUBLIC:
			// These two sources carry their text in itemId, so message 6 passes it to onResult
			// after getDelay.
			if (bookController.getFrom().equals("LiShiJinTian")
					|| bookController.getFrom().equals("MingYanDaQuan")) {
				messageHandler.sendEmptyMessageDelayed(6, getDelay());
			} else {
				bookController.requestContent(bookController.fromSource,
						bookController.itemId);
			}
			break;
		case XINHUAZIDIAN:
			bookController.requestContent(bookController.itemId);
			break;
		case ZHRS_NEWS:
			// Opens the controller's current album item; the look-source button opens its URL in
			// an external viewer and is hidden when the URL is empty.
			if (bookController.musicAlbums != null) {
				contentReady = true;
				currentPosition = bookController.getPosition();
				final String url = bookController.musicAlbums.get(
						currentPosition).getUrl();
				Button button = (Button) findViewById(R.id.bt_look_source);
				if (!TextUtils.isEmpty(url)) {
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intentV = new Intent();
								intentV.setAction(Intent.ACTION_VIEW);
								intentV.setData(Uri.parse(url));
								startActivity(intentV);
							} catch (Exception e) {
								ToastUtils.showLongToast(
										getApplicationContext(), "打开失败");
								e.printStackTrace();
							}
						}
					});
				} else {
					button.setVisibility(View.GONE);
				}
				bookController.openItem(currentPosition);
			}
			// ZHRS and BYHD return here, so locateCurrentIndex never runs for them.
			return;
		case BYHD_NEWS:
			if (bookController.newsItems != null) {
				contentReady = true;
				currentPosition = bookController.getPosition();
				bookController.openItem(currentPosition);
			}
			return;
		}
		// Aligns currentPosition with the key that was just requested.
		locateCurrentIndex();
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		switch (itemId) {
		case 0:
			copyToClipboard();
			break;
		case 1:
			bookController.toggleStudyMode();
			break;
		case 3:
			// 打开浏览器
			if (TextUtils.isEmpty(currentUri)) {
				ToastUtils.showLongToast(this, "该页面不支持浏览器打开");
			} else {
				try {
					Uri uri = Uri.parse(currentUri);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.showLongToast(this, "该页面不支持浏览器打开");
					e.printStackTrace();
				}
			}
			break;
		case 4: {
			// Stops speech through handler message 3 before the chooser opens.
			messageHandler.sendEmptyMessage(3);
			String shardlink;
			// Later checks override earlier ones: message text, then chapter title and URI, then
			// resultText for search, law and dictionary sources, then itemId for LiShiJinTian. An
			// empty currentUri outside the message path returns before those overrides.
			if (fromMessage) {
				shardlink = getResources().getString(R.string.shard_link)
						+ message;
			} else {
				if (TextUtils.isEmpty(currentUri)) {
					ToastUtils.showLongToast(this, "分享失败：不支持分享");
					return;
				}
				shardlink = getResources().getString(R.string.shard_link)
						+ getCurrentChapterTitle()
						+ ","
						+ currentUri;
			}
			if (bookController.getSourceType() == ChannelType.SEARCH_PUBLIC
					|| bookController.getSourceType() == ChannelType.LAWS
					|| bookController.getSourceType() == ChannelType.XINHUAZIDIAN) {
				shardlink = getResources().getString(R.string.shard_link)
						+ resultText;
			}
			if (bookController.getFrom() != null
					&& bookController.getFrom().equals("LiShiJinTian")) {
				shardlink = getResources().getString(R.string.shard_link)
						+ bookController.itemId;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.str_shared));
			intent.putExtra(Intent.EXTRA_TEXT, shardlink);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
			break;
		}
	}

	/**
	 * Copies the message text on the message path and resultText otherwise; null becomes "".
	 */
	public void copyToClipboard() {
		ClipboardManager clibboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		String toCopy = resultText;
		if (fromMessage) {
			toCopy = message;
		}
		toCopy = toCopy == null ? "" : toCopy;
		clibboard.setText(toCopy);
		bookController.showMessage(getResources()
				.getString(R.string.copy_success), 0);
	}

	/**
	 * Titles come from the list of the active source at currentPosition; other sources, a null
	 * list or an index past the end give "".
	 */
	public String getCurrentChapterTitle() {
		List<String> names = null;
		switch (bookController.getSourceType()) {
		case BOOKS:
			names = bookDataStore.getNames();
			break;
		case LAWS:
			names = ContentPageData.getInstance().getTitles();
			break;
		case NEWS:
			names = BrowseRecordManager.getInstance(getBaseContext())
					.getTitles();
			break;
		case SEARCH_PUBLIC:
			names = PublicModel.getInstance().getTitles();
			break;
		default:
			return "";
		}
		if (names == null) {
			return "";
		}
		return names.size() > currentPosition ? names.get(currentPosition) : "";
	}

	public boolean showNextChapter() {
		// Album and news items step through the controller's own position, and the method always
		// returns false for them.
		if (bookController.getSourceType() == ChannelType.ZHRS_NEWS
				|| bookController.getSourceType() == ChannelType.BYHD_NEWS) {
			currentPosition = bookController.getPosition() + 1;
			bookController.openItem(currentPosition);
			return false;
		}
		if (fromMessage) {
			return false;
		}
		List<String> urls = null;

		String key = null;
		switch (bookController.getSourceType()) {
		case BOOKS:
			urls = bookDataStore.getUrls();
			key = currentUri;
			break;
		case NEWS:
			urls = BrowseRecordManager.getInstance(getBaseContext()).getUrls();
			key = currentUri;
			break;
		case LAWS:
			urls = ContentPageData.getInstance().getUrls();
			key = bookController.itemId;
			break;
		case SEARCH_PUBLIC:
			// Once PublicModel is finished, titles serve as keys; until then ids do, and itemId is
			// matched against whichever list is chosen.
			urls = PublicModel.getInstance().isFinished() ? PublicModel
					.getInstance().getTitles() : PublicModel.getInstance()
					.getIds();
			key = bookController.itemId;
			break;
		default:
			return false;
		}
		if (urls == null) {
			return false;
		}
		boolean add = false;
		String title = "";
		int mark=0;
		// Stops at the first match. Example: urls [a,b,c] with key b gives currentPosition 2 and
		// key c; key c instead sets the last-chapter notice and moves nothing.
		for (int i = 0; i < urls.size(); i++) {
			if (urls.get(i) == null || key == null) {
				continue;
			}
			if (urls.get(i).equals(key)) {
				if (i == urls.size() - 1) {
					title = getString(R.string.str_last);
					break;
				}
				if (i < urls.size() - 1) {
					currentPosition = i + 1;
					switch (bookController.getSourceType()) {
					case BOOKS:
						currentUri = urls.get(currentPosition);
						String name = bookDataStore.getNames().get(
								currentPosition);
						title = name == null ? "" : name;
						if (bookInfo != null) {
							bookInfo.setChapterName(title);
						}
						// Mark 1 reads the chapter from the history table, and mark 2 requests it
						// from the source.
						if (bookController.database.hasRow("history",
								"chapter", title)) {
							mark = 1;
						} else {
							mark = 2;
						}
						// Saves the new chapter index for this book and source.
						bookController.database.updateChapterPosition(
								bookController.bookName,
								bookController.bookSource, currentPosition);
						break;
					case NEWS:
						currentUri = urls.get(currentPosition);
						title = BrowseRecordManager
								.getInstance(getBaseContext()).getTitles()
								.get(currentPosition);
						mark = 2;
						break;
					case LAWS:
						bookController.itemId = urls.get(currentPosition);
						title = ContentPageData.getInstance().getTitles()
								.get(currentPosition);
						mark = 2;
						break;
					case SEARCH_PUBLIC:
						bookController.itemId = urls.get(currentPosition);
						title = PublicModel.getInstance().getTitles()
								.get(currentPosition);
						mark = 2;
						if (bookController.getFrom().equals("LiShiJinTian")) {
							mark = 3;
						}
						break;
					default:
						break;
					}
					add = true;
					break;
				}
			}
		}
		// Runs even without a match; with mark 0, sendChapterMessage posts nothing, but
		// pendingTitle is still replaced.
		contentReady = true;
		pendingTitle = title;
		pendingMode = mark;
		sendChapterMessage(title, mark);
		syncBookInfo();
		return add;
	}

	/**
	 * Unlike the navigation methods, this scan does not break, so the last match wins. No match
	 * leaves currentPosition as it was, and sources without a list return -1.
	 */
	public int locateCurrentIndex() {
		List<String> urls = null;
		String key = null;
		switch (bookController.getSourceType()) {
		case BOOKS:
			urls = bookDataStore.getUrls();
			key = currentUri;
			break;
		case NEWS:
			urls = BrowseRecordManager.getInstance(getBaseContext()).getUrls();
			key = currentUri;
			break;
		case LAWS:
			urls = ContentPageData.getInstance().getUrls();
			key = bookController.itemId;
			break;
		case SEARCH_PUBLIC:
			urls = PublicModel.getInstance().isFinished() ? PublicModel
					.getInstance().getTitles() : PublicModel.getInstance()
					.getIds();
			key = bookController.itemId;
			break;
		default:
			return -1;
		}
		if (urls == null) {
			return -1;
		}
		for (int i = 0; i < urls.size(); i++) {
			if (urls.get(i) == null || key == null) {
				continue;
			}
			if (urls.get(i).equals(key)) {
				currentPosition = i;
			}
		}
		return currentPosition;
	}

	/**
	 * Each case is posted after getDelay, 200 ms; mark 0 or any other value posts nothing.
	 */
	public void sendChapterMessage(String title, int mark) {
		if (mark == 1) {
			messageHandler.sendMessageDelayed(
					messageHandler.obtainMessage(4, title), getDelay());
		} else if (mark == 2) {
			// 发送给自己是为了调用加载内容接口
			messageHandler.sendEmptyMessageDelayed(5, getDelay());
		} else if (mark == 3) {
			messageHandler.sendEmptyMessageDelayed(6, getDelay());
		}
	}

	/**
	 * Scans from the end, so the last occurrence of the key is used. Example: urls [a,b,c] with
	 * key b gives currentPosition 0 and key a; key a sets the first-chapter notice instead.
	 */
	public boolean showPreviousChapter() {
		if (bookController.getSourceType() == ChannelType.ZHRS_NEWS
				|| bookController.getSourceType() == ChannelType.BYHD_NEWS) {
			currentPosition = bookController.getPosition() - 1;
			bookController.openItem(currentPosition);
			return false;
		}
		if (fromMessage) {
			return false;
		}
		List<String> urls = null;

		int mark = 0;
		String key = null;
		switch (bookController.getSourceType()) {
		case BOOKS:
			urls = bookDataStore.getUrls();
			key = currentUri;
			break;
		case NEWS:
			urls = BrowseRecordManager.getInstance(getBaseContext()).getUrls();
			key = currentUri;
			break;
		case LAWS:
			urls = ContentPageData.getInstance().getUrls();
			key = bookController.itemId;
			break;
		case SEARCH_PUBLIC:
			urls = PublicModel.getInstance().isFinished() ? PublicModel
					.getInstance().getTitles() : PublicModel.getInstance()
					.getIds();
			key = bookController.itemId;
			break;
		default:
			return false;
		}
		if (urls == null) {
			return false;
		}
		boolean add = false;
		String title = "";
		for (int i = urls.size() - 1; i > -1; i--) {
			if (urls.get(i) == null || key == null) {
				continue;
			}
			if (urls.get(i).equals(key)) {
				if (i == 0) {
					title = getString(R.string.str_forefront);
					break;
				}
				if (i > 0) {
					currentPosition = i - 1;
					switch (bookController.getSourceType()) {
					case BOOKS:
						currentUri = urls.get(currentPosition);
						String name = bookDataStore.getNames().get(
								currentPosition);
						title = name == null ? "" : name;
						if (bookController.database.hasRow("history",
								"chapter", title)) {
							mark = 1;
						} else {
							mark = 2;
						}
						// The position is saved only when the controller knows the book name.
						if (bookController.bookName != null) {
							bookController.database.updateChapterPosition(
									bookController.bookName,
									bookController.bookSource, currentPosition);
						}
						break;
					case NEWS:
						currentUri = urls.get(currentPosition);
						title = BrowseRecordManager
								.getInstance(getBaseContext()).getTitles()
								.get(currentPosition);
						mark = 2;
						break;
					case LAWS:
						bookController.itemId = urls.get(currentPosition);
						title = ContentPageData.getInstance().getTitles()
								.get(currentPosition);
						mark = 2;
						break;
					case SEARCH_PUBLIC:
						bookController.itemId = urls.get(currentPosition);
						title = PublicModel.getInstance().getTitles()
								.get(currentPosition);
						mark = 2;
						if (bookController.getFrom().equals("LiShiJinTian")) {
							mark = 3;
						}
						break;
					default:
						break;
					}
					add = true;
					break;
				}
			}
		}
		contentReady = true;
		pendingTitle = title;
		pendingMode = mark;
		sendChapterMessage(title, mark);
		syncBookInfo();
		return add;
	}

	@Override
	public void onError(String error) {
		if (error.equals("正在重新连接")) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, error + ",您可尝试通过浏览器打开",
					Toast.LENGTH_LONG).show();
		}
		if (bookView == null && bookController == null) {
			return;
		}
		if (bookController.getSourceType() == ChannelType.NEWS
				&& bookView.isContinuousRead()) {
			this.showNextChapter();
		}
	}

	/**
	 * Returns -1 on the message path, -2 if already at that index, -3 when out of range, otherwise
	 * the mark: 1 history, 2 request, 0 for other sources. Example: which 5 with 3 URLs returns
	 * -3.
	 */
	public int jumpToChapter(int which) {
		if (fromMessage) {
			return -1;
		}
		if (currentPosition == which) {
			return -2;
		}
		List<String> urls = null;
		String title = "";
		int mark = 0;
		switch (bookController.getSourceType()) {
		case BOOKS:
			urls = bookDataStore.getUrls();
			if (which < urls.size() && which >= 0) {
				currentUri = urls.get(which);
				currentPosition = which;
				String name = bookDataStore.getNames().get(which);
				title = name == null ? "" : name;

				if (bookController.database.hasRow("history", "chapter",
						title)) {
					mark = 1;
				} else {
					mark = 2;
				}
				bookController.database.updateChapterPosition(bookController.bookName,
						bookController.bookSource, which);
			} else {
				return -3;
			}
			break;
		case NEWS:
			urls = BrowseRecordManager.getInstance(getBaseContext()).getUrls();
			if (which < urls.size() && which >= 0) {
				currentUri = urls.get(which);
				title = BrowseRecordManager.getInstance(getBaseContext())
						.getTitles().get(which);
				currentPosition = which;
				mark = 2;
			} else {
				return -3;
			}
			break;
		case LAWS:
			urls = ContentPageData.getInstance().getUrls();
			if (which < urls.size() && which >= 0) {
				bookController.itemId = urls.get(which);
				title = ContentPageData.getInstance().getTitles().get(which);
				currentPosition = which;
				mark = 2;
			} else {
				return -3;
			}
			break;
		case SEARCH_PUBLIC:
			urls = PublicModel.getInstance().isFinished() ? PublicModel
					.getInstance().getTitles() : PublicModel.getInstance()
					.getIds();
			if (which < urls.size() && which >= 0) {
				bookController.itemId = urls.get(which);
				title = PublicModel.getInstance().getTitles().get(which);
				currentPosition = which;
				mark = 2;
			} else {
				return -3;
			}
			break;
		default:
			break;
		}

		if (mark == 1) {
			messageHandler.sendMessageDelayed(
					messageHandler.obtainMessage(4, title), getDelay());
		} else if (mark == 2) {
			messageHandler.sendEmptyMessageDelayed(5, getDelay());
		}
		syncBookInfo();
		return mark;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 200 carries the chosen chapter in "position", which defaults to 0.
		if (resultCode == 200 && data != null) {
			final int position = data.getIntExtra("position", 0);
			AppUtils2.logInfo("ReaderActivity", "onActivityResult" + position);
			jumpToChapter(position);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		bookController.stopReading();
		// The caller receives the reading index as the result code.
		setResult(currentPosition);
		super.onBackPressed();
	}

	/**
	 * 点击事件， 切换阅读模式
	 */
	@Override
	public void onClick(View v) {
		// Mode buttons stop speech first; edit_startpos and edit_endpos set highlightPosition to
		// -1 and 1.
		switch (v.getId()) {
		case R.id.copy_text:
			messageHandler.sendEmptyMessageDelayed(10, 600);
			break;
		case R.id.normal_model:
			bookController.stopReading();
			bookController.setMode(StudyMode.Nomal, true);
			break;
		case R.id.study_model:
			bookController.stopReading();
			bookController.setMode(StudyMode.Study, true);
			break;
		case R.id.copy:
			bookController.stopReading();
			bookController.setModeSilently(StudyMode.Copy);
			break;
		case R.id.edit_startpos:
			bookController.highlightPosition = -1;
			break;
		case R.id.edit_endpos:
			bookController.highlightPosition = 1;
			break;
		}

	}

	@Override
	public void onRecentAppsPressed() {
	}

	@Override
	public void onHomeKeyPressed() {
		// Pressing Home stops speech, but reading state is kept.
		bookView.stopReading();
	}

	public void setKeepScreenOn(boolean on) {
		if (on) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Submits the reading record only when a user id and bookInfo both exist; the user id is
	 * stamped on bookInfo first, and only a failure is reported by toast.
	 */
	private void syncBookInfo() {
		// 用户信息是空就不往下走
		if (UserSettings.userInfo == null
				|| TextUtils.isEmpty(UserSettings.userInfo.getUserId()))
			return;

		if (bookInfo == null)
			return;

		bookInfo.setUserId((UserSettings.userInfo.getUserId()));
		bookInfoSubmitter.addRecordWithCallback(bookInfo,
				new SoapCallback() {
					@Override
					public void onSuccess(SoapObject result) {
					}

					@Override
					public void onFailure(String error) {
						ToastUtils.showLongToast(getBaseContext(), error);
					}
				});
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	private void enableFullScreen() {
			setSleepLocked(true);
	}

	/**
	 * Broadcasts the control key state: true from onResume and false from onPause.
	 */
	private void updateKeepAwake(boolean keep) {
		ControlKeyBroadcaster.sendControlKeyEvent(this, keep);
	}

	/**
	 * A fixed 200 ms delay shared by every chapter-navigation message.
	 */
	public long getDelay() {
		return 200L;
	}

	/**
	 * Handles the play, pause and toggle broadcasts registered in onCreate, using the same start
	 * and stop logic as the media session callback.
	 */
	public class MediaButtonRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("action_play_pause")) {
					if (bookView.isSpeaking) {
						bookView.stopReading();
					} else {
						bookView.startReading();
					}
				} else if (action.equals("action_play")) {
					bookView.startReading();
				} else if (action.equals("action_pause")) {
					bookView.stopReading();
				}

			}

		}

	}
}
