/*
 * Checks the reply parsers of SourceXmlPullParser and the two JSON parsers against small
 * hand-written replies. The tests cover ids and titles, page counts, the finished flag, the model
 * cache and empty answers.
 */
package com.wellelor.happyboy.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.ContentPageData;
import app.data.PublicModel;

/** The rules of the reply parsers that the catalogue, reference and look-up screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyParsersTest {
    /**
     * The parser needs a Context, so it is built from Robolectric's application.
     */
    private final SourceXmlPullParser parser = new SourceXmlPullParser(RuntimeEnvironment.getApplication());

    @Test
    public void publicParseIdsTitlesPagesAndFinishedFlag() {
        // Ids and titles pair up in document order, and 总页数 becomes the page count.
        PublicModel jokes = parser.publicParse("<T><序号>11</序号><标题>考试</标题><序号>12</序号><标题>作业</标题>"
                + "<总页数>3</总页数></T>", "GetWuWanXiaoHuaTitle");
        assertEquals(Arrays.asList("11", "12"), jokes.getIds());
        assertEquals(Arrays.asList("考试", "作业"), jokes.getTitles());
        assertEquals(3, jokes.getPageCount());
        // The parsed model is cached under the method name as the same object.
        assertSame(jokes, PublicModel.cache.get("GetWuWanXiaoHuaTitle"));

        // No id elements: the titles serve as ids; 药方名称 marks the list finished, 问题 clears it.
        PublicModel recipes = parser.publicParse("<T><药方名称>四君子汤</药方名称></T>", "GetFangJiDaQuanContent");
        assertEquals(recipes.getTitles(), recipes.getIds());
        assertTrue(recipes.isFinished());
        // Without 总页数, the page count stays at -1.
        assertEquals(-1, recipes.getPageCount());
        assertFalse(parser.publicParse("<T><药方名称>a</药方名称><问题>b</问题></T>", "x").isFinished());

        // An empty answer ("anyType{}") is not XML: empty lists.
        assertTrue(parser.publicParse("anyType{}", "GetHanYuCiHaiTitle").getTitles().isEmpty());
    }

    @Test
    public void lawsTitlesSmsTextsPhoneAndDictionary() {
        // 编号 supplies the content ids and 内容 supplies the contents.
        ContentPageData page = parser.lawsTitle("<T><编号>4</编号><内容>新春快乐</内容><总页数>2</总页数></T>");
        assertEquals(Arrays.asList("新春快乐"), page.getContents());
        assertEquals(Arrays.asList("4"), page.getContentIds());
        assertEquals(2, page.getPageCount());

        // Known fields are joined as name:value lines in element order.
        assertEquals("号码:1380013\n区域:北京\n邮编:100000", parser.phoneAndIDParse(
                "<T><号码>1380013</号码><区域>北京</区域><邮编>100000</邮编></T>").getValue());
        // An AddName reply gives its text plus a line break, with no label.
        assertEquals("北京市东城区\n", parser.phoneAndIDParse("<T><AddName>北京市东城区</AddName></T>").getValue());
        assertTrue(parser.dictionaryParse("<T><汉字>山</汉字><拼音>shān</拼音></T>").startsWith("汉字:山\n"));
    }

    @Test
    public void searchResultsAndContentJson() {
        // Reads the Title field of the first array element.
        assertEquals("长城", new BaiduResultParser().getData("[{\"Title\":\"长城\",\"Url\":\"u\"}]").get(0).getTitle());
        assertEquals("文字", new BaiduContentParser().getData("{\"Content\":\"文字\"}").getContent());
        // Empty input leaves the content null rather than failing.
        assertNull(new BaiduContentParser().getData("").getContent());
    }
}
