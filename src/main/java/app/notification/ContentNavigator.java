/*
 * Turns a tapped list entry or a search request into the next screen, picking FatherActivity for
 * another list level or ReaderActivity for a text, and sending the chosen title or id along with
 * the Intent. Each list level is named by a string key. openItem returns the key of the level it
 * opens, so that string becomes the key the caller passes on the next tap. openSearch starts a
 * search-result list whose key is the search key itself, and a later openItem call on that key
 * leads straight to content. Both methods share the static targetActivity.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.FatherActivity;
import com.wellelor.happyboy.activities.ReaderActivity;

import app.data.PublicModel;

/**
 * 内容导航器
 */
public class ContentNavigator{

    /**
     * Written by both openItem and openSearch before each launch, so it holds the class chosen by
     * the most recent call, or null before any call.
     */
    public static Class<?> targetActivity=null;
    public static String currentKey;
    /**
     * The title or id picked by the latest openItem call; it also goes out as the intent_id extra.
     */
    public static String selectedItem;

    /**
     * 打开列表项的方法（如果列表项是目录的话就打开新列表项，如果是正文的话就打开阅读页面）
     * @param key
     * @param index
     */
    public static String openItem(Context context, String key, int index){
        // Cleared at the start of every call, so a value from a previous tap never leaks into this
        // one.
        selectedItem="";
        currentKey="";
        Intent intent=new Intent();
        // Each branch below reads either model.getTitles() or model.getIds() at position index, so
        // index must be within the list the branch uses.
        PublicModel model=PublicModel.cache.get(key);
        String result="";
        // A null or empty key returns "" and starts no activity.
        if(key==null||TextUtils.isEmpty(key)){
            return result;
        }else if(key.equals("GetZhouGongJieMengType")){
            result="GetZhouGongJieMengTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetZhouGongJieMengTitle")){
            result="GetZhouGongJieMengContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchZhouGongJieMeng")){
            result="GetZhouGongJieMengContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetZhongHuaRenWuGuShiType")){
            result="GetZhongHuaRenWuGuShiTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetZhongHuaRenWuGuShiTitle")){
            result="GetZhongHuaRenWuGuShiContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchZhongHuaRenWuGuShi")){
            result="GetZhongHuaRenWuGuShiContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetWuWanXiaoHuaType")){
            result="GetWuWanXiaoHuaTitle";
            selectedItem=model.getIds().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetWuWanXiaoHuaTitle")){
            result="GetWuWanXiaoHuaContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchWuWanXiaoHua")){
            result="GetWuWanXiaoHuaContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetSanWenJingXuanType")){
            result="GetSanWenJingXuanTitle";
            selectedItem=model.getIds().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetSanWenJingXuanTitle")){
            result="GetSanWenJingXuanContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchSanWenJingXuan")){
            result="GetSanWenJingXuanContent";
            selectedItem=model.getTitles().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetDuanWenXueLargeClass ")){
            result="GetDuanWenXueSmallClass ";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetDuanWenXueSmallClass ")){
            result="GetDuanWenXueTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("GetDuanWenXueTitle")){
            result="GetDuanWenXueContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchDuanWenXue")){
            result="GetDuanWenXueContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetFanWenWangLargeClass")){
            result="GetFanWenWangSmallClass";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetFanWenWangSmallClass")){
            result="GetFanWenWangTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("GetFanWenWangTitle")){
            result="GetFanWenWangContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchFanWenWang ")){
            result="GetFanWenWangContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetJianKangShiWanGeWeiShenMeLargeClass")){
            result="GetJianKangShiWanGeWeiShenMeSmallClass";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetJianKangShiWanGeWeiShenMeSmallClass")){
            result="GetJianKangShiWanGeWeiShenMeTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("GetJianKangShiWanGeWeiShenMeTitle")){
            result="GetJianKangShiWanGeWeiShenMeContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchJianKangShiWanGeWeiShenMe ")){
            result="GetJianKangShiWanGeWeiShenMeContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("GetQuanGuoJingDianSheng")){
            result="GetQuanGuoJingDianShi";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Type",selectedItem);
        }else if(key.equals("GetQuanGuoJingDianShi")){
            result="GetQuanGuoJingDianTitle";
            selectedItem=model.getTitles().get(index);
            targetActivity=FatherActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("GetQuanGuoJingDianTitle")){
            result="GetQuanGuoJingDianContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
            intent.putExtra("Title",selectedItem);
        }else if(key.equals("SearchQuanGuoJingDian")){
            result="GetQuanGuoJingDianContent";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }else if(key.equals("MingYanDaQuan")){
            result="LiShiJinTian";
            selectedItem=model.getIds().get(index);
            targetActivity=ReaderActivity.class;
        }
        // All branches share these extras. source_flag 3 tags the launch, intent_id is the chosen
        // title or id, and intent_from is the next level's key.
        intent.setClass(context,targetActivity);
        intent.putExtra("source_flag",3);
        intent.putExtra("intent_id",selectedItem);
        intent.putExtra("intent_from",result);
        context.startActivity(intent);
        // Returning the next key lets the caller record the level that was just opened.
        return result;
    }

    /**
     * Starts a FatherActivity listing results for keyword. The "Content" extra holds the keyword,
     * and intent_from is the search key unchanged, so items in that list are later resolved by
     * openItem's matching Search branch.
     */
    public static String openSearch(String key, String keyword, Context context){
        Intent intent=new Intent();
        String result="";
        // A null, empty or unknown key returns "" and starts nothing.
        if (key==null||TextUtils.isEmpty(key)){
            return result;
        }else if (key.equals("SearchZhouGongJieMeng")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchZhongHuaRenWuGuShi")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchWuWanXiaoHua")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchSanWenJingXuan")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchDuanWenXue")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchFanWenWang ")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchJianKangShiWanGeWeiShenMe ")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else if (key.equals("SearchQuanGuoJingDian")){
            result=key;
            intent.putExtra("Content",keyword);
            targetActivity=FatherActivity.class;
        }else{
            return result;
        }
        // Unlike openItem, no source_flag or intent_id extra is added here.
        intent.setClass(context,targetActivity);
        intent.putExtra("intent_from",result);
        context.startActivity(intent);
        return result;
    }
}
