/*
 * Draws part of a text book on a canvas, reads it aloud through a TTS manager, and moves a
 * highlighted selection in response to keys, gestures and broadcasts. Each page is a byte range
 * [startByte, endByte) of the file. getNextPage and getPrevPage read a chunk through the
 * TextLoader. layoutText then wraps it with wrapText, which also moves the byte range, and splits
 * the text on screen into sentence segments that the selection and reading methods work on.
 * Reading runs as a loop: startReading speaks speakText, each finished utterance in Nomal mode
 * posts PLAY to speechHandler, and the handler fetches the next segment with getStudyText and
 * speaks it. The HighlightListener holds the selection and must be set before drawing or input,
 * because onDraw and most movement methods use it directly.
 */
package com.wellelor.happyboy.view.bookview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.media.AudioManagerCompat;

import app.audio.InitListener;
import app.tts2.TtsManager;
import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;

import com.wellelor.happyboy.view.bookview.BookViewController.HighlightListener;
import com.wellelor.happyboy.view.bookview.BookViewController.StudyMode;
import com.wellelor.lib.utils.DensityUtils;
import com.wellelor.lib.utils.SPUtils;

import textreader.FileTextReader;
import textreader.StudyModeListener;
import textreader.TextLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Custom View that renders book text and supports TTS reading, touch gestures,
 * zoom, study mode selection (copy/study), and page navigation.
 */
public class TTSBookView extends View implements InitListener, TextToSpeech.OnUtteranceCompletedListener, GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	/**
	 * Wrapped lines of the current page, in reading order; null when the last layout got empty
	 * text.
	 */
	private Vector<String> lines;
	private SharedPreferences preferences;
	private boolean precisionReading;
	/**
	 * Zero until the first onDraw runs computeLineMetrics; the zoom methods use it to size the
	 * view height.
	 */
	private int linesPerScreen;
	/**
	 * Count of '1' glyphs that fit the view width; the zoom methods measure a string of this many
	 * '0's to size the view width.
	 */
	private int charsPerLine;
	private Context context;
	private TextLoader bookReader;
	/**
	 * After layoutText this holds only the text that fit on screen, with newlines dropped, so it
	 * can be shorter than fullText, the raw chunk that was read. Every selection offset indexes
	 * into it.
	 */
	private String currentText;
	private String fullText;
	private Paint textPaint, highlightPaint, markPaint;
	private int lineHeight;
	/**
	 * Sentence segments of currentText; their lengths add up to its length, so a running sum gives
	 * each segment's offsets.
	 */
	private String[] segmentsOfText;
	private String[] segmentsOfCurrentText;
	private TtsManager ttsManager;
	/**
	 * Ratios of the sample line width and the page height to the screen size, used to set the
	 * layout params after a size change.
	 */
	private float widthScale = 1f, heightScale = 1f;
	/**
	 * Set when a forward page turn finds the end of the book; the next PLAY message then stops
	 * instead of speaking.
	 */
	private boolean stopPending = false;
	/**
	 * minTextSize is replaced by the current fontSize whenever computeLineMetrics runs.
	 */
	private float maxTextSize = 150, minTextSize = 12;
	/**
	 * Text for the next TTS call; layout and page turns reset it to "." so the first utterance
	 * after a load is only that dot.
	 */
	public String speakText = "";
	public boolean enabled = true;
	private int fontSize = 45;
	private int scrollOffset = 0;
	/**
	 * Byte offsets of the current page in the file; wrapText moves them by the encoded length of
	 * the text it lays out.
	 */
	public long startByte = 0, endByte = 0;
	/**
	 * Size of a full read; page turns compare the remaining bytes against it to choose how much to
	 * read.
	 */
	public int chunkSize = 10000;
	/**
	 * Direction of the last page turn; wrapText fills the screen from the top when true and from
	 * the bottom when false.
	 */
	public boolean forward = true;
	private int lastPageBytes = 0;
	/**
	 * Every utterance carries the same id; onUtteranceCompleted does not look at it.
	 */
	HashMap<String, String> utteranceParams = new HashMap<>();
	/**
	 * Number of lines laid out, never more than fit on screen; onDraw and getScrText draw or join
	 * this many.
	 */
	private int lineCount = 0;
	/**
	 * Both are estimates computed by getPageNum from byte offsets.
	 */
	private int totalPages = 0;
	public int currentPage = 0;
	public boolean isSpeaking = false;
	public int textLength = 0;
	private boolean paused = false;
	public String percent = "";
	/**
	 * -1 until onInit reports the engine status; startReading only speaks once it equals
	 * TextToSpeech.SUCCESS.
	 */
	private int ttsInitStatus = -1;
	private PageEndListener pageEndListener = null;
	/**
	 * When true, the next onDraw clears the flag and draws nothing.
	 */
	private boolean clearPending = false;
	private boolean zoomEnabled = false;
	private boolean continuousRead = false;
	/**
	 * Holds the selection bounds, the study mode and the highlight position; set through
	 * setHightLightListener.
	 */
	private HighlightListener highlightSelection = null;

	/**
	 * Set when moveUp or moveDown pauses or ends reading from Nomal mode.
	 */
	public boolean userInterrupted = false;
	/**
	 * Bytes per page estimate: seeded by loadBookAt with the first page's encoded length and
	 * refined by getPageNum.
	 */
	private int bytesPerPage = 0;
	private int totalBytes = 0;
	private StudyModeListener studyListener = null;

	public boolean extraFlag = false;
	public String extraText = "";

	/**
	 * Called when a forward page turn finds no more text, and when preparing or speaking the next
	 * segment throws.
	 */
	public interface PageEndListener {
		void onPageEnd();
	}

	/**
	 * Draws lineCount lines from 48dp below the view top, each baseline one lineHeight lower than
	 * the last, and paints a red rectangle behind the part of each line inside the selection
	 * [selStart, selEnd). Selection offsets count characters across the joined lines, so
	 * runningOffset holds the offset where each line starts.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Metrics need the laid-out size, so they are computed on the first draw rather than in
		// init.
		if (linesPerScreen == 0) {
			computeLineMetrics();
		}

		if (clearPending) {
			clearCanvas();
			clearPending = false;
			return;
		}
		if (lines == null) {
			return;
		}
		int left = getLeft() + 10;
		int top = getTop() + DensityUtils.dp2px(getContext(), 48.0F);
		highlightPaint.setColor(Color.RED);
		highlightPaint.setStyle(Paint.Style.FILL);
		markPaint.setColor(Color.RED);
		// Refreshes the public percent string from endByte on every draw.
		getPercent();
		int selStart = highlightSelection.getSelectionStart();
		int selEnd = highlightSelection.getSelectionEnd();
		int runningOffset = 0;
		for (int i = 0; i < lineCount; i++) {
			int position = 0;
			if (lines.size() <= i) {
				break;
			}
			int lineLength = lines.elementAt(i).length();
			// 0 no highlight, 1 the selection ends inside this line, 2 it starts here and runs
			// past the line end, 3 it covers the whole line. Example: a line at offset 10 with
			// length 8 and selection [12,15) gives flag 1, drawn from character 2 to 5.
			int highlightFlag = 0;
			if (selStart < selEnd) {
				// Skips lines that lie wholly before or after the selection. A line that ends
				// exactly at selStart still passes this test, but it matches neither branch below,
				// so its flag stays 0.
				if (!((runningOffset + lineLength < selStart) || (runningOffset >= selEnd))) {
					if ((selStart >= runningOffset) && (selStart < runningOffset + lineLength)) {
						if (selEnd > runningOffset && selEnd <= runningOffset + lineLength) {
							highlightFlag = 1;
						} else {
							highlightFlag = 2;
						}
					} else if (selStart < runningOffset) {
						if (selEnd > runningOffset && selEnd <= runningOffset + lineLength) {
							highlightFlag = 1;
						} else {
							highlightFlag = 3;
						}
					}
				}
			}
			String line = lines.elementAt(i);
			int drawStart = position;
			int drawEnd = lineLength;
			switch (highlightFlag) {
			case 1:
				drawStart = selStart - runningOffset;
				drawEnd = selEnd - runningOffset;
				break;
			case 2:
				drawEnd = lineLength;
				drawStart = selStart - runningOffset;
				break;
			case 3:
				drawStart = position;
				drawEnd = lineLength;
				break;
			}
			String startPrefix = "", endPrefix = "";
			if (highlightFlag != 0) {
				// A negative start (selection began on an earlier line) leaves startPrefix empty, so
				// the highlight starts at the left edge.
				if (drawStart > 0) {
					startPrefix = line.substring(0, drawStart);
				}
				if (drawEnd > 0) {
					endPrefix = line.substring(0, drawEnd);
				}
			}
			// The rectangle edges are the measured widths of the line prefixes up to each bound.
			float startX = highlightPaint.measureText(startPrefix);
			float endX = highlightPaint.measureText(endPrefix);
			switch (highlightFlag) {
			case 1:
				// The rectangle runs from one line height above the baseline to 10px below it and
				// is drawn before the text, so the glyphs sit on top of it.
				canvas.drawRect(left + startX, top + lineHeight * i - lineHeight + 10, left + endX, top + lineHeight * i + 10, highlightPaint);
				canvas.drawText(lines.elementAt(i), left, top + lineHeight * i, textPaint);
				break;
			case 0:
				canvas.drawText(lines.elementAt(i), left, top + lineHeight * i, textPaint);
				break;
			case 2:
				canvas.drawRect(left + startX, top + lineHeight * i - lineHeight + 10, left + endX, top + lineHeight * i + 10, highlightPaint);
				canvas.drawText(lines.elementAt(i), left, top + lineHeight * i, textPaint);
				break;
			case 3:
				canvas.drawRect(left + startX, top + lineHeight * i - lineHeight + 10, left + endX, top + lineHeight * i + 10, highlightPaint);
				canvas.drawText(lines.elementAt(i), left, top + lineHeight * i, textPaint);
			}
			runningOffset += lineLength;
		}
	}

	/**
	 * Takes the spec size, or the screen size when unconstrained, or the smaller of the two under
	 * AT_MOST. The result is also written into the layout params, so the view must already have
	 * layout params when it is measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
		setMeasuredDimension(width, height);
	}

	/**
	 * Example: AT_MOST 2000 on a 1920px-high screen gives 1920, UNSPECIFIED gives 1920, and
	 * EXACTLY keeps the spec size.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode != MeasureSpec.EXACTLY) {
			WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int screenHeight = outMetrics.heightPixels;
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(screenHeight, specSize);
			} else {
				specSize = screenHeight;
			}
		}
		return specSize;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode != MeasureSpec.EXACTLY) {
			WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int screenWidth = outMetrics.widthPixels;
			if (specMode == MeasureSpec.AT_MOST) {
				specSize = Math.min(screenWidth, specSize);
			} else {
				specSize = screenWidth;
			}
		}
		return specSize;
	}

	/**
	 * Replaces every literal occurrence of src with des, scanning left to right and never scanning
	 * the inserted text again. A null or empty src returns the input unchanged. Example:
	 * ("a\nb\n", "\n", "") gives "ab".
	 */
	public static String replaceAllText(String allStr, String src, String des) {
		String backStr = "";
		if (src == null || src.equals("")) {
			return allStr;
		}
		int p = 0, l = src.length();
		while ((p = allStr.indexOf(src)) != -1) {
			backStr += allStr.substring(0, p);
			backStr += des;
			allStr = allStr.substring(p + l);
		}
		backStr += allStr;
		return backStr;
	}

	/**
	 * Wraps currentText to the view width less a 20px margin, then replaces currentText with the
	 * joined lines that fit, so later offsets index what is drawn. The sentence segments and the
	 * pending sentence tail are rebuilt from that text, and speakText is reset.
	 */
	private void layoutText() {
		lines = wrapText(currentText, getWidth() - 20, fontSize);
		StringBuffer buffer = new StringBuffer();
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				buffer.append(lines.get(i));
			}
		}
		// If nothing was laid out, currentText becomes "" and the segment arrays become null.
		currentText = buffer.toString();
		segmentsOfText = splitSentences(currentText);
		segmentsOfCurrentText = splitCurrentSentences();
		updatePendingSentence();
		try {
			speakText = ".";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps text greedily into at most (height − 40) / lineHeight lines. It sets lineCount and
	 * shifts the byte range by the encoded size of the text it used. Forward, it keeps text from
	 * the start and advances endByte. Backward, it keeps text from the end, so the page ends where
	 * the old page began, and it moves startByte back.
	 */
	private Vector<String> wrapText(String textForWrap, int w, int fontsize) {
		if (textForWrap == null || textForWrap.length() == 0) {
			return null;
		}
		Vector<String> vecText = new Vector<String>();
		int currLineWidth = 0;
		int textEnd = 0;
		int len;
		if (!forward) {
			int height = getHeight();
			int lineh = 0;
			lineh = lineHeight;
			// The division is already an integer division; example: height 800 and lineHeight 60
			// give 760 / 60 = 12 lines.
			int numLines = (int) Math.floor((height - 40) / lineh);
			lineCount = 0;
			// Lay out backwards from the end of the text; start is the exclusive end of the pending line
			int start = textForWrap.length();
			int last = start - 1;
			textEnd = last;
			char ch;
			Paint measurePaint = new Paint();
			measurePaint.setTextSize(textPaint.getTextSize());
			while (textEnd > -1) {
				ch = textForWrap.charAt(textEnd);
				float[] widths = new float[1];
				String sh = String.valueOf(ch);
				int charWidth = 0;
				measurePaint.getTextWidths(sh, widths);
				// A newline closes the line below it. A newline that is the last character is
				// skipped without counting a line.
				if (ch == '\n') {
					if (textEnd >= last) {
						start--;
						textEnd--;
						continue;
					}
					lineCount++;
					if (lineCount <= numLines) {
						// Inserting at index 0 keeps the lines in reading order while the text is
						// walked from the end.
						vecText.add(0, textForWrap.substring(textEnd + 1, start));
						currLineWidth = 0;
						start = textEnd;
						textEnd--;
						continue;
					}
					lineCount = numLines;
					break;
				}
				charWidth = (int) Math.ceil(widths[0]);
				currLineWidth += charWidth;
				// charWidth was already added above, so this breaks the line when one more character of
				// the same width would not fit.
				if (currLineWidth + charWidth <= getWidth()) {
					// The walk has reached the first character, so everything up to start becomes
					// the top line.
					if (textEnd != 0) {
						textEnd--;
						continue;
					}
					lineCount++;
					if (lineCount <= numLines) {
						vecText.add(0, textForWrap.substring(0, start));
						start = 0;
						textEnd--;
						continue;
					}
					lineCount = numLines;
					break;
				}
				// The line overflowed at textEnd, so textEnd + 1 begins the finished line.
				lineCount++;
				if (lineCount <= numLines) {
					// the character that did not fit is measured again as the end of the line above
					vecText.add(0, textForWrap.substring(textEnd + 1, start));
					currLineWidth = 0;
					start = textEnd + 1;
					continue;
				}
				lineCount = numLines;
				break;
			}
			try {
				// The new page ends where the old one began (when the two differed), and startByte
				// moves back by the encoded length of the text kept, from index start to the end.
				if (startByte != endByte) {
					endByte = startByte;
				}
				String startSubString = textForWrap.substring(start, textForWrap.length());
				startByte -= startSubString.getBytes(bookReader.getContent()).length;
				lastPageBytes = startSubString.getBytes(bookReader.getContent()).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			int height = getHeight();
			int lineh = 0;
			lineh = lineHeight; // computed from textPaint.getFontMetrics()
			int numLines = (int) Math.floor((height - 40) / lineh);
			lineCount = 0;
			len = textForWrap.length();
			int lineStart = 0;
			char ch;
			Paint measurePaint = new Paint();
			measurePaint.setTextSize(textPaint.getTextSize());
			// Greedy forward layout using font advance widths via text paint.
			for (textEnd = 0; textEnd < len; textEnd++) {
				ch = textForWrap.charAt(textEnd);
				float[] widths = new float[1];
				String sh = String.valueOf(ch);
				int charWidth = 0;
				measurePaint.getTextWidths(sh, widths);
				// A newline closes the current line and is not part of it.
				if (ch == '\n') {
					lineCount++;
					if (lineCount > numLines) {
						lineCount = numLines;
						break;
					}
					vecText.add(textForWrap.substring(lineStart, textEnd));
					System.out.println("---------" + lineCount + "   " + vecText.get(vecText.size() - 1));
					lineStart = textEnd + 1;
				} else {
					charWidth = (int) Math.ceil(widths[0]);
					currLineWidth += charWidth;
					// While characters still fit, the loop moves on; on the last character the
					// remaining text becomes the final line.
					if (currLineWidth + charWidth <= getWidth()) {
						if (textEnd == len - 1) {
							lineCount++;
							vecText.add(textForWrap.substring(lineStart, len));
							lineStart = len;
						}
						continue;
					}
					lineCount++;
					if (lineCount > numLines) {
						lineCount = numLines;
						break;
					}
					vecText.add(textForWrap.substring(lineStart, textEnd));
					lineStart = textEnd;
					// the character that did not fit starts the next line
					textEnd--;
				}
				// Reached after each newline or break; the continue above skips it while a line is
				// still filling.
				currLineWidth = 0;
			}
			try {
				// lineStart is the first character not laid out, so the prefix up to it, newlines
				// included, is what this page used. Example: if the book's charset is UTF-8, 10
				// Chinese characters used move endByte forward by 30.
				String endSubString = textForWrap.substring(0, lineStart);
				if (startByte != endByte) {
					startByte = endByte;
				}
				endByte += endSubString.getBytes(bookReader.getContent()).length;
				lastPageBytes = endSubString.getBytes(bookReader.getContent()).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return vecText;
	}

	/**
	 * Used when the view is inflated from a layout; all setup happens in init.
	 */
	public TTSBookView(Context CONTEXT, AttributeSet attrs) {
		super(CONTEXT, attrs);
		init(CONTEXT);
	}

	/**
	 * Estimates page numbers from byte offsets, using bytesPerPage as the page size with 200 bytes
	 * of slack. On a middle page it resets bytesPerPage to the average size of the pages before
	 * it. Example: fileLength 100000, bytesPerPage 5000 and startByte 24800 give 20 pages and page
	 * 6, and bytesPerPage becomes 24800 / 5 = 4960.
	 */
	private void getPageNum() {
		if (bytesPerPage == 0) {
			totalPages = 0;
			currentPage = 0;
			return;
		}
		totalPages = (int) ((FileTextReader.fileLength + 200) / bytesPerPage);
		int page = (int) ((200 + (startByte)) / bytesPerPage) + 1;
		currentPage = page;
		if (page > 1 && page < totalPages) {
			bytesPerPage = (int) (startByte / (page - 1));
		}
	}

	/**
	 * Joins the first lineCount wrapped lines, the text currently drawn; lines must hold at least
	 * that many entries.
	 */
	private String getScrText() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < lineCount; i++) {
			buffer.append(lines.elementAt(i));
		}
		return buffer.toString();
	}

	/**
	 * Creates the TTS manager with this view as its InitListener, the book loader, and three
	 * paints that share fontSize. It sets lineHeight from the font metrics and registers the
	 * broadcast receiver and the preferences listener, which stay registered until release.
	 */
	private void init(Context context) {
		this.context = context;
		ttsManager = new TtsManager(context, this);
		utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
		bookReader = new TextLoader(context);
		textPaint = new Paint();
		markPaint = new Paint();
		highlightPaint = new Paint();
		textPaint.setAntiAlias(true);
		highlightPaint.setAntiAlias(true);
		markPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		highlightPaint.setTextSize(fontSize);
		markPaint.setTextSize(fontSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The line advance is the font's top-to-descent height rounded up, plus 4px; every method
		// that changes the size repeats this formula.
		final double lineAdvance = Math.ceil(fm.descent - fm.top) + 4;
		lineHeight = (int) lineAdvance;
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("menu_show");
		intentFilter.addAction("com.wellelor.service.SLEEP");
		intentFilter.addAction("cmd_pause");
		intentFilter.addAction("cmd_play");
		intentFilter.addAction("cmd_toggle_pause");
		this.context.registerReceiver(receiver, intentFilter);
		preferences = SPUtils.getSharedPerf(this.context, "set_data");
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
		installAccessibilityDelegate(this);
	}

	private CommonBaordcast receiver = new CommonBaordcast();

	/**
	 * Maps playback broadcasts to reading state: menu, sleep and pause stop reading, play starts
	 * it, and toggle flips it based on isSpeaking. The sleep action first resets the sleep
	 * settings. Nothing happens until the TTS manager exists.
	 */
	public class CommonBaordcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			if (ttsManager == null) {
				return;
			}
			if (intent.getAction() == null) {
				return;
			}
			switch (intent.getAction()) {
				case "menu_show":
					stopReading();
					break;
				case "com.wellelor.service.SLEEP":
					AppHelper.resetSleepSettings(TTSBookView.this.context);
					stopReading();
					break;
				case "cmd_pause":
					stopReading();
					break;
				case "cmd_play":
					startReading();
					break;
				case "cmd_toggle_pause":
					if (isSpeaking) {
						stopReading();
					} else {
						startReading();
					}
					break;
			}
		}
	}

	/**
	 * Sets charsPerLine to how many '1' glyphs fit the view width (at most 200 are tried) and
	 * linesPerScreen to how many lineHeight rows fit the height less 40px. Example: width 1080 and
	 * a 25px glyph give 43, since the 44th glyph reaches 1100px.
	 */
	private void computeLineMetrics() {
		minTextSize = fontSize;
		int viewW = getWidth();
		int lineLength = 0;
		int charWidth = 0;
		int currentLineWidth = 0;
		Paint measurePaint = new Paint();
		measurePaint.setTextSize(textPaint.getTextSize());
		for (int n = 0; n < 200; n++) {
			char ch = '1';
			float[] widths = new float[1];
			String sh = String.valueOf(ch);
			measurePaint.getTextWidths(sh, widths);
			charWidth = (int) Math.ceil(widths[0]);
			currentLineWidth += charWidth;
			if (viewW < currentLineWidth) {
				lineLength = n;
				break;
			}
		}
		WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Derive lines per screen
		this.linesPerScreen = (int) Math.floor((getHeight() - 40) / lineHeight);
		this.charsPerLine = lineLength;
	}

	/**
	 * Finds the sentence segment of the laid-out text that contains startLoc.
	 * Returns {index, segmentStart, segmentEnd, 0}; index is -1 when there are no
	 * segments and -2 when no segment contains startLoc.
	 */
	public int[] findSegmentIndex(int startLoc, boolean jumpSpace) {
		// Result slots: [0] segment index or -1/-2, [1] segment start, [2] segment end; [1] and
		// [2] stay 0 on a miss.
		int[] result = new int[4];
		if (segmentsOfText == null || segmentsOfText.length == 0) {
			result[0] = -1;
			return result;
		}
		int cursor = 0;
		for (int i = 0; i < segmentsOfText.length; i++) {
			int endPos = cursor + segmentsOfText[i].length();
			// With jumpSpace false, each segment's matching range shifts one character right, so a
			// position just past a segment's end still matches that segment. Example: segments of
			// lengths 5 and 4; position 5 matches segment 0 when jumpSpace is false and segment 1
			// when it is true. The returned bounds are never shifted.
			int space = jumpSpace ? 0 : 1;
			int s = cursor + space;
			int e = endPos + space;
			if (startLoc >= s && startLoc < e) {
				result[0] = i;
				result[1] = cursor;
				result[2] = endPos;
				return result;
			}
			cursor = endPos;
		}
		result[0] = -2;
		return result;
	}

	/**
	 * Scales the font by the square root of the pinch ratio, so doubling the finger distance grows
	 * the text by about 1.41. It then resizes the layout params from charsPerLine digits and
	 * linesPerScreen lines, and updates lineHeight for the new size.
	 */
	public void applyPinchZoom(float scaleFactor) {
		float zoomScale = 0;
		zoomScale = (float) Math.sqrt(scaleFactor);
		float oldSize = textPaint.getTextSize();
		// Growth stops once the size is above maxTextSize; shrinking is not limited by this check.
		if (zoomScale > 1 && oldSize > maxTextSize) {
			return;
		}
		float newSize = oldSize * zoomScale;
		WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < charsPerLine; i++) {
			buffer.append('0');
		}
		float newWidth = new Paint(textPaint).measureText(buffer.toString());
		widthScale = newWidth / outMetrics.widthPixels;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		double lineAdvance = Math.ceil(fm.descent - fm.top) + 4;
		int currentLineHeight = (int) lineAdvance;
		heightScale = (linesPerScreen * currentLineHeight * 1.0f) / outMetrics.heightPixels;
		// Shrinking while the sample line is narrower than the screen snaps the size to
		// minTextSize and both scales back to 1.
		if (zoomScale < 1 && widthScale < 1) {
			newSize = minTextSize;
			widthScale = 1f;
			heightScale = 1f;
		}
		fontSize = (int) Math.ceil(newSize);
		textPaint.setTextSize(fontSize);
		markPaint.setTextSize(fontSize);
		highlightPaint.setTextSize(fontSize);
		fm = textPaint.getFontMetrics();
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 4);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = (int) (widthScale * outMetrics.widthPixels);
		params.height = (int) (heightScale * outMetrics.heightPixels);
		setLayoutParams(params);
		this.invalidate();
	}

	/**
	 * Steps the font by 1.25 up or 0.8 down, for example 45 becomes 57 (56.25 rounded up) or 36,
	 * and resizes the view to hold charsPerLine digits and linesPerScreen lines. The limit checks
	 * use the size before the step, so a single step can go past maxTextSize or minTextSize.
	 */
	public void changeTextSize(boolean plus) {
		float oldSize = textPaint.getTextSize();
		if (plus) {
			if (oldSize > maxTextSize)
				return;
		} else {
			if (oldSize < minTextSize)
				return;
		}
		float newSize = oldSize * (plus ? 1.25f : 0.8f);
		WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < charsPerLine; i++) {
			buffer.append('0');
		}
		fontSize = (int) Math.ceil(newSize);
		textPaint.setTextSize(fontSize);
		markPaint.setTextSize(fontSize);
		highlightPaint.setTextSize(fontSize);
		float newWidth = textPaint.measureText(buffer.toString());
		widthScale = newWidth / outMetrics.widthPixels;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		double lineAdvance = Math.ceil(fm.descent - fm.top) + 4;
		int newLineHeight = (int) lineAdvance;
		lineHeight = newLineHeight;
		heightScale = (linesPerScreen * newLineHeight * 1.0f) / outMetrics.heightPixels;
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = (int) (widthScale * 480);
		params.height = (int) (heightScale * 800);
		setLayoutParams(params);
		this.invalidate();
	}

	/**
	 * Moves the study selection forward one character. A selection wider than one character
	 * collapses to its first character. Otherwise the selection [end, end + 1) is chosen while end
	 * lies within the page text; past the page end, the selection resets to 0, the next page loads
	 * and the page number is announced. Returns the newly selected character, or null after a page
	 * turn.
	 */
	public String moveStudySelectionForward() {
		if (highlightSelection == null) {
			return null;
		}
		int location = highlightSelection.getSelectionEnd();
		int start = highlightSelection.getSelectionStart();
		int strSelectionStart = start;
		int strSelectionEnd = location;
		if (strSelectionEnd - strSelectionStart > 1) {
			highlightSelection.setSelectionStart(strSelectionStart);
			highlightSelection.setSelectionEnd(strSelectionStart + 1);
			this.invalidate();
			return currentText.substring(strSelectionStart, strSelectionStart + 1);
		}
		boolean flag = false;
		int pos = 0;
		for (int i = 0; i < lines.size(); i++) {
			int lineEnd = pos + lines.get(i).length();
			if (location >= pos && location < lineEnd) {
				strSelectionEnd = location + 1;
				flag = true;
				break;
			}
			pos = lineEnd;
		}
		if (flag) {
			highlightSelection.setSelectionStart(location);
			highlightSelection.setSelectionEnd(strSelectionEnd);
			this.invalidate();
		} else {
			pos = 0;
			strSelectionEnd = location;
			highlightSelection.setSelectionStart(pos);
			highlightSelection.setSelectionEnd(pos);
			getNextPage();
			this.showPageToast();
		}
		if (strSelectionEnd > location) {
			return currentText.substring(location, strSelectionEnd);
		}
		return null;
	}

	/**
	 * Selects the sentence segment that contains the selection end and returns its text; the
	 * reading loop and the study navigation both call it. If the new segment covers a non-empty
	 * current selection, it recurses from the segment end, moving to the next sentence. Example:
	 * segments [0,3) and [3,6); selection [0,0) returns [0,3), while selection [0,2) recurses and
	 * returns [3,6).
	 */
	public String getStudyText() {
		if (highlightSelection == null) {
			return null;
		}
		int endSelectionPos = highlightSelection.getSelectionEnd();
		int startSelectionPos = highlightSelection.getSelectionStart();
		int[] result = findSegmentIndex(endSelectionPos, true);
		int segIndex = result[0];
		if (segIndex == -1) {
			return null;
		}
		if (segIndex == -2) {
			// The end is past every segment. The next page loads with the selection placed just
			// after nextSentence, the sentence tail that was already returned with the last
			// segment.
			highlightSelection.setSelectionStart(nextSentence.length());
			highlightSelection.setSelectionEnd(nextSentence.length());
			getNextPage();
			return " ";
		}
		int strSelectionStart;
		if (segIndex >= 0) {
			strSelectionStart = result[1];
			int strSelectionEnd = result[2];
			int realTextLength = 0;
			for (int i = 0; i < lines.size(); i++) {
				realTextLength += lines.get(i).length();
			}
			// A segment that runs past the wrapped text also turns the page, in the same way as
			// the -2 case.
			if (strSelectionEnd > realTextLength) {
				highlightSelection.setSelectionStart(nextSentence.length());
				highlightSelection.setSelectionEnd(nextSentence.length());
				getNextPage();
			} else {
				highlightSelection.setSelectionStart(strSelectionStart);
				highlightSelection.setSelectionEnd(strSelectionEnd);
				if (strSelectionEnd < endSelectionPos || strSelectionStart > startSelectionPos || strSelectionStart >= strSelectionEnd || endSelectionPos == startSelectionPos) {
					this.invalidate();
				} else {
					return getStudyText();
				}
			}
			endSelectionPos = strSelectionEnd;
		} else {
			strSelectionStart = endSelectionPos;
		}
		String textToRead = "";
		if (endSelectionPos > strSelectionStart) {
			textToRead = currentText.substring(strSelectionStart, endSelectionPos);
		}
		// At the page end, nextSentence, the rest of a sentence cut off by the page break, is
		// appended so the sentence is read whole. It is skipped when the page text begins with it,
		// which is always the case when it is empty.
		if (endSelectionPos >= currentText.length()) {
			textToRead += currentText.indexOf(nextSentence) == 0 ? "" : nextSentence;
		}
		return textToRead;
	}

	/**
	 * Opens path and shows the chunk read from position. Both byte bounds start at position, so
	 * the forward wrap only advances endByte. The previous book is closed before the open is
	 * tried, and the method returns whether the open succeeded.
	 */
	public boolean loadBookAt(String path, long position) throws IOException {
		startByte = position;
		endByte = startByte;
		forward = true;
		this.invalidate();
		if (bookReader.isLoaded()) {
			bookReader.close();
		}
		boolean opened = bookReader.open(path);
		if (opened) {
			currentText = null;
			int size = 10000;
			String content = bookReader.readChunk(size, position);
			fullText = currentText = content;
			layoutText();
			this.invalidate();
		}
		if (ttsInitStatus == TextToSpeech.SUCCESS)
			ttsManager.setCompletionListener(this);
		// The first page's encoded length seeds both totalBytes and bytesPerPage for getPageNum.
		totalBytes = bytesPerPage = this.getTextByteLength();
		updateContentDescription();
		return opened;
	}

	/**
	 * Study mode, one character back: [5,6) becomes [4,5). When the end is below 2 the previous
	 * page loads and "" is returned.
	 */
	public String moveStudySelectionBack() {
		if (highlightSelection == null) {
			return null;
		}
		int strSelectionEnd = highlightSelection.getSelectionEnd();
		int strSelectionStart = highlightSelection.getSelectionStart();
		// An end of 0 or 1 leaves no earlier character on this page.
		if (strSelectionEnd - 2 < 0) {
			strSelectionStart = 0;
			strSelectionEnd = 0;
			highlightSelection.setSelectionStart(0);
			highlightSelection.setSelectionEnd(0);
			getPrevPage();
		} else {
			strSelectionStart = strSelectionEnd - 2;
			strSelectionEnd = strSelectionStart + 1;
			highlightSelection.setSelectionStart(strSelectionStart);
			highlightSelection.setSelectionEnd(strSelectionEnd);
			this.invalidate();
		}
		if (strSelectionEnd > strSelectionStart) {
			return currentText.substring(strSelectionStart, strSelectionEnd);
		}
		return "";
	}

	/**
	 * Selects the segment holding the character just before the selection start and returns its
	 * text. Like getStudyText, it recurses when that segment covers the current selection,
	 * stepping one more segment back. At start 0 the offset is -1, which matches no segment, so
	 * the previous page loads with the selection at 0 and "" is returned.
	 */
	public String getPreviousStudyText() {
		if (highlightSelection == null) {
			return null;
		}
		int endSelectionPos = highlightSelection.getSelectionEnd();
		int startSelectionPos = highlightSelection.getSelectionStart();
		int previousOffset = startSelectionPos - 1;
		int[] result = findSegmentIndex(previousOffset, true);
		int segIndex = result[0];
		if (segIndex == -1) {
			return null;
		}
		if (segIndex == -2) {
			highlightSelection.setSelectionStart(0);
			highlightSelection.setSelectionEnd(0);
			getPrevPage();
			return "";
		}
		if (segIndex >= 0) {
			int strSelectionStart = result[1];
			int strSelectionEnd = result[2];
			highlightSelection.setSelectionStart(strSelectionStart);
			highlightSelection.setSelectionEnd(strSelectionEnd);
			if (strSelectionEnd < endSelectionPos || strSelectionStart > startSelectionPos || strSelectionStart >= strSelectionEnd || endSelectionPos == startSelectionPos) {
				this.invalidate();
			} else {
				return getPreviousStudyText();
			}
			endSelectionPos = strSelectionEnd;
			startSelectionPos = strSelectionStart;
		} else {
			startSelectionPos = previousOffset;
		}
		return currentText.substring(startSelectionPos, endSelectionPos);
	}

	/**
	 * Updates accessibility content description based on the "jingdu" preference.
	 */
	public void updateContentDescription() {
		precisionReading = (Boolean) SPUtils.get(preferences, "jingdu", Boolean.FALSE);
		// With precision reading on, screen readers get the whole page text. Otherwise the
		// description names what a tap would do: pause while speaking, start reading while idle.
		if (!TextUtils.isEmpty(currentText) && precisionReading) {
			setContentDescription(currentText);
		} else {
			if (isSpeaking) {
				setContentDescription("暂停朗读");
			} else
				setContentDescription("开始朗读");
		}
	}

	/**
	 * Undoes what init registered and shuts down the TTS manager; it also removes any pending
	 * START_SPEAK so a queued retry does not start reading after release.
	 */
	public void release() {
		if (ttsManager != null) {
			this.context.unregisterReceiver(receiver);
			if (preferences != null)
				preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
			ttsManager.release();
			ttsManager.stop();
		}
		speechHandler.removeMessages(START_SPEAK);
	}

	/**
	 * Keeps the content description in step with the jingdu setting while the view is alive.
	 */
	public SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("jingdu")) {
				updateContentDescription();
			}
		}
	};

	/**
	 * Recomputes the page estimate and speaks the current page and the total through
	 * ControlKeyBroadcaster.
	 */
	public void showPageToast() {
		getPageNum();
		ControlKeyBroadcaster.speak(context, "第" + currentPage + "页共" + totalPages + "页", 0);
	}

	/**
	 * Message codes for speechHandler: PLAY continues the reading loop, START_SPEAK retries
	 * startReading.
	 */
	static final int PLAY = 1;
	private static final int START_SPEAK = 2;

	/**
	 * Bound to the looper of the thread that constructs the view; utterance completions post here,
	 * so page turns and redraws run on that thread.
	 */
	Handler speechHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case PLAY:
					// A stopReading between utterances ends the loop here.
					if (!isSpeaking) {
						return;
					}
					// getStudyText moves the selection and may turn the page, which can set
					// stopPending.
					speakText = getStudyText();
					// At the end of the book this segment is not spoken: reading stops unless
					// continuous reading is on, and the flag is cleared either way.
					if (stopPending) {
						if (!isContinuousRead()) {
							stopReading();
						}
						stopPending = false;
					} else {
						if (ttsManager != null) {
							ttsManager.getStatus();
						}
						try {
							// Line breaks are removed and "……" becomes "，"; the loop repeats until
							// none of them remain.
							while (speakText.contains("\r") || speakText.contains("\n") || speakText.contains("……")) {
								speakText = replaceAllText(speakText, "\r", "");
								speakText = replaceAllText(speakText, "\n", "");
								speakText = replaceAllText(speakText, "……", "，");
							}
							speakText(speakText);
						} catch (Exception e) {
							// Any failure, such as a null speakText when the page has no segments,
							// is handed to the page-end listener, which must be set.
							pageEndListener.onPageEnd();
						}
					}
					break;
				case START_SPEAK:
					startReading();
					break;
			}
		}

	};

	/**
	 * Splits currentText into segments that each end at a sentence break, with the last segment
	 * taking any trailing text; it also stores the length in textLength. Example with punctuation
	 * splitting: "ab。cd" gives ["ab。", "cd"].
	 */
	public String[] splitCurrentSentences() {
		if (currentText == null || currentText.length() == 0) {
			return null;
		}
		String s = currentText;
		textLength = s.length();
		// A text can have at most one segment per character, so the scratch array has the text's
		// length and is trimmed at the end.
		String[] strs = new String[textLength];
		int i = 0, count = 0;
		int p = 0, preP = 0;
		for (p = 0; p < textLength; p++) {
			boolean split = isSentenceBreak(s.charAt(p));
			if (split) {
				try {
					strs[i] = s.substring(preP, p + 1);
					preP = p + 1;
				} catch (Exception e) {
					strs[i] = s.substring(preP, p);
					preP = p;
				}
			} else if (p != textLength - 1) {
				continue;
			} else {
				try {
					strs[i] = s.substring(preP, p + 1);
					preP = p + 1;
				} catch (Exception e) {
					strs[i] = s.substring(preP, p);
					preP = p;
				}
			}
			i++;
			count++;
		}
		String ret[] = new String[count];
		for (i = 0; i < count; i++) {
			ret[i] = strs[i];
		}
		return ret;
	}

	/**
	 * Finger distance at the last applied pinch step; each zoom ratio is measured from it.
	 */
	float pinchStartDistance = 0;

	/**
	 * Splits in the same way as splitCurrentSentences but for any string; layoutText passes both
	 * the same text, so the two results match.
	 */
	public String[] splitSentences(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		textLength = s.length();
		String[] strs = new String[textLength];
		int i = 0, count = 0;
		int p = 0, preP = 0;
		while (true) {
			boolean split = isSentenceBreak(s.charAt(p));
			if (split) {
				try {
					strs[i] = s.substring(preP, p + 1);
					preP = p + 1;
				} catch (Exception e) {
					strs[i] = s.substring(preP, p);
					preP = p;
				}
			} else if (p != textLength - 1) {
				p++;
				continue;
			} else {
				try {
					strs[i] = s.substring(preP, p + 1);
					preP = p + 1;
				} catch (Exception e) {
					strs[i] = s.substring(preP, p);
					preP = p;
				}
			}
			i++;
			count++;
			p++;
			if (p >= textLength)
				break;
		}
		String ret[] = new String[count];
		for (i = 0; i < count; i++) {
			ret[i] = strs[i];
		}
		return ret;
	}

	Intent flingIntent = null;

	/**
	 * Loads the page that starts at endByte. While at least a full chunk remains, it reads through
	 * readAt after measureOffset adjusts the position. Near the end it reads only the remaining
	 * bytes. At the end it sets stopPending, stops reading and calls the page-end listener. The
	 * page number is announced only while not speaking.
	 */
	public void getNextPage() {
		forward = true;
		speakText = ".";

		try {
			scrollOffset = 0;
			// Example: endByte 20000 and fileLength 50000 take the first branch; with fileLength
			// 25000, readChunk gets a size of 5000 at 20000.
			if (endByte + chunkSize < FileTextReader.fileLength) {
				long measuredOffset = bookReader.measureOffset(endByte);
				fullText = currentText = bookReader.readAt(endByte + measuredOffset);
				layoutText();
				this.invalidate();
				if (!isSpeaking) {
					this.showPageToast();
				}
			} else if (endByte < FileTextReader.fileLength) {
				fullText = currentText;
				fullText = currentText = bookReader.readChunk(FileTextReader.fileLength - (int) endByte, endByte);
				layoutText();
				this.invalidate();
				if (!isSpeaking) {
					this.showPageToast();
				}
			} else {// At end of book
				stopPending = true;
				stopReading();
				if (pageEndListener != null) {
					pageEndListener.onPageEnd();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The listener's notifyStart runs once the estimate is past the first page, or when the
		// book has only one page.
		getPageNum();
		if (totalPages == 1 || currentPage >= 2) {
			highlightSelection.notifyStart();
		}
		updateContentDescription();
	}

	/**
	 * Loads the page that ends at the old startByte. With forward false, wrapText fills the screen
	 * from the bottom and moves startByte back. When fewer than chunkSize bytes come before the
	 * page, the old startByte is passed as both size and position. At byte 0 it reloads the first
	 * page forward and shows a first-page toast.
	 */
	public void getPrevPage() {
		forward = false;
		currentText = null;
		long oldStartByte = startByte;
		scrollOffset = 0;
		speakText = ".";

		try {
			lineCount = 0;
			if (oldStartByte - chunkSize > 0) {
				long measuredOffset = bookReader.measureOffset(oldStartByte);
				// startByte is shifted by measureOffset before reading, and the backward wrap then
				// sets endByte to this shifted value.
				startByte += measuredOffset;
				currentText = bookReader.readSegment(chunkSize, startByte);
				fullText = currentText;
				layoutText();
				// A page laid out backward ends where the next one starts, so it carries no
				// pending sentence tail.
				nextSentence = "";
				this.invalidate();
				if (!isSpeaking) {
					this.showPageToast();
				}
			} else if (oldStartByte > 0) {
				currentText = bookReader.readSegment((int) oldStartByte, oldStartByte);
				layoutText();
				nextSentence = "";
				this.invalidate();
				if (!isSpeaking) {
					this.showPageToast();
				}
			} else {
				// Both bounds reset to 0 with forward true, so the wrap advances endByte just as
				// on the first load.
				currentText = bookReader.readAt(0);
				startByte = 0;
				endByte = 0;
				forward = true;
				layoutText();
				nextSentence = "";
				this.invalidate();
				Toast.makeText(context, "第一页", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		updateContentDescription();
	}

	/**
	 * QUEUE_FLUSH replaces any utterance still queued. With precision reading on, nothing is
	 * spoken and isSpeaking is cleared, which ends the loop. precisionReading is refreshed only in
	 * updateContentDescription.
	 */
	public void speakText(String text) {
		if (!precisionReading) {
			ttsManager.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams);
			isSpeaking = true;
		} else {
			isSpeaking = false;
		}
	}

	/**
	 * Speaks speakText if the engine reported success. Otherwise it posts START_SPEAK to retry in
	 * 200 ms, and keeps doing so until onInit has stored SUCCESS.
	 */
	public void startReading() {
		if (ttsManager != null && ttsInitStatus == TextToSpeech.SUCCESS) {
			// Clear any queued start-speech request
			speechHandler.removeMessages(START_SPEAK);
			stopPending = false;
			// The completion listener drives the PLAY loop. After a page load speakText is ".", so
			// the first utterance is only that dot and its completion fetches the first real
			// segment.
			ttsManager.setCompletionListener(this);
			speakText(speakText);
			isSpeaking = true;
			updateContentDescription();
		} else {
			// Schedule again in a short delay
			speechHandler.sendEmptyMessageDelayed(START_SPEAK, 200);
		}
	}

	/**
	 * Clearing isSpeaking ends the loop at the next PLAY message.
	 */
	public void stopReading() {
		if (isSpeaking) {
			isSpeaking = false;
			if (ttsManager != null) {
				ttsManager.getStatus();
				updateContentDescription();
			}
		}
	}

	public boolean isContinuousRead() {
		return continuousRead;
	}

	public void clearCanvas() {
		Canvas c = new Canvas();
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		this.invalidate();
	}

	/**
	 * Edits the selection in Copy mode. Actions 1 to 4 move its start and 5 to 8 move its end,
	 * either to a segment bound or by one character. The text between the old and new bounds is
	 * returned for speaking. realTextLength, the length of the wrapped text, caps the end
	 * positions.
	 */
	public String selectByAction(int action) {
		if (highlightSelection == null) {
			return null;
		}
		int strSelectionEnd = highlightSelection.getSelectionEnd();
		int strSelectionStart = highlightSelection.getSelectionStart();
		int realSelectionEnd;
		int realSelectionStart = 0;
		int realTextLength = 0;
		for (int i = 0; i < lines.size(); i++)
			realTextLength += lines.get(i).length();
		int[] result = null;
		switch (action) {
		case 1: // selection start to the start of its segment
			result = findSegmentIndex(strSelectionStart, false);
			if (result[0] == -1) {
				return "";
			}
			// On -2 the start moves to the page beginning, but the old start is kept for the
			// returned text, so nothing is returned for it.
			if (result[0] == -2) {
				highlightSelection.setSelectionStart(0);
				this.invalidate();
				realSelectionStart = strSelectionStart;
			} else {
				realSelectionStart = result[1];
				highlightSelection.setSelectionStart(realSelectionStart);
				this.invalidate();
			}
			realSelectionEnd = strSelectionEnd;
			break;
		case 2: // selection start to the end of its segment
			// A failed lookup leaves the start where it is.
			result = findSegmentIndex(strSelectionStart, true);
			realSelectionStart = result[0] < 0 ? strSelectionStart : result[2];
			realSelectionEnd = realSelectionStart > strSelectionEnd ? realSelectionStart : strSelectionEnd;
			highlightSelection.setSelectionStart(realSelectionStart);
			highlightSelection.setSelectionEnd(realSelectionEnd);
			this.invalidate();
			break;
		case 3: // selection start one character back
			if (strSelectionStart > 0) {
				realSelectionStart = strSelectionStart - 1;
			} else {// already at start
				realSelectionStart = strSelectionStart;
			}
			highlightSelection.setSelectionStart(realSelectionStart);
			this.invalidate();
			realSelectionEnd = strSelectionEnd;
			break;
		case 4: // selection start one character forward
			realSelectionStart = strSelectionStart + 1;
			String realText = getScrText();
			// Moving the start past the end collapses the selection at the new start, capped at
			// the length of the drawn text.
			if (realSelectionStart > strSelectionEnd) {
				if (realSelectionStart > realText.length()) {
					realSelectionStart = realText.length();
				}
				realSelectionEnd = realSelectionStart;
			} else {
				realSelectionEnd = strSelectionEnd;
			}
			highlightSelection.setSelectionStart(realSelectionStart);
			highlightSelection.setSelectionEnd(realSelectionEnd);
			this.invalidate();
			break;
		case 5: // selection end to the start of its segment
			// With jumpSpace false, an end exactly at a segment end counts as inside that segment,
			// so the end moves back to that segment's start and pulls the start along when the
			// start lies after it.
			int segStart = findSegmentIndex(strSelectionEnd, false)[1];
			if (segStart > realTextLength) {
				highlightSelection.setSelectionEnd(realTextLength);
				this.invalidate();
				realSelectionStart = strSelectionStart;
				realSelectionEnd = segStart;
			} else {
				realSelectionStart = segStart < strSelectionStart ? segStart : strSelectionStart;
				highlightSelection.setSelectionStart(realSelectionStart);
				highlightSelection.setSelectionEnd(segStart);
				this.invalidate();
				realSelectionEnd = segStart;
			}
			break;
		case 6: // selection end to the end of its segment
			result = findSegmentIndex(strSelectionEnd, true);
			if (result[0] == -1) {
				return "";
			} else if (result[0] == -2) {
				highlightSelection.setSelectionEnd(realTextLength);
				this.invalidate();
				realSelectionEnd = strSelectionEnd;
			} else {
				int segEnd = result[2];
				// A segment that runs past the drawn text selects the whole page instead.
				if (segEnd > realTextLength) {
					highlightSelection.setSelectionStart(0);
					highlightSelection.setSelectionEnd(realTextLength);
					this.invalidate();
				} else {
					highlightSelection.setSelectionEnd(segEnd);
					this.invalidate();
				}
				realSelectionEnd = segEnd;
			}
			realSelectionStart = strSelectionStart;
			break;
		case 7: // selection end one character back
			// When the end crosses the start, the selection collapses to a point at the new end,
			// or at 0 when the new end would be negative.
			realSelectionEnd = strSelectionEnd - 1;
			if (realSelectionEnd < strSelectionStart) {
				if (realSelectionEnd >= 0) {
					realSelectionStart = realSelectionEnd;
				}
				realSelectionEnd = realSelectionStart;
			} else {
				realSelectionStart = strSelectionStart;
			}
			highlightSelection.setSelectionStart(realSelectionStart);
			highlightSelection.setSelectionEnd(realSelectionEnd);
			this.invalidate();
			break;
		case 8: // selection end one character forward
			// The end never goes past the length of the wrapped text.
			realSelectionEnd = realTextLength;
			if (strSelectionEnd + 1 <= realTextLength) {
				realSelectionEnd = strSelectionEnd + 1;
			}
			highlightSelection.setSelectionEnd(realSelectionEnd);
			this.invalidate();
			realSelectionStart = strSelectionStart;
			break;
		default:
			realSelectionStart = strSelectionStart;
			realSelectionEnd = strSelectionEnd;
			break;
		}
		// The returned text is the span that changed: the two starts when only the start moved,
		// the two ends when only the end moved, or the gap between them when the range flipped.
		// Example: selection [4,10) with action 3 gives [3,10) and returns the character at 3.
		String textToRead = "";
		if (realSelectionEnd >= realSelectionStart) {
			if (realSelectionEnd == strSelectionEnd) {
				if (realSelectionStart != strSelectionStart)
					textToRead = currentText.substring(Math.min(realSelectionStart, strSelectionStart), Math.max(realSelectionStart, strSelectionStart));
			} else if (realSelectionStart == strSelectionStart) {
				if (realSelectionEnd != strSelectionEnd)
					textToRead = currentText.substring(Math.min(realSelectionEnd, strSelectionEnd), Math.max(realSelectionEnd, strSelectionEnd));
			} else if (realSelectionEnd == strSelectionStart) {
				if (realSelectionStart != strSelectionEnd)
					textToRead = currentText.substring(Math.min(realSelectionStart, strSelectionEnd), Math.max(realSelectionStart, strSelectionEnd));
			} else if (strSelectionEnd == realSelectionStart) {
				if (strSelectionStart != realSelectionEnd)
					textToRead = currentText.substring(Math.min(strSelectionStart, realSelectionEnd), Math.max(strSelectionStart, realSelectionEnd));
			} else if (realSelectionEnd == realSelectionStart && strSelectionEnd == strSelectionStart) {
				textToRead = currentText.substring(Math.min(realSelectionStart, strSelectionStart), Math.max(realSelectionStart, strSelectionStart));
			}
		}
		// When the end reaches the page end, the sentence tail that continues on the next page is
		// appended.
		if (realSelectionEnd >= currentText.length())
			textToRead += nextSentence;
		return textToRead;
	}

	/**
	 * Handles a tap or the center key. In Study mode it switches to Copy with highlight position 1
	 * and speaks a string resource. In Copy mode at position 1 it copies the selection and returns
	 * to Study. In any other mode it toggles reading: before starting it plays a silent clip and
	 * requests audio focus through both the legacy and the compat API.
	 */
	public void handleCenterTap() {
		if (highlightSelection.getMode() == StudyMode.Study) {
			if (isSpeaking) {
				stopReading();
			}
			highlightSelection.setMode(StudyMode.Copy);
			highlightSelection.setHighlightPosition(1);
			ControlKeyBroadcaster.speak(this.context, this.context.getResources().getString(com.wellelor.boyinfo.R.string.edit_startpos), 0);
		} else if (highlightSelection.getMode() == StudyMode.Copy) {
			if (isSpeaking) {
				stopReading();
			}
			if (highlightSelection.getHighlightPosition() == 1) {
				highlightSelection.setMode(StudyMode.Study);
				highlightSelection.setHighlightPosition(0);
				highlightSelection.copyText();
			}
		} else {
			if (isSpeaking) {
				stopReading();
				showPageToast();
			} else {
				AppHelper.playSilentClip(this.context);
				final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				AudioManagerCompat.requestAudioFocus(audioManager, AppHelper.createAudioFocusRequest(new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
					}
				}));
				startReading();
			}
		}
	}

	/**
	 * Returning true claims the gesture, so the detector goes on to report flings, taps and long
	 * presses.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A horizontal fling of more than 200px at over 100px/s turns pages: right to left calls
	 * moveNext, left to right calls movePrevious. A downward swipe calls moveUp and an upward
	 * swipe calls moveDown. Horizontal movement is checked first, so it wins when both qualify.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (flingIntent == null)
			flingIntent = new Intent();
		if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 100) {
			moveNext(null);
			return false;
		} else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 100) {
			movePrevious(null);
			return false;
		} else if (e2.getY() - e1.getY() > 200 && Math.abs(velocityY) > 100) {
			moveUp(null);
		} else if (e1.getY() - e2.getY() > 200 && Math.abs(velocityY) > 100) {
			moveDown(null);
		}
		return false;
	}

	/**
	 * A long press right of x = 200 enlarges the text; at or left of it, the text shrinks.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("tag", "onLongPress");
		changeTextSize(e.getX() > 200);
	}

	/**
	 * In Nomal mode it calls the listener's notifyEnd and sets userInterrupted. In Copy mode it
	 * extends the start (position -1) or the end (position 1) to the end of its segment and speaks
	 * the change. In Study mode it speaks the next sentence. Only the Nomal path reaches
	 * speakText, and only with the caller's argument.
	 */
	public String moveDown(String readText) {
		if (highlightSelection.getMode() == StudyMode.Nomal) {
			highlightSelection.notifyEnd();
			userInterrupted = true;
		} else if (highlightSelection.getMode() == StudyMode.Copy) {
			if (highlightSelection.getHighlightPosition() == -1) {
				readText = selectByAction(2);
			} else if (highlightSelection.getHighlightPosition() == 1) {
				readText = selectByAction(6);
			}
			if (readText != null) {
				ControlKeyBroadcaster.speak(context, readText, 1);
			}
			return readText;
		} else if (highlightSelection.getMode() == StudyMode.Study) {
			readText = getStudyText();
			ControlKeyBroadcaster.speak(context, readText, 2);
			return readText;
		}
		if (readText != null) {
			speakText(readText);
		}
		return readText;
	}

	/**
	 * In Nomal mode left goes back a page and right goes forward. In the other modes the keys
	 * swap, so left calls moveNext, which there moves the selection backward.
	 */
	public void handleKeyCode(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			this.moveUp(null);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			this.moveDown(null);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (highlightSelection.getMode() == StudyMode.Nomal) {
				this.movePrevious(null);
			} else {
				this.moveNext(null);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (highlightSelection.getMode() == StudyMode.Nomal) {
				this.moveNext(null);
			} else {
				this.movePrevious(null);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handleCenterTap();
			break;
		}
	}

	/**
	 * In Nomal mode it turns to the next page with the selection placed after the carried-over
	 * sentence tail. In Copy and Study modes it moves the selection one character back. The
	 * result, which is the argument unchanged in Nomal mode, is spoken through
	 * ControlKeyBroadcaster.
	 */
	public String moveNext(String textToRead) {
		if (highlightSelection.getMode() == StudyMode.Nomal) {
			if (highlightSelection != null) {
				highlightSelection.setSelectionStart(nextSentence.length());
				highlightSelection.setSelectionEnd(nextSentence.length());
			}
			getNextPage();
		} else if (highlightSelection.getMode() == StudyMode.Copy) {
			if (highlightSelection.getHighlightPosition() == -1) {
				textToRead = selectByAction(3);
			} else if (highlightSelection.getHighlightPosition() == 1) {
				textToRead = selectByAction(7);
			}
		} else if (highlightSelection.getMode() == StudyMode.Study) {
			textToRead = moveStudySelectionBack();
		}
		ControlKeyBroadcaster.speak(context, textToRead, 1);
		return textToRead;
	}

	/**
	 * Mirrors moveNext: Nomal mode goes back a page with the selection at 0, and Copy and Study
	 * modes move the selection one character forward.
	 */
	public String movePrevious(String textToRead) {
		if (highlightSelection.getMode() == StudyMode.Nomal) {
			int start = 0;
			int end = 0;
			if (highlightSelection != null) {
				highlightSelection.setSelectionStart(start);
				highlightSelection.setSelectionEnd(end);
			}
			getPrevPage();
		} else if (highlightSelection.getMode() == StudyMode.Copy) {
			if (highlightSelection.getHighlightPosition() == -1) {
				textToRead = selectByAction(4);
			} else if (highlightSelection.getHighlightPosition() == 1) {
				textToRead = selectByAction(8);
			}
		} else if (highlightSelection.getMode() == StudyMode.Study) {
			textToRead = moveStudySelectionForward();
		}
		ControlKeyBroadcaster.speak(context, textToRead, 1);
		return textToRead;
	}

	/**
	 * In Nomal mode it pauses through the listener. In Copy mode it moves the start (position -1)
	 * or the end (position 1) back to its segment start. In Study mode it selects and speaks the
	 * previous sentence.
	 */
	public String moveUp(String readText) {
		if (highlightSelection.getMode() == StudyMode.Nomal) {
			userInterrupted = true;
			highlightSelection.notifyPause();
		} else if (highlightSelection.getMode() == StudyMode.Copy) {
			if (highlightSelection.getHighlightPosition() == -1) {
				readText = selectByAction(1);
			} else if (highlightSelection.getHighlightPosition() == 1) {
				readText = selectByAction(5);
			}
			if (readText != null) {
				ControlKeyBroadcaster.speak(context, readText, 1);
			}
			return readText;
		} else if (highlightSelection.getMode() == StudyMode.Study) {
			String studyText = getPreviousStudyText();
			if (studyText != null) {
				ControlKeyBroadcaster.speak(context, studyText, 1);
			}
			return studyText;
		}
		if (readText != null) {
			speakText(readText);
		}
		return readText;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onSingleTapUp isSpeak = " + isSpeaking);
		handleCenterTap();
		return false;
	}

	/**
	 * With zoom on, tracks the distance between two fingers. The second finger down records it,
	 * and each move that changes it by more than 20px applies the ratio as a zoom step and resets
	 * the baseline. Example: 300px to 330px gives a scale of 1.1, so the text grows by about
	 * 1.049. Every event still goes to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isZoomEnabled()) {
			MotionEvent evMasked = MotionEvent.obtain(event);
			int action = evMasked.getAction();
			switch (action) {
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (event.getPointerCount() == 2) {
					float dx = event.getX(0) - event.getX(1);
					float dy = event.getY(0) - event.getY(1);
					pinchStartDistance = (float) Math.sqrt(dx * dx + dy * dy);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 2) {
					float dx = event.getX(0) - event.getX(1);
					float dy = event.getY(0) - event.getY(1);
					float distance = (float) Math.sqrt(dx * dx + dy * dy);
					if (distance - pinchStartDistance > 20 || distance - pinchStartDistance < -20) {
						float scale = distance / pinchStartDistance;
						applyPinchZoom(scale);
						pinchStartDistance = distance;
					}
				}
				break;
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * In Nomal mode each finished utterance posts PLAY, so the next segment is fetched and spoken
	 * on the handler's thread.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (highlightSelection == null)
			return;
		if (highlightSelection.getMode() == StudyMode.Nomal) {
			speechHandler.sendMessage(speechHandler.obtainMessage(PLAY, speakText));
		}
	}

	public String getCurrentText() {
		return currentText;
	}

	/**
	 * Stores in percent the progress string that bookReader gives for endByte.
	 */
	public void getPercent() {
		percent = bookReader.progressAt(endByte);
	}

	/**
	 * The part of a sentence that runs past the page end, taken from the unread rest of fullText;
	 * empty when the page ends on a sentence break.
	 */
	String nextSentence = "";

	/**
	 * If the laid-out text ends mid-sentence, skips currentText's length into fullText with
	 * newlines removed, and keeps text up to and including the next break, or everything left if
	 * there is none. Example: the page ends "he said" and the chunk goes on "ok! bye", so
	 * nextSentence is "ok!".
	 */
	public void updatePendingSentence() {
		if (this.currentText == null || this.currentText.isEmpty()) {
			return;
		}
		// When the laid-out text is at least as long as the chunk, the old nextSentence is kept
		// unchanged.
		if (this.currentText.length() >= fullText.length()) {
			return;
		}
		if (isSentenceBreak(currentText.charAt(currentText.length() - 1))) {
			nextSentence = "";
			return;
		}
		String notHandledText = fullText.replaceAll("\n", "");
		if (currentText.length() < notHandledText.length()) {
			notHandledText = notHandledText.substring(currentText.length());
		}
		int index = 0;
		for (; index < notHandledText.length(); index++) {
			if (isSentenceBreak(notHandledText.charAt(index))) {
				nextSentence = notHandledText.substring(0, index + 1);
				break;
			}
		}
		if (index >= notHandledText.length()) {
			nextSentence = notHandledText;
		}
	}

	/**
	 * Counts in the book's charset, the one wrapText counts in. A lone
	 * "," counts as 0.
	 */
	public int getTextByteLength() {
		int len = 0;
		if (currentText == null || currentText.equals(",") || currentText.equals("")) {
			len = 0;
		} else {
			try {
				len = currentText.getBytes(bookReader.getContent()).length;
			} catch (UnsupportedEncodingException e) {
				// A charset name the platform does not know falls back to the default charset.
				len = currentText.getBytes().length;
			}
		}
		if (len == 0) {
			return 0;
		}
		return len;
	}

	/**
	 * Reads the text_cut_way setting on every call, with "1" as the default. With "1", breaks fall
	 * after 。 and after ？！； in full-width or ASCII form. With any other value, only newlines
	 * break; layoutText has already removed them from currentText, so the page then forms a single
	 * segment.
	 */
	public boolean isSentenceBreak(char ch) {
		boolean isSplitByPunctuation = ((String) com.wellelor.lib.utils.SPUtils.get(getContext(), "boyinfo_setting", "text_cut_way", "1")).equals("1");
		if (isSplitByPunctuation) {
			switch (ch) {
			case '。':
			case '？':
			case '！':
			case '；':
			case '?':
			case '!':
			case ';':
				return true;
			default:
				return false;
			}
		} else {
			switch (ch) {
			case '\n':
				return true;
			}
			return false;
		}
	}

	public void stopSpeaking() {
		ttsManager.resetEngine();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		this.invalidate();
	}

	/**
	 * Updates all three paints and lineHeight, but the current lines are not wrapped again until
	 * the next layout.
	 */
	public void setTextSize(int size) {
		fontSize = size;
		textPaint.setTextSize(size);
		markPaint.setTextSize(fontSize);
		highlightPaint.setTextSize(fontSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		final double lineAdvance = Math.ceil(fm.descent - fm.top) + 4;
		lineHeight = (int) lineAdvance;
		this.invalidate();
	}

	public void setPageEndListener(PageEndListener listener) {
		this.pageEndListener = listener;
	}

	/**
	 * startReading keeps retrying until this stores TextToSpeech.SUCCESS.
	 */
	@Override
	public void onInit(int status) {
		ttsInitStatus = status;
	}

	public void setContinuousRead(boolean value) {
		continuousRead = value;
	}

	/**
	 * Replaces currentText without a new layout, so lines and segments still describe the old
	 * text.
	 */
	public void setCurrentText(String substring) {
		currentText = substring;
	}

	/**
	 * Drops every scroll accessibility event. With precision reading on, a hover-enter event
	 * carries the whole page text instead of the default content.
	 */
	public void installAccessibilityDelegate(View target) {
		target.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
				event.setEventTime(5000);
				// Scroll announcements are silenced
				if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
					event.getText().clear();
				} else if (precisionReading && event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
					// With precision reading the whole current text is announced on hover
					event.getText().clear();
					event.getText().add(currentText);
				} else {
					super.onInitializeAccessibilityEvent(host, event);
				}
			}

			@Override
			public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
				// Same handling as onInitializeAccessibilityEvent
				if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
					event.getText().clear();
					return true;
				} else if (precisionReading && event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
					event.getText().clear();
					event.getText().add(currentText);
					return true;
				} else {
					return super.onRequestSendAccessibilityEvent(host, child, event);
				}
			}

			@Override
			public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
				// suppress the event entirely
				if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
					return;
				} else {
					super.sendAccessibilityEventUnchecked(host, event);
				}
			}

			@Override
			public void sendAccessibilityEvent(View host, int eventType) {
				// suppress scroll events entirely
				if (AccessibilityEvent.TYPE_VIEW_SCROLLED == eventType) {
					return;
				} else {
					super.sendAccessibilityEvent(host, eventType);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoom(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setHightLightListener(HighlightListener speechHightListener) {
		highlightSelection = speechHightListener;
	}

	public void setStudyModeListener(StudyModeListener listener) {
		this.studyListener = listener;
	}
}
