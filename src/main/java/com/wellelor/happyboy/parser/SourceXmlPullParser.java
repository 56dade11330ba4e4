/*
 * Turns XML text into the app's list and detail objects. Each public method builds its own
 * XmlPullParser over the source's UTF-8 bytes and walks events until END_DOCUMENT. On a start tag
 * it cares about, it steps one event forward and reads getText as that element's text. Results go
 * into new objects, into objects from getInstance that are cleared first, or into a PublicModel
 * cached by key. Parse failures are only printed, so whatever was gathered before the error is
 * still stored and returned. bookDetailsParse also starts a background thread that records the
 * book in a database and writes the raw XML to a file.
 */
package com.wellelor.happyboy.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import app.data.BookDataStore;
import app.data.ContentPageData;
import app.data.ExpressData;
import app.data.LargeClassData;
import app.data.BrowseRecordManager;
import app.data.NewsSourceData;
import app.data.NewsSubChannelData;
import app.data.NewsTypeData;
import app.data.OnlineBookListData;
import app.data.OnlineBookTypeListData;
import app.data.OnlineBookTypeCache;
import app.data.ValueHolder;
import app.data.PublicModel;
import app.data.ListsHolder;
import app.data.LawsSmallClass;
import app.database2.LibraryDatabase;
import app.util.AppUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SourceXmlPullParser {

	/**
	 * Used to reach the getInstance stores and to open the database in bookDetailsParse's
	 * background thread.
	 */
	private Context mContext;
	// SD卡
	public final static String SD_PATH = Environment.getExternalStorageDirectory().toString();
	// 文件目录
	public final static String DIR = SD_PATH + File.separator + ".bYchapter";
	/**
	 * Joins the two halves of a paired entry, such as chapter name and URI, into one string;
	 * newsListParse and onlineBookTypeParse use the same "##" as a literal.
	 */
	public final static String SEPARATOR = "##";

	public SourceXmlPullParser(Context context) {
		this.mContext = context;
	}

	/**
	 * Counts Table1 start tags and returns true only when there is exactly one. For example, two
	 * Table1 tags stop the loop with a count of 2, which gives false. Any exception, including one
	 * thrown after a single tag was seen, also gives false, because the result is set only after
	 * the loop ends normally.
	 */
	private boolean isBoyDownload(String source) {
		boolean boyDownload = false;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			int tableCount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Table1")) {
					tableCount++;
				}
				eventType = parser.next();
				// Checked after advancing, so once a second Table1 is found the rest of the
				// document is never scanned.
				if (tableCount > 1) {
					break;
				}
			}
			if (tableCount == 1) {
				boyDownload = true;
			} else {
				boyDownload = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return boyDownload;
	}

	/**
	 * Collects the text of every 大类 element in document order. An empty element contributes the
	 * getText of the end tag that follows it.
	 */
	public LargeClassData LargeClassParse(String source) {
		List<String> classes = new ArrayList<String>();
		LargeClassData data;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("大类")) {
					eventType = parser.next();
					classes.add(parser.getText());
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = new LargeClassData();
		data.setClasses(classes);
		return data;
	}

	/**
	 * Fills the BookDataStore with chapter entries, then saves the book in the background. Entries
	 * are added through addChapter as two element texts joined by SEPARATOR.
	 */
	public BookDataStore bookDetailsParse(final String source, final String infoUri, final boolean download) {
		StringBuffer buf = new StringBuffer();
		final BookDataStore data = BookDataStore.getInstance(mContext);
		// Clearing first means chapters from an earlier call are not mixed with this source.
		data.clear();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			// isBoyDownload parses the whole source a second time; both download flags are set
			// only when download is true.
			if (download) {
				data.setBoyDownload(isBoyDownload(source));
				data.setSupportsDownload(download);
			}
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The store's state picks the pairing order and is checked at every start tag.
					// In this branch a ChapterUri starts the buffer and a ChapterName completes
					// it, so <ChapterUri>u1</ChapterUri><ChapterName>c1</ChapterName> adds
					// "u1##c1". Otherwise the order is reversed and the entry is "c1##u1".
					if (data.isBoySource() && !data.isChapterListed()) {
						// A closing element that has no opening partner before it is appended to
						// the previous buffer contents, so the tags are expected to alternate.
						if (parser.getName().equals("ChapterUri")) {
							eventType = parser.next();
							buf.setLength(0);
							buf.append(parser.getText() + SEPARATOR);
						} else if (parser.getName().equals("ChapterName")) {
							eventType = parser.next();
							buf.append(parser.getText());
							data.addChapter(buf.toString());
						}
					} else {
						if (parser.getName().equals("ChapterName")) {
							eventType = parser.next();
							buf.setLength(0);
							buf.append(parser.getText() + SEPARATOR);
						} else if (parser.getName().equals("ChapterUri")) {
							eventType = parser.next();
							buf.append(parser.getText());
							data.addChapter(buf.toString());
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so finishParse sees whatever chapters were added.
		data.finishParse();
		// Read into finals before the thread starts, so the thread uses this parse's values even
		// if the store changes before it runs.
		final String bookName = data.getBookName();
		final String sourceName = data.getSourceName();
		final boolean boySource = data.isBoySource();

		// Does database and file work off the caller's thread; the method returns the store
		// without waiting for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Without mounted external storage, nothing is recorded or written.
				if (!AppUtils2.isExternalStorageMounted()) {
					return;
				}
				try {
					LibraryDatabase db = new LibraryDatabase(mContext, "BoyDb");
					// A chapter row is inserted only when no row already has this book name and
					// source name, so repeated parses of the same book add no duplicates.
					if (!db.hasMatchingRow("chapter", "name", bookName,
							"sourcename", sourceName)) {
						db.insertChapter(bookName, sourceName, boySource, 0);
						// The chapter path is stored only when the caller supplied an info URI.
						if (infoUri != null) {
							db.updateChapterPath(bookName, sourceName, infoUri);
						}
						db.close();
						// The raw XML is written only when getDirFile returns an existing file; a
						// write failure is printed and ignored.
						File file = AppUtils2.getDirFile(bookName);
						if (file != null && file.exists()) {
							try {
								AppUtils2.writeFileText(file, source);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		return data;
	}

	/**
	 * Builds one text block of label:value lines, one per recognised element, in the order they
	 * appear. For example, <汉字>X</汉字> followed by <详解>Y</详解> gives "汉字:X\n详解:Y", because only 详解
	 * gets no trailing newline.
	 */
	public String dictionaryParse(String source) {
		StringBuffer buf = new StringBuffer();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("汉字")) {
						eventType = parser.next();
						buf.append("汉字:" + parser.getText() + "\n");
					} else if (parser.getName().equals("五笔")) {
						eventType = parser.next();
						buf.append("五笔:" + parser.getText() + "\n");
					} else if (parser.getName().equals("部首")) {
						eventType = parser.next();
						buf.append("部首:" + parser.getText() + "\n");
					} else if (parser.getName().equals("笔画数")) {
						eventType = parser.next();
						buf.append("笔画数:" + parser.getText() + "\n");
					} else if (parser.getName().equals("拼音")) {
						eventType = parser.next();
						buf.append("拼音:" + parser.getText() + "\n");
					} else if (parser.getName().equals("简解")) {
						eventType = parser.next();
						buf.append("简解:" + parser.getText() + "\n");
					} else if (parser.getName().equals("详解")) {
						eventType = parser.next();
						buf.append("详解:" + parser.getText());
					}

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();

	}

	/**
	 * Collects the text of each Name element into ExpressData's name list.
	 */
	public ExpressData expressNameParse(String source) {
		List<String> names = new ArrayList<String>();
		ExpressData data;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("Name")) {
						eventType = parser.next();
						names.add(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = new ExpressData();
		data.setNames(names);

		return data;
	}

	/**
	 * Pairs each Time with the following Content into one string, "time\ncontent". For example,
	 * Time t1 and Content c1 give "t1\nc1".
	 */
	public ExpressData expressParse(String source) {
		StringBuffer buf = new StringBuffer();
		List<String> contents = new ArrayList<String>();
		ExpressData data;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Time resets the buffer, so each entry starts at its own Time element.
					if (parser.getName().equals("Time")) {
						eventType = parser.next();
						buf.setLength(0);
						buf.append(parser.getText() + "\n");
					} else if (parser.getName().equals("Content")) {
						eventType = parser.next();
						buf.append(parser.getText());
						contents.add(buf.toString());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = new ExpressData();
		data.setContents(contents);

		return data;
	}

	/**
	 * Fills two parallel lists: 小类编号 texts become the IDs and 小类 texts become the names. The
	 * indexes match only if the two kinds of element appear equally often.
	 */
	public LawsSmallClass lawsSmallClassParse(String source) {
		List<String> smallClasses = new ArrayList<String>();
		List<String> smallClassIds = new ArrayList<String>();
		LawsSmallClass data;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("小类编号")) {
						eventType = parser.next();
						smallClassIds.add(parser.getText());
					} else if (parser.getName().equals("小类")) {
						eventType = parser.next();
						smallClasses.add(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = new LawsSmallClass();
		data.setSmallClasses(smallClasses);
		data.setSmallClassIds(smallClassIds);
		return data;
	}

	/**
	 * Fills the ContentPageData from getInstance after clearing it, with IDs, titles and a page
	 * count.
	 */
	public ContentPageData lawsTitle(String source) {
		List<String> titles = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		ContentPageData data = ContentPageData.getInstance();
		data.clear();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("编号")) {
						eventType = parser.next();
						ids.add(parser.getText());
					} else if (parser.getName().equals("标题") || parser.getName().equals("内容")) {
						eventType = parser.next();
						titles.add(parser.getText());
					} else if (parser.getName().equals("总页数")) {
						eventType = parser.next();
						data.setPageSum(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setTitles(titles);
		data.setIds(ids);

		return data;
	}

	/**
	 * Looks up the PublicModel cached under key, or creates one, clears it, and fills it. 内容 texts
	 * become IDs and non-null 标题 texts become titles. The model is stored back under the same key.
	 */
	public PublicModel lishijingtianParse(String source, String key) {
		List<String> titles = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		PublicModel data;
		data = PublicModel.cache.get(key);
		if (data == null) {
			data = PublicModel.recreate();
		}
		data.clear();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("内容")) {
						eventType = parser.next();
						ids.add(parser.getText());
					} else if (parser.getName().equals("标题")) {
						eventType = parser.next();

						// An empty 标题 leaves the parser on the end tag. The continue skips the
						// extra advance, and the loop then moves past that end tag as usual, so
						// nothing is added.
						if (parser.getText() != null) {
							titles.add(parser.getText());
						} else {
							continue;
						}

					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setTitles(titles);
		data.setIds(ids);
		// When no IDs were found, the title list is used as the ID list, so callers can index IDs
		// the same way as titles.
		if (data.getIds() == null || data.getIds().size() == 0) {
			data.setIds(data.getTitles());
		}
		PublicModel.cache.put(key, data);
		return data;
	}

	/**
	 * Replaces the records with Title##Uri entries and saves them, pairing each Title with the Uri
	 * that follows it.
	 */
	public BrowseRecordManager newsListParse(String source) {
		StringBuffer buf = new StringBuffer();
		BrowseRecordManager data;
		data = BrowseRecordManager.getInstance(mContext);
		data.clear();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (parser.getName().equals("Title")) {
						eventType = parser.next();
						buf.setLength(0);
						buf.append(parser.getText() + "##");
					} else if (parser.getName().equals("Uri")) {
						eventType = parser.next();
						buf.append(parser.getText());
						data.add(buf.toString());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Saves even after a parse error, so a partial list is persisted.
		data.save();
		return data;
	}

	/**
	 * Clears the news source store and adds each "name|subclass" item built by parseNewsSource.
	 */
	public NewsSourceData newsSourceParse(String source) {
		List<String> list = new ArrayList<String>();
		NewsSourceData data;
		data = NewsSourceData.getInstance(mContext);
		data.clear();
		list = parseNewsSource(source);
		if (list != null) {
			for (String item : list) {
				data.add(item);
			}
		}
		return data;
	}

	/**
	 * Clears the sub-channel store and refills it with the Name texts from parse.
	 */
	public NewsSubChannelData newsSubChannelParse(String source) {
		List<String> list = new ArrayList<String>();
		NewsSubChannelData data;
		data = NewsSubChannelData.getInstance(mContext);
		data.clear();
		list = parse(source);
		if (list != null) {
			for (String item : list) {
				data.add(item);
			}
		}
		return data;
	}

	/**
	 * Same flow as newsSubChannelParse, filling the news type store with Name texts.
	 */
	public NewsTypeData newsTypeParse(String source) {
		List<String> list = new ArrayList<String>();
		NewsTypeData data;
		data = NewsTypeData.getInstance(mContext);
		data.clear();
		list = parse(source);
		if (list != null) {
			for (String item : list) {
				data.add(item);
			}
		}
		return data;
	}

	/**
	 * Reads a book list in one of two layouts, chosen by whether a ds element has been seen. After
	 * ds, entries are BookUri##BookName and 总页数 sets the page count. Before ds, entries are
	 * BookName##BookUri and Description sets the description.
	 */
	public OnlineBookListData onlineBookListParse(String source) {
		StringBuffer buf = new StringBuffer();
		OnlineBookListData data;
		data = OnlineBookListData.getInstance(mContext);
		data.clear();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The ds flag is held on the store, so every start tag after the ds tag is
					// read in the second layout.
					if (parser.getName().equals("ds")) {
						data.setDs(true);
					} else if (data.hasDs()) {
						if (parser.getName().equals("BookUri")) {
							eventType = parser.next();
							buf.setLength(0);
							buf.append(parser.getText() + SEPARATOR);
						} else if (parser.getName().equals("BookName")) {
							eventType = parser.next();
							buf.append(parser.getText());
							data.addBook(buf.toString());
						} else if (parser.getName().equals("总页数")) {
							eventType = parser.next();
							// A non-numeric 总页数 is printed and skipped, leaving the page sum unset.
							try {
								data.setPageSum(Integer.parseInt(parser.getText()));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					} else {
						if (parser.getName().equals("BookName")) {
							eventType = parser.next();
							buf.setLength(0);
							buf.append(parser.getText() + SEPARATOR);
						} else if (parser.getName().equals("BookUri")) {
							eventType = parser.next();
							buf.append(parser.getText());
							data.addBook(buf.toString());
						} else if (parser.getName().equals("Description")) {
							eventType = parser.next();
							data.setDescription(parser.getText());
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so finish sees the books collected up to that point.
		data.finish();
		return data;
	}

	/**
	 * Clears the type cache, adds Name##Uri pairs through addType, then calls loadTypes once
	 * parsing ends.
	 */
	public OnlineBookTypeCache onlineBookTypeParse(String source) {
		StringBuffer buf = new StringBuffer();
		OnlineBookTypeCache data;
		data = OnlineBookTypeCache.getInstance(mContext);
		data.clearAll();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (parser.getName().equals("Name")) {
						eventType = parser.next();
						buf.setLength(0);
						buf.append(parser.getText() + "##");
					} else if (parser.getName().equals("Uri")) {
						eventType = parser.next();
						buf.append(parser.getText());
						data.addType(buf.toString());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.loadTypes();
		return data;

	}

	/**
	 * Clears the online book type list and refills it with the Name texts from parse.
	 */
	public OnlineBookTypeListData onlinebookTypeParse(String source) {
		List<String> list = new ArrayList<String>();
		OnlineBookTypeListData data;
		data = OnlineBookTypeListData.getInstance(mContext);
		data.clear();
		list = parse(source);
		if (list != null) {
			for (String item : list) {
				data.add(item);
			}
		}
		return data;
	}

	/**
	 * Returns the text of every Name element in order. The list is never null, and it is empty
	 * when no Name is found or parsing fails at once.
	 */
	public List<String> parse(String source) {
		List<String> list = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (parser.getName().equals("Name")) {
						eventType = parser.next();
						list.add(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds "name|subclass" strings, taking the latest Name for each SubClass. A SubClass with no
	 * earlier Name produces an item starting with the text null, from string concatenation.
	 */
	public List<String> parseNewsSource(String source) {
		List<String> list = new ArrayList<String>();
		String item = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (parser.getName().equals("Name")) {
						eventType = parser.next();
						item = parser.getText();
					} else if (parser.getName().equals("SubClass")) {
						eventType = parser.next();
						// The item is added at SubClass, so a Name with no SubClass after it is
						// dropped.
						item += "|" + parser.getText();
						list.add(item);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one text block from the lookup result fields in the order they appear. Labelled lines
	 * end in a newline except 邮编.
	 */
	public ValueHolder phoneAndIDParse(String source) {
		StringBuffer buf = new StringBuffer();
		ValueHolder holder = new ValueHolder();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("号码")) {
						eventType = parser.next();
						buf.append("号码:" + parser.getText() + "\n");
					} else if (parser.getName().equals("区域")) {
						eventType = parser.next();
						buf.append("区域:" + parser.getText() + "\n");
					} else if (parser.getName().equals("电话卡类型")) {
						eventType = parser.next();
						buf.append("电话卡类型:" + parser.getText() + "\n");
					} else if (parser.getName().equals("区号")) {
						eventType = parser.next();
						buf.append("区号:" + parser.getText() + "\n");
					} else if (parser.getName().equals("邮编")) {
						eventType = parser.next();
						buf.append("邮编:" + parser.getText());
					} else if (parser.getName().equals("AddName")) {
						eventType = parser.next();
						buf.append(parser.getText() + "\n");
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.setValue(buf.toString());
		return holder;
	}

	/**
	 * Generic list parser shared by several screens, cached by key like lishijingtianParse. 序号,
	 * 分类ID and 名言 texts become IDs. Any of the twelve listed title tags adds its non-null text as
	 * a title.
	 */
	public PublicModel publicParse(String source, String key) {
		List<String> titles = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		PublicModel data;
		data = PublicModel.cache.get(key);
		if (data == null) {
			data = PublicModel.recreate();
		}
		data.clear();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// These three tags all feed the ID list, so a document should use only one
					// kind of ID tag to keep IDs aligned with titles.
					if (parser.getName().equals("序号") || parser.getName().equals("分类ID")
							|| parser.getName().equals("名言")) {
						eventType = parser.next();
						ids.add(parser.getText());
					} else if (parser.getName().equals("标题") || parser.getName().equals("术语名")
							|| parser.getName().equals("名称") || parser.getName().equals("子类")
							|| parser.getName().equals("fclass") || parser.getName().equals("ftitle")
							|| parser.getName().equals("大类") || parser.getName().equals("小类")
							|| parser.getName().equals("分类名称") || parser.getName().equals("省份")
							|| parser.getName().equals("城市名称") || parser.getName().equals("出自")) {

						eventType = parser.next();
						if (parser.getText() != null) {
							titles.add(parser.getText());
						} else {
							continue;
						}
					} else if (parser.getName().equals("药方名称")) {
						eventType = parser.next();
						titles.add(parser.getText());
						data.setFinished(true);
					} else if (parser.getName().equals("问题")) {
						eventType = parser.next();
						titles.add(parser.getText());
						data.setFinished(false);
					} else if (parser.getName().equals("总页数")) {
						eventType = parser.next();
						data.setPageSum(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setTitles(titles);
		data.setIds(ids);
		// When no ID tags are found, the titles double as IDs, as in lishijingtianParse.
		if (data.getIds() == null || data.getIds().size() == 0) {
			data.setIds(data.getTitles());
		}
		PublicModel.cache.put(key, data);
		return data;
	}

	/**
	 * Returns three parallel lists: BookSource texts as IDs, Name texts as titles and Uri texts as
	 * contents. They line up by index only when every book has all three elements.
	 */
	public ListsHolder recommendBook(String source) {
		ListsHolder holder = new ListsHolder();
		holder.clearAll();
		List<String> sourceNames = new ArrayList<String>();
		List<String> bookNames = new ArrayList<String>();
		List<String> bookUris = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("BookSource")) {
						eventType = parser.next();
						sourceNames.add(parser.getText());
					} else if (parser.getName().equals("Name")) {
						eventType = parser.next();
						bookNames.add(parser.getText());
					} else if (parser.getName().equals("Uri")) {
						eventType = parser.next();
						bookUris.add(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.setIds(sourceNames);
		holder.setTitles(bookNames);
		holder.setContents(bookUris);
		return holder;
	}

	/**
	 * Collects Name texts exactly as parse(String) does; the key parameter is not read.
	 */
	public List<String> parse(String source, String key) {
		List<String> list = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("Name")) {
						eventType = parser.next();
						list.add(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
