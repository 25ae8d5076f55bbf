package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's background screens and services call.
 * <p>
 * Kinds kept here: "phases" (the dealer's sale stages, made by the office: company, step, stage, label); a call
 * recording's upload token is an "uploadTokens" record of HistoryEndpoints with its duration and callType added.
 * The log files LogUploadIntentService sends are kept by BackendServer's /mobile/uploadFile ("files"). The other
 * dictionaries DictAppService syncs ("configs", "marketingCampaigns") are answered by CustomerFormEndpoints.
 */
class BackgroundEndpoints {
    static void register(BackendServer b) {
        b.on("GET", "/mobile/company/config/phase", false, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : RewardEndpoints.of(b, "phases", "company", RewardEndpoints.company(call.user))) list.add(p);
            return list;
        });
        // The token for putting a call recording named :fileName into the file store (see HistoryEndpoints).
        b.on("GET", "/mobile/qiniu/upload/:fileName", false, call -> {
            JsonObject token = HistoryEndpoints.uploadToken(b, call, call.vars.get("fileName"));
            token.addProperty("duration", call.query.get("duration"));
            token.addProperty("callType", call.query.get("callType"));
            return token;
        });
    }
}
