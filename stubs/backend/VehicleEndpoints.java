package backend;

import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the endpoints that the app's vehicle screens and services call.
 *
 * The catalogue is what an office keeps, records made by tests: "brands" (name, sort, icon),
 * "serials" (serial: its name, brand: the brand's name, letter, sort, icon, color, ...) and
 * "models" (model, modelSort, color, serial: the serial's name). Cars in stock are "stocks"
 * records (vinNumber, color, brand, serial, model). A VIN is taken once a "histories" record
 * (a deal or delivery) carries it.
 */
class VehicleEndpoints {

    static void register(BackendServer b) {
        // 品牌车系车型: the brands when there are several, else the one brand's serials; with
        // isToModel also the serials with their models
        b.on("GET", "/back/data/mobile/getBrandOrSerials", false, call -> {
            JsonObject reply = new JsonObject();
            boolean severalBrands = b.records("brands").size() > 1;
            if (severalBrands) reply.add("brandData", list(b.records("brands")));
            if ("true".equals(call.query.get("isToModel"))) {
                reply.add("modelData", withModels(b, b.records("serials")));
            } else if (!severalBrands) {
                reply.add("serialData", list(b.records("serials")));
            }
            return reply;
        });
        b.on("GET", "/back/data/mobile/getSerialsByBrand", false, call ->
                page(list(of(b.records("serials"), "brand", call.query.get("brand")))));
        b.on("GET", "/back/data/mobile/getModelByBrand", false, call -> {
            JsonObject reply = new JsonObject();
            reply.add("modelData", withModels(b, of(b.records("serials"), "brand", call.query.get("brand"))));
            return reply;
        });
        b.on("GET", "/back/data/mobile/getModelBySerial", false, call ->
                page(list(of(b.records("models"), "serial", call.query.get("serial")))));
        // 库存: the cars in stock by serial, then by model; of the serials, limit from the start-th (0 the first)
        b.on("GET", "/back/stock/findList", false, call -> {
            Map<String, Map<String, JsonArray>> serials = new LinkedHashMap<>();
            for (JsonObject stock : b.records("stocks")) {
                serials.computeIfAbsent(text(stock, "serial"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(text(stock, "model"), k -> new JsonArray()).add(stock);
            }
            int start = Integer.parseInt(call.query.get("start")), limit = Integer.parseInt(call.query.get("limit"));
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> serial : new ArrayList<>(serials.entrySet())
                    .subList(Math.min(start, serials.size()), Math.min(start + limit, serials.size()))) {
                JsonArray models = new JsonArray();
                for (Map.Entry<String, JsonArray> model : serial.getValue().entrySet()) {
                    models.add(group(model.getKey(), model.getValue()));
                }
                data.add(group(serial.getKey(), models));
            }
            JsonObject page = page(data);
            page.addProperty("total", serials.size());
            return page;
        });
        // 车架号校验: free unless a contact already carries it
        b.on("POST", "/back/data/mobile/validateVinNumber", false, call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("res", !taken(b, call.field("vinNumber")));
            return reply;
        });
        b.on("GET", "/back/data/mobile/validateVinNumber", false, call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("message", taken(b, call.query.get("vinNumber")) ? "车架号已存在" : "ok");
            return reply;
        });
    }

    private static boolean taken(BackendServer b, String vin) {
        if (vin == null || vin.isEmpty()) throw new BackendServer.Failure(400, "请填写车架号");
        for (JsonObject history : b.records("histories")) {
            if (vin.equalsIgnoreCase(text(history, "vinNumber"))) return true;
        }
        return false;
    }

    /**
     * The serials, each with its models as "data" and "hasModel".
     */
    private static JsonArray withModels(BackendServer b, List<JsonObject> serials) {
        JsonArray list = new JsonArray();
        for (JsonObject serial : serials) {
            JsonObject copy = serial.deepCopy();
            JsonArray models = list(of(b.records("models"), "serial", text(serial, "serial")));
            copy.add("data", models);
            copy.addProperty("hasModel", models.size() > 0);
            list.add(copy);
        }
        return list;
    }

    /**
     * The records whose field is value; all of them for a null value.
     */
    private static List<JsonObject> of(List<JsonObject> records, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records) {
            if (value == null || value.equals(text(record, field))) found.add(record);
        }
        return found;
    }

    private static JsonObject group(String name, JsonArray list) {
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.add("list", list);
        return group;
    }

    private static JsonArray list(List<JsonObject> records) {
        JsonArray list = new JsonArray();
        records.forEach(list::add);
        return list;
    }

    private static JsonObject page(JsonArray data) {
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", data.size());
        return page;
    }

}
