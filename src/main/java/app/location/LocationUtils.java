/*
 * Static helpers that turn coordinates and headings into Chinese direction labels, plus a preset
 * for a one-shot location request. calculateBearing gives an angle in degrees between two
 * coordinate pairs, and getCompassDirectionBetween sorts it into one of eight sector labels.
 * getCompassSector maps a heading in degrees to the same eight labels with its own assignment.
 * getRelativeDirection combines a position label and a heading label into a relative label such as
 * 前方 (ahead) or 左后 (left rear). The helpers share no state.
 */
package app.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocationClientOption;

public class LocationUtils {

    public static AMapLocationClientOption createLocationOption(){
        // Asks for a single high-accuracy fix, the most recent one, with its address included.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setNeedAddress(true);
        return option;
    }

    public static double calculateBearing(double x1, double y1, double x2, double y2) {
        // Inputs are in degrees and are converted to radians first; the x values are the first and
        // third arguments, which getCompassDirectionBetween fills with longitudes.
        x1 = x1 / 180 * Math.PI;
        y1 = y1 / 180 * Math.PI;
        x2 = x2 / 180 * Math.PI;
        y2 = y2 / 180 * Math.PI;
        // Equal y values are handled separately because the formula below divides by sin(abs(y1 -
        // y2) / 2), which would be 0. The result is then 90 or 270 depending on the sign of x2 -
        // x1, or -1 for identical points.
        if (y1 == y2) {
            if (x1 > x2) {
                return 270;
            } else if (x1 < x2) {
                return 90;
            } else {
                return (double) -1;
            }
        }
        double shorter = Math.abs(y1 - y2);
        double distance = 4 * (Math.pow(Math.sin((x1 - x2) / 2), 2)) - Math.pow(Math.sin((y1 - y2) / 2) * (Math.cos(x1) - Math.cos(x2)), 2);
        // The square root over this denominator gives a tangent, and its arctangent in degrees is
        // at most 90 in size; the branches below place the angle by the signs of the differences.
        distance = Math.sqrt(distance) / (Math.sin(shorter / 2) * (Math.cos(x1) + Math.cos(x2)));
        //反三角
        distance = Math.atan(distance) / Math.PI * 180;
        // For example, (0, 0) to (0, 1) makes both terms 0, so the angle is 0 and no branch
        // changes it; (0, 1) to (0, 0) also gives 0 but takes the y1 > y2 branch and becomes 180 -
        // 0 = 180.
        if (y1 > y2) {
            if (x1 > x2) {
                distance += 180;
            } else {
                distance = 180 - distance;
            }
        } else {
            if (x1 > x2) {
                distance = 360 - distance;
            }
        }
        return distance;
    }

    /**
     * 获取当前所在道路左前右后
     */
    public static String getRelativeDirection(String positon, String compass){
        // Each label must have at least two characters, because the substring calls run before any
        // comparison.
        if (TextUtils.isEmpty(positon) || TextUtils.isEmpty(compass)){
            return "";
        }
        String positionHead = positon.substring(0, 1);
        String positionTail = positon.substring(1, 2);
        String compassHead = compass.substring(0, 1);
        String compassTail = compass.substring(1, 2);
        String result = "";
        // Identical labels give 前方 (ahead), and this is checked before any heading branch.
        if (positon.equals(compass)){
            result = "前方";
            return result;
        }else if (compass.equals("正西")){
            if (positon.equals("东南")){
                result = "右后";
                return result;
            }else if (positon.equals("东北")){
                result = "左后";
                return result;
            }else if (positon.equals("正东")){
                result = "后方";
                return result;
            }else if (positon.equals("西南")){
                result = "右前";
                return result;
            }else if (positon.equals("西北")){
                result = "左前";
                return result;
            }else if (positon.equals("正北")){
                result = "左边";
                return result;
            }else {
                result = "右边";
                return result;
            }
        }else if (compass.equals("正东")){
            if (positon.equals("东南")){
                result = "左前";
                return result;
            }else if (positon.equals("东北")){
                result = "右前";
                return result;
            }else if (positon.equals("正西")){
                result = "后方";
                return result;
            }else if (positon.equals("西南")){
                result = "左后";
                return result;
            }else if (positon.equals("西北")){
                result = "右后";
                return result;
            }else if (positon.equals("正北")){
                result = "右边";
                return result;
            }else {
                result = "左边";
                return result;
            }
        }else if (compass.equals("正南")){
            if (positon.equals("东南")){
                result = "右前";
                return result;
            }else if (positon.equals("东北")){
                result = "右后";
                return result;
            }else if (positon.equals("正西")){
                result = "左边";
                return result;
            }else if (positon.equals("西南")){
                result = "左前";
                return result;
            }else if (positon.equals("西北")){
                result = "左后";
                return result;
            }else if (positon.equals("正北")){
                result = "后边";
                return result;
            }else {
                result = "右边";
                return result;
            }
        }else if (compass.equals("正北")){
            if (positon.equals("东南")){
                result = "左后";
                return result;
            }else if (positon.equals("东北")){
                result = "左前";
                return result;
            }else if (positon.equals("正西")){
                result = "右边";
                return result;
            }else if (positon.equals("西南")){
                result = "右后";
                return result;
            }else if (positon.equals("西北")){
                result = "右前";
                return result;
            }else if (positon.equals("正南")){
                result = "后边";
                return result;
            }else {
                result = "左边";
                return result;
            }
        }else if (compass.equals("东南")){
            if (positon.equals("正北")){
                result = "右后";
                return result;
            }else if (positon.equals("东北")){
                result = "右边";
                return result;
            }else if (positon.equals("正西")){
                result = "左后";
                return result;
            }else if (positon.equals("西南")){
                result = "左边";
                return result;
            }else if (positon.equals("西北")){
                result = "后边";
                return result;
            }else if (positon.equals("正南")){
                result = "左前";
                return result;
            }else {
                result = "右前";
                return result;
            }
        }else if (compass.equals("西北")){
            if (positon.equals("正北")){
                result = "左前";
                return result;
            }else if (positon.equals("东北")){
                result = "左边";
                return result;
            }else if (positon.equals("正西")){
                result = "右前";
                return result;
            }else if (positon.equals("西南")){
                result = "右边";
                return result;
            }else if (positon.equals("东南")){
                result = "后边";
                return result;
            }else if (positon.equals("正南")){
                result = "右后";
                return result;
            }else {
                result = "左后";
                return result;
            }
        }else if (compass.equals("西南")){
            if (positon.equals("正北")){
                result = "左后";
                return result;
            }else if (positon.equals("东北")){
                result = "后边";
                return result;
            }else if (positon.equals("正西")){
                result = "左前";
                return result;
            }else if (positon.equals("东南")){
                result = "右边";
                return result;
            }else if (positon.equals("西北")){
                result = "左边";
                return result;
            }else if (positon.equals("正南")){
                result = "右前";
                return result;
            }else {
                result = "右后";
                return result;
            }
        }else if (compass.equals("东北")){
            if (positon.equals("正北")){
                result = "右前";
                return result;
            }else if (positon.equals("东南")){
                result = "左边";
                return result;
            }else if (positon.equals("正西")){
                result = "右后";
                return result;
            }else if (positon.equals("西南")){
                result = "后边";
                return result;
            }else if (positon.equals("西北")){
                result = "右边";
                return result;
            }else if (positon.equals("正南")){
                result = "左后";
                return result;
            }else {
                result = "左前";
                return result;
            }
        }else {
            // A heading outside the eight labels returns the empty result.
            return result;
        }
    }

    /**
     * 当前朝向
     */
    public static String getCompassSector(float currentDegree){
        // Due north spans 350 through 10, crossing 0; the four cardinal sectors are 20 degrees
        // wide and the four diagonal ones 70. Lower bounds are inclusive, so 10 gives 东北 and 350
        // gives 正北. Values below 0, above 360, or NaN match nothing and return an empty string.
        if ((currentDegree < 10 && currentDegree >= 0) || (currentDegree <= 360 && currentDegree >= 350)){
            return "正北";
        }
        if (currentDegree < 350 && currentDegree >= 280){
            return "西北";
        }
        if (currentDegree < 280 && currentDegree >= 260){
            return "正西";
        }
        if (currentDegree < 260 && currentDegree >= 190){
            return "西南";
        }
        if (currentDegree < 190 && currentDegree >= 170){
            return "正南";
        }
        if (currentDegree < 170 && currentDegree >= 100){
            return "东南";
        }
        if (currentDegree < 100 && currentDegree >= 80){
            return "正东";
        }
        if (currentDegree < 80 && currentDegree >= 10){
            return "东北";
        }
        return "";
    }

    public static String getCompassDirectionBetween(double longitude, double latitude, double curLongitude, double curLatitude) {
        double bearing = calculateBearing(longitude, latitude, curLongitude, curLatitude);
        // Uses the same 20- and 70-degree widths as getCompassSector, but bearings near 0 or 360
        // map to 正东 and those near 90 to 正北, with labels running counterclockwise: 180 is 正西 and
        // 270 is 正南. Lower bounds are exclusive here, so exactly 10 is 正东 and exactly 80 is 东北. A
        // NaN bearing fails every test and yields an empty string.
        if (bearing <= 10 || bearing > 350) {
            return "正东";
        } else if (bearing > 10 && bearing <= 80) {
            return "东北";
        } else if (bearing > 80 && bearing <= 100) {
            return "正北";
        } else if (bearing > 100 && bearing <= 170) {
            return "西北";
        } else if (bearing > 170 && bearing <= 190) {
            return "正西";
        } else if (bearing > 190 && bearing <= 260) {
            return "西南";
        } else if (bearing > 260 && bearing <= 280) {
            return "正南";
        } else if (bearing > 280 && bearing <= 350) {
            return "东南";
        } else {
            return "";
        }
    }
}
