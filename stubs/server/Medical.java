// Part of the stand-in server (see StubServer): the case histories of the SOAP service and the
// proposals others leave on them, in data/medical/histories.json and proposals.json. A history
// belongs to the account that made it; the public list is every history marked IsPublic.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class Medical {
    private static final String HISTORIES = "medical/histories.json";
    private static final String PROPOSALS = "medical/proposals.json";

    private Medical() {
    }

    public static synchronized SoapAnswer answer(String method, Map<String, String> p) throws Exception {
        JsonArray histories = load(HISTORIES);
        JsonArray proposals = load(PROPOSALS);
        JsonObject users = Accounts.all();
        boolean proposal = method.contains("Proposal");
        JsonObject sent = p.containsKey("JsonStr") ? JsonParser.parseString(p.get("JsonStr")).getAsJsonObject() : null;
        String userId = sent != null ? text(sent, "UserId") : p.get("UserId");
        String passwd = sent != null ? text(sent, "Passwd") : p.get("Passwd");
        if (method.equals("GetCaseHistoryList") && userId.isEmpty() && passwd.isEmpty()) {
            return list(histories, "IsPublic", null);
        }
        JsonObject user = Accounts.user(users, userId, passwd);
        if (user == null) {
            return SoapAnswer.fail("请先登录");
        }
        switch (method) {
            case "GetCaseHistoryList":
                return list(histories, "UserId", userId);
            case "GetCaseHistoryProposalList":
                return list(proposals, "chId", p.get("chId"));
            case "NewCaseHistory":
            case "AlterCaseHistory":
            case "NewCaseHistoryProposal":
            case "AlterCaseHistoryProposal": {
                JsonArray list = proposal ? proposals : histories;
                String field = proposal ? "Proposal" : "PatientName";
                if (text(sent, field).trim().isEmpty()) {
                    return SoapAnswer.fail(proposal ? "建议内容不能为空" : "患者姓名不能为空");
                }
                if (proposal && find(histories, text(sent, "chId")) == null) {
                    return SoapAnswer.fail("病历不存在");
                }
                JsonObject old = find(list, text(sent, "Id"));
                if (method.startsWith("Alter") && (old == null || !text(old, "UserId").equals(userId))) {
                    return SoapAnswer.fail("只能修改自己的记录");
                }
                JsonObject entry = sent.deepCopy();
                entry.remove("Passwd");
                entry.remove("License");
                if (old == null) {
                    entry.addProperty("Id", nextId(list));
                    list.add(entry);
                } else {
                    list.set(indexOf(list, old), entry);
                }
                long now = System.currentTimeMillis();
                if (proposal) {
                    entry.addProperty("ProposalDate", Accounts.jsonDate(now));
                    if (text(entry, "ProposalName").isEmpty()) {
                        entry.addProperty("ProposalName", text(user, "NickName").isEmpty() ? userId : text(user, "NickName"));
                    }
                } else {
                    entry.addProperty("CreateTime", Accounts.jsonDate(now));
                    entry.addProperty("AilDate", jsonDate(text(sent, "AilDate")));
                    entry.addProperty("SeeDoctorDate", jsonDate(text(sent, "SeeDoctorDate")));
                }
                save(list, proposal ? PROPOSALS : HISTORIES);
                return SoapAnswer.ok();
            }
            case "DeleteCaseHistory":
            case "DeleteCaseHistoryProposal": {
                JsonArray list = proposal ? proposals : histories;
                JsonObject gone = find(list, proposal ? p.get("Id") : p.get("chId"));
                if (gone == null || !text(gone, "UserId").equals(userId)) {
                    return SoapAnswer.fail("只能删除自己的记录");
                }
                list.remove(gone);
                save(list, proposal ? PROPOSALS : HISTORIES);
                if (!proposal) {
                    for (JsonObject left; (left = findBy(proposals, "chId", p.get("chId"))) != null; ) {
                        proposals.remove(left);
                    }
                    save(proposals, PROPOSALS);
                }
                return SoapAnswer.ok();
            }
            default:
                return SoapAnswer.fail("no such method: " + method);
        }
    }

    /** The entries whose field has that value (any true value when value is null) as Results. */
    private static SoapAnswer list(JsonArray all, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : all) {
            String has = text(e.getAsJsonObject(), field);
            if (value == null ? has.equals("true") : has.equals(value)) {
                rows.add(e);
            }
        }
        return SoapAnswer.ok().put("Results", rows.toString());
    }

    /** "2024-3-5" (the form's captions) as the service's /Date(ms+0800)/ form. */
    private static String jsonDate(String date) {
        try {
            return Accounts.jsonDate(new SimpleDateFormat("yyyy-M-d").parse(date).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().replaceAll("^(-?\\d+)\\.0$", "$1");
    }

    private static JsonObject find(JsonArray list, String id) {
        return findBy(list, "Id", id);
    }

    private static JsonObject findBy(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int indexOf(JsonArray list, JsonObject entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    private static int nextId(JsonArray list) {
        int id = 0;
        for (JsonElement e : list) {
            id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt());
        }
        return id + 1;
    }

    private static JsonArray load(String path) throws Exception {
        return Data.file(path).exists() ? JsonParser.parseString(Data.read(path)).getAsJsonArray() : new JsonArray();
    }

    private static void save(JsonArray list, String path) throws Exception {
        Data.write(path, list.toString());
    }
}
