// Part of the stand-in server (see StubServer): the housekeeper service (the Interface method's
// service CloudSeneschaln, see soap.Interface). Each account keeps its income
// and expense types and records, its service items with the four bell prices, its massage jobs and
// its commission mode in data/housekeeper/<UserId>.json; lists and statistics are computed from them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Housekeeper {
    /** The bell ways by BellId 1..4 and the service item's price of each. */
    static final String[] BELLS = { "轮钟", "点钟", "点排", "不排" };
    static final String[] PRICES = { "LunZhong", "DianZhong", "DianPai", "BuPaiZhong" };

    private Housekeeper() {
    }

    /** The answer {State, Data, Msg} of the operation op with the params p. */
    public static synchronized String answer(String op, Map<String, String> p) throws Exception {
        String userId = p.get("UserId");
        if (Accounts.user(Accounts.all(), p) == null) {
            return Json.state(false, null, "请先登录");
        }
        String path = "housekeeper/" + userId + ".json";
        JsonObject store = Data.file(path).exists() ? JsonParser.parseString(Data.read(path)).getAsJsonObject() : new JsonObject();
        for (String list : new String[] { "Types", "Logs", "Items", "Cash" }) {
            if (!store.has(list)) {
                store.add(list, new JsonArray());
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String answer = run(op, p, store, userId, now);
        Data.write(path, store.toString());
        return answer;
    }

    private static String run(String op, Map<String, String> p, JsonObject store, String userId, String now) {
        JsonArray types = store.getAsJsonArray("Types");
        JsonArray items = store.getAsJsonArray("Items");
        switch (op) {
            case "GetAmountTypeList":
                return Json.state(true, types.toString(), "");
            case "AddAmountType":
            case "AlterAmountType": {
                JsonObject type = named(store, types, p, "Name", userId, now);
                if (type == null) {
                    return Json.state(false, null, empty(p.get("Name")) ? "类型名称不能为空" : "类型不存在");
                }
                type.addProperty("Mode", Integer.parseInt(p.get("Mode")));
                return Json.state(true, null, "保存成功");
            }
            case "AddBusinessLog":
            case "AlterBusinessLog": {
                JsonObject type = find(types, p.get("TypeId"));
                if (type == null) {
                    return Json.state(false, null, "请选择收支类型");
                }
                double amount = number(p.get("Amount"));
                if (amount <= 0) {
                    return Json.state(false, null, "金额必须大于0");
                }
                JsonObject log = entry(store, store.getAsJsonArray("Logs"), p.get("Id"), userId, now);
                if (log == null) {
                    return Json.state(false, null, "记录不存在");
                }
                log.addProperty("TypeId", type.get("Id").getAsInt());
                log.addProperty("Amount", amount);
                log.addProperty("Remark", p.get("Remark"));
                return Json.state(true, null, "保存成功");
            }
            case "GetBusinessLogList":
                return Json.state(true, businessLogs(p, store), "");
            case "GetSetting": {
                JsonObject setting = new JsonObject();
                setting.addProperty("Creater", userId);
                setting.addProperty("Name", "TiChengMode");
                setting.addProperty("Value", store.has("Setting") ? store.get("Setting").getAsString() : "0");
                JsonArray rows = new JsonArray();
                rows.add(setting);
                return Json.state(true, rows.toString(), "");
            }
            case "SaveSetting":
                if (!"0".equals(p.get("Value")) && !"1".equals(p.get("Value")) && !"2".equals(p.get("Value"))) {
                    return Json.state(false, null, "提成模式不正确");
                }
                store.addProperty("Setting", p.get("Value"));
                return Json.state(true, null, "设置成功");
            case "GetServiceItemList":
                return Json.state(true, items.toString(), "");
            case "AddServiceItem":
            case "AlterServiceItem": {
                JsonObject item = named(store, items, p, "ServiceName", userId, now);
                if (item == null) {
                    return Json.state(false, null, empty(p.get("ServiceName")) ? "服务项目名称不能为空" : "服务项目不存在");
                }
                for (String price : PRICES) {
                    item.addProperty(price, number(p.get(price)));
                }
                return Json.state(true, null, "保存成功");
            }
            case "AddCashLog":
            case "AlterCashLog": {
                JsonObject item = find(items, p.get("ServiceId"));
                int bell = (int) number(p.get("BellId"));
                if (item == null || bell < 1 || bell > 4) {
                    return Json.state(false, null, "请选择服务项目和排钟方式");
                }
                JsonObject job = entry(store, store.getAsJsonArray("Cash"), p.get("Id"), userId, now);
                if (job == null) {
                    return Json.state(false, null, "记录不存在");
                }
                if (!empty(p.get("CreateTime"))) {
                    job.addProperty("CreateTime", p.get("CreateTime"));
                }
                job.addProperty("Mode", p.get("Mode"));
                job.addProperty("ServiceId", item.get("Id").getAsInt());
                job.addProperty("BellId", bell);
                job.addProperty("Qty", number(p.get("Qty")));
                job.addProperty("Amount", number(p.get("Amount")));
                job.addProperty("Remark", p.get("Remark"));
                return Json.state(true, null, "登记成功");
            }
            case "GetCashLogData": {
                JsonObject job = find(store.getAsJsonArray("Cash"), p.get("Id"));
                return job == null ? Json.state(false, null, "记录不存在") : Json.state(true, shown(job, items).toString(), "");
            }
            case "GetCashLogList":
                return Json.state(true, cashLogs(p, store), "");
            case "DeleteAmountType":
            case "DeleteBusinessLog":
            case "DeleteServiceItem":
            case "DeleteCashLog": {
                JsonArray list = store.getAsJsonArray(op.endsWith("AmountType") ? "Types"
                        : op.endsWith("BusinessLog") ? "Logs" : op.endsWith("ServiceItem") ? "Items" : "Cash");
                JsonObject gone = find(list, p.get("Id"));
                if (gone == null) {
                    return Json.state(false, null, "记录不存在");
                }
                list.remove(gone);
                return Json.state(true, null, "删除成功");
            }
            default:
                return Json.state(false, null, "no such operation: " + op);
        }
    }

    /** Income and expense totals of the range; the records of one kind, or their sums per type. */
    private static String businessLogs(Map<String, String> p, JsonObject store) {
        boolean count = "2".equals(p.get("Mode"));
        double income = 0;
        double expense = 0;
        JsonArray list = new JsonArray();
        Map<String, JsonObject> sums = new LinkedHashMap<>();
        for (JsonElement e : store.getAsJsonArray("Logs")) {
            JsonObject log = e.getAsJsonObject();
            JsonObject type = find(store.getAsJsonArray("Types"), log.get("TypeId").getAsString());
            if (type == null || !within(p, log)) {
                continue;
            }
            boolean isIncome = type.get("Mode").getAsInt() == 1;
            double amount = log.get("Amount").getAsDouble();
            if (isIncome) {
                income += amount;
            } else {
                expense += amount;
            }
            if (isIncome != "1".equals(p.get("AmountType"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("Amount", amount);
            row.addProperty("TypeName", type.get("Name").getAsString());
            if (count) {
                JsonObject sum = sums.get(type.get("Name").getAsString());
                if (sum == null) {
                    sums.put(type.get("Name").getAsString(), row);
                    list.add(row);
                } else {
                    sum.addProperty("Amount", sum.get("Amount").getAsDouble() + amount);
                }
            } else {
                for (String key : new String[] { "Id", "CreateTime", "Remark", "Creater" }) {
                    row.add(key, log.get(key));
                }
                list.add(row);
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("Income", income);
        bean.addProperty("Expenditure", expense);
        bean.add("List", list);
        return bean.toString();
    }

    /** The jobs of the range in one commission mode, or their sums per service and bell, with totals. */
    private static String cashLogs(Map<String, String> p, JsonObject store) {
        boolean count = "2".equals(p.get("Mode"));
        double qty = 0;
        double amount = 0;
        JsonArray list = new JsonArray();
        Map<String, JsonObject> sums = new LinkedHashMap<>();
        for (JsonElement e : store.getAsJsonArray("Cash")) {
            JsonObject job = e.getAsJsonObject();
            if (!job.get("Mode").getAsString().equals(p.get("TiChengMode")) || !within(p, job)) {
                continue;
            }
            JsonObject row = shown(job, store.getAsJsonArray("Items"));
            qty += row.get("Qty").getAsDouble();
            amount += row.get("Amount").getAsDouble();
            if (!count) {
                list.add(row);
                continue;
            }
            String key = row.get("ServiceName").getAsString() + "/" + row.get("BellMode").getAsString();
            JsonObject sum = sums.get(key);
            if (sum == null) {
                sum = new JsonObject();
                for (String k : new String[] { "ServiceId", "ServiceName", "BellId", "BellMode", "Mode" }) {
                    sum.add(k, row.get(k));
                }
                sum.addProperty("Qty", 0);
                sum.addProperty("Amount", 0);
                sums.put(key, sum);
                list.add(sum);
            }
            sum.addProperty("Qty", sum.get("Qty").getAsDouble() + row.get("Qty").getAsDouble());
            sum.addProperty("Amount", sum.get("Amount").getAsDouble() + row.get("Amount").getAsDouble());
        }
        JsonObject bean = new JsonObject();
        bean.add("List", list);
        bean.addProperty("SumQty", qty);
        bean.addProperty("SumAmount", amount);
        return bean.toString();
    }

    /** True when the entry was made within the request's StartDate..EndDate. */
    private static boolean within(Map<String, String> p, JsonObject entry) {
        String at = stamp(entry.get("CreateTime").getAsString());
        return at.compareTo(stamp(p.get("StartDate"))) >= 0 && at.compareTo(stamp(p.get("EndDate"))) <= 0;
    }

    /** A massage job with the names of its service and bell way. */
    private static JsonObject shown(JsonObject job, JsonArray items) {
        JsonObject row = job.deepCopy();
        JsonObject item = find(items, job.get("ServiceId").getAsString());
        row.addProperty("ServiceName", item == null ? "" : item.get("ServiceName").getAsString());
        row.addProperty("BellMode", BELLS[job.get("BellId").getAsInt() - 1]);
        return row;
    }

    /** The entry of that Id for an Alter, or a new entry (next Id, created now) for an Add; null when the Id is unknown. */
    private static JsonObject entry(JsonObject store, JsonArray list, String id, String userId, String now) {
        if (!empty(id)) {
            return find(list, id);
        }
        int next = store.has("NextId") ? store.get("NextId").getAsInt() : 1;
        store.addProperty("NextId", next + 1);
        JsonObject entry = new JsonObject();
        entry.addProperty("Id", next);
        entry.addProperty("CreateTime", now);
        entry.addProperty("Creater", userId);
        list.add(entry);
        return entry;
    }

    /** The entry (see entry) with the name param key set; null when the name is empty or the Id unknown. */
    private static JsonObject named(JsonObject store, JsonArray list, Map<String, String> p, String key, String userId, String now) {
        JsonObject entry = empty(p.get(key)) ? null : entry(store, list, p.get("Id"), userId, now);
        if (entry != null) {
            entry.addProperty(key, p.get(key));
        }
        return entry;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id != null && e.getAsJsonObject().get("Id").getAsString().equals(id.replaceAll("\\.0$", ""))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A date in either form the app sends ("yyyy-MM-dd HH:mm:ss", "yyyyMMdd HH:mm:ss") as yyyyMMddHHmmss. */
    private static String stamp(String date) {
        return date == null ? "" : date.replaceAll("\\D", "");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
