package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.happyboy.beans.TtsEngineInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TtsEngineLoader {

  /**
   * System engines sort before all others; within the same group higher priority comes first, for
   * example priorities 5 and 2 give 2 - 5 = -3, so 5 sorts first.
   */
  private static final Comparator<TtsEngineInfo> ENGINE_ORDER = new Comparator<TtsEngineInfo>() {
    @Override
    public int compare(TtsEngineInfo info1, TtsEngineInfo info2) {
      if (info1.system && !info2.system) return -1;
      if (info2.system && !info1.system) return 1;
      return info2.priority - info1.priority;

    }
  };

  /**
   * A mapping from {@link ResolveInfo}s of
   * known TTS engines to unified TtsEngine
   * objects.
   *
   * @param resolveInfo [in] The info to be converted to {@link TtsEngineInfo}.
   * @param queryPkgMgr [in] A package manager used to lookup the service info.
   * @return A unified TtsEngine representing the given info.
   */
  private static TtsEngineInfo toTtsEngineInfo(ResolveInfo resolveInfo, PackageManager queryPkgMgr) {
    ServiceInfo info = resolveInfo.serviceInfo;
    // Entries without service info give null, and queryTtsEngines drops them.
    if (info == null) {
      return null;
    }
    TtsEngineInfo ret = new TtsEngineInfo();
    ret.name = info.packageName;

    // The label.
    CharSequence label = resolveInfo.serviceInfo.loadLabel(queryPkgMgr);
    // Falls back to the service class name when the label is empty.
    ret.label = TextUtils.isEmpty(label) ? resolveInfo.serviceInfo.name : label.toString();

    ret.icon = resolveInfo.serviceInfo.getIconResource();

    // The priority
    ret.priority = resolveInfo.priority;

    // system bundled service
    ret.system = isSystemService(resolveInfo.serviceInfo);
    return ret;
  }

  /**
   * Get all the available TTS engines.
   *
   * @param context [in] Context for querying.
   * @return A list of engine info objects.
   */
  public static ArrayList<TtsEngineInfo> queryTtsEngines(Context context) {
    PackageManager packageManager = context.getPackageManager();

    // Retrieve all services that can match the given intent
    Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
    List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);

    // Create entry for each engine.
    ArrayList<TtsEngineInfo> engines = new ArrayList<TtsEngineInfo>(resolveInfos.size());
    // Engines keep the order the package manager returned.
    for (ResolveInfo resolveInfo : resolveInfos) {
      TtsEngineInfo engine = TtsEngineLoader.toTtsEngineInfo(resolveInfo, packageManager);
      if (engine != null) {
        engines.add(engine);
      }
    }

    return engines;
  }

  /**
   * Checks whether a TTS engine is a system engine.
   *
   * @param serviceInfo [in] Info to examine.
   * @return Whether the TTS engine is a system engine.
   */
  private static boolean isSystemService(ServiceInfo serviceInfo) {
    // An engine counts as system only when its application info exists and has FLAG_SYSTEM set.
    return ((serviceInfo.applicationInfo != null) && ((serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
  }

}
