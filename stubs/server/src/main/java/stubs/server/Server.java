package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's back-end server (the "mobile_pos" HTTP API that the app reaches at
 * {@code http(s)://<pref server_ip>/<path>}), which is not available. It serves the endpoints on
 * 127.0.0.1, over HTTP and over HTTPS on a second port, from a small in-memory store that starts from a seed file (stubs/server/seed.json:
 * every top-level array is a collection, every object a setting) and keeps what the app uploads.
 *
 * <p>Replies use the app's envelope {@code {errorCode, errorMessage, data}} with HTTP 200. Login
 * checks user and password and issues a token; every other call except the open ones (login,
 * deviceInfo, checkVersion) must carry {@code Authorization: Bearer_<token>}, else it gets errorCode
 * 400001. Paths may come behind a context path ({@code server_ip} = {@code 127.0.0.1:PORT/mpos}).
 * The seed's files (brand logos, app builds) are served as bytes at {@code /files/<path>}.
 *
 * <p>Start: {@code Server s = Server.start(0, Path.of("stubs/server/seed.json")); s.port(); s.stop();}
 * or {@code java -cp <gson>:<classes> stubs.server.Server [port] [seed]}, which prints the base
 * addresses. More endpoints: {@code s.route(path, handler)} with the helpers {@link #sync},
 * {@link #page}, {@link #rows}, {@link #list} and {@link #save}.
 */
public final class Server {

    /** Handles one request; returns the reply's {@code data} or throws {@link Fail}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: its form/query parameters and the logged-in user (null on open paths). */
    public static final class Req {
        public final Map<String, String> p;
        public final JsonObject user;

        Req(Map<String, String> p, JsonObject user) {
            this.p = p;
            this.user = user;
        }

        public String p(String key, String def) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(p(key, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An error reply: {@code errorCode} and a non-empty {@code errorMessage}. */
    public static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int TOKEN_EXPIRED = 400001;
    /** Paths whose reply holds the handler's members beside errorCode and errorMessage, with no data. */
    static final Set<String> BARE = Set.of("mobile_pos/sales/orderOffLine/payway",
            "mobile_pos/sales/orderOffLine/findProMainByShopNo");
    static final char[] TLS_PASSWORD = "stubpass".toCharArray();
    static final Set<String> OPEN = Set.of("mobile_pos/login2", "mobile_pos/login", "mobile_pos/deviceInfo",
            "mobile_pos/checkVersion");

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final Map<String, List<JsonObject>> store = new HashMap<>();
    final JsonObject settings = new JsonObject();
    final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<String, Handler> routes = new ConcurrentHashMap<>();
    long seq;
    HttpServer http;
    HttpsServer https;
    ExecutorService pool;

    /**
     * Serves HTTP on {@code port} (0: a free one) and HTTPS on a free port ({@link #httpsPort()}),
     * both from the same routes and store. The HTTPS key is {@code tls.p12} beside the seed file
     * (a certificate for 127.0.0.1, see README); callers trust it through javax.net.ssl.trustStore.
     */
    public static Server start(int port, Path seedFile) throws IOException {
        Server s = new Server();
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement o : e.getValue().getAsJsonArray()) s.add(e.getKey(), o.getAsJsonObject());
            } else if (e.getValue().isJsonObject()) {
                s.settings.add(e.getKey(), e.getValue());
            }
        }
        s.routes();
        s.pool = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls(seedFile.resolveSibling("tls.p12"))));
        for (HttpServer h : new HttpServer[] {s.http, s.https}) {
            h.createContext("/", s::exchange);
            h.setExecutor(s.pool);
            h.start();
        }
        return s;
    }

    static SSLContext tls(Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, TLS_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, TLS_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // JSSE sets up its key-exchange groups now, before Robolectric puts Conscrypt first (JSSE cannot set them up on
            // Conscrypt's EC parameters); a context made once Conscrypt is first is Conscrypt's own and needs none.
            tls.createSSLEngine();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("http://127.0.0.1:" + s.port() + "/mpos");
        System.out.println("https://127.0.0.1:" + s.httpsPort() + "/mpos");
    }

    void routes() {
        route("mobile_pos/login2", this::login);
        route("mobile_pos/login", this::login);
        route("mobile_pos/deviceInfo", this::deviceInfo);
        route("mobile_pos/checkVersion", this::checkVersion);
        route("mobile_pos/shop_public_params", this::shopParams);
        route("mobile_pos/sales/compass/sale_data", this::saleData);
        route("mobile_pos/itemskuQty", this::itemSkuQty);
        route("mobile_pos/inventory/list/getBrandTree", this::brandTree);
        route("mobile_pos/inventory/list/queryCategoryTree", this::categoryTree);
        // master data, paged by the app's lastTimeSeq cursors
        route("mobile_pos/item_sync/list", sync("goods", "lastTimeSeq", "brandNo"));
        route("mobile_pos/item_barcode_sku_sync/list", sync("barcodes", "lastTimeSeqItemBarcodeSku"));
        route("mobile_pos/item_sku_sync/list", sync("skus", "lastTimeSeqItemSku"));
        route("mobile_pos/item_sync/color/list", sync("colors", "lastTimeSeq"));
        route("mobile_pos/item_sync/order/list", sync("orderUnits", "lastTimeSeq"));
        // every shop and shop brand: the app picks other shops as transfer receivers from them
        route("mobile_pos/item_sync/shop/list", sync("shops", "lastTimeSeq"));
        route("mobile_pos/item_sync/shop/brand/list", sync("shopBrands", "lastTimeSeq"));
        route("mobile_pos/item_sync/store/list", sync("stores", "lastTimeSeq"));
        route("mobile_pos/item_sync/store_for_brand_Unit/list", sync("stores", "lastTimeSeq"));
        route("mobile_pos/item_sync/store_for_brand_Unit_rel/list", sync("storeBrands", "lastTimeSeq"));
        route("mobile_pos/item_sync/shop_point_location/list", sync("shopLocations", "lastTimeSeq", "companyNo"));
        route("mobile_pos/inventory/list/syncBuyOutItemSetList", sync("buyoutItems", "lastTimeSeqBuyoutItem", "shopNo"));
        route("pos/authority_driver/list", list("drivers", "regionNo"));
        // TMS label places: the location of each shop or store in storeList, in its order
        route("mobile_pos/bill_info/list", r -> {
            JsonArray out = new JsonArray();
            for (String no : r.p("storeList", "").split(",")) if (find("shopLocations", "shopNo", no) != null) out.add(find("shopLocations", "shopNo", no));
            return out;
        });
        route("mobile_pos/logistics/list", list("shippers"));
        route("mobile_pos/logistics/online_list", list("expressCarriers", "shopNo"));
        // offline sales master data (pay ways and promotions answer {list} with no envelope, see BARE)
        route("mobile_pos/inventory/inventory_list", page("inventoryPrices"));
        route("mobile_pos/sales/orderOffLine/payway", page("payWays"));
        route("mobile_pos/sales/orderOffLine/findProMainByShopNo", page("promotions"));
        route("mobile_pos/sales/orderOffLine/wildcard", page("wildcards"));
        route("mobile_pos/sales/orderOffLine/reduce", page("reduceReasons"));
        // supply bills: the shop's stock of a goods code per brand; bills as the handheld files (1) and supplies (2) them
        route("mobile_pos/inventory/goods_search_list", r -> r.p("itemCode", r.p("goodStorageKey", "")).isEmpty() ? goodsStock(r) : goodsPlaces(r));
        route("mobile_pos/sell_repair_goods/list", rows("supplyBills", "shopNo", "status"));
        route("mobile_pos/sell_repair_goods/detail/list", list("supplyDtls", "billNo"));
        // out-of-factory bills: saved and submitted for audit (4), rejected (0, back office), approved (3), sent (42)
        route("mobile_pos/bill_shop/return/saveAndSubmit", this::saveOutFactory);
        route("mobile_pos/bill_shop/return/submit", outFactory(4));
        route("mobile_pos/bill_shop/return/send", outFactory(42));
        route("mobile_pos/bill_shop/return/delete", outFactory(-1));
        route("mobile_pos/bill_shop/return/list", rows("outFactoryBills", "storeNoFrom", "status", "applyType", "expressCode", "billNoBox:billNo"));
        route("mobile_pos/bill_shop/return/detail", list("outFactoryDtls", "billNo"));
        route("mobile_pos/bill_shop/return/printReceipt", this::outFactoryLabels);
        route("mobile_pos/bill_shop/return/reason", list("returnReasons"));
        route("mobile_pos/bill_shop/return/findItemInPos", this::itemBizTypes);
        route("mobile_pos/bill_shop/return/checkShopRecallProcess", r -> {
            JsonObject shop = find("shops", "shopNo", r.p("shopNo", "-"));
            return shop != null && "1".equals(str(shop, "recallProcess"));
        });
        // out-of-warehouse notices over the shop's return/transfer bills (takeGoodsRefBills)
        route("mobile_pos/bill_take_goods_nt/find_bill_info", r -> {
            List<JsonObject> bills = match(r, "takeGoodsRefBills", "billNo:refBillNo", "shopNo");
            if (bills.isEmpty()) throw new Fail(-1, "单据不存在");
            return bills.get(0);
        });
        route("mobile_pos/bill_take_goods_nt/list", this::takeGoodsList);
        route("mobile_pos/bill_take_goods_nt/take_goods_confirm", this::takeGoodsConfirm);
        // sale-type change bills, kept with their lines as detailList
        route("mobile_pos/storageTransform/comfirmTransform", this::confirmTransform);
        route("mobile_pos/storageTransform/getTransformList", rows("transforms", "shopNo"));
        // bills the "sync all" chain downloads (collections stay empty until someone adds bills)
        route("mobile_pos/find_check_stk_list", page("checks", "status", "checkMode", "shopNo", "storeNo", "billNoLike:billNo"));
        route("mobile_pos/find_check_stk_dtl", list("checkDtls", "billNo"));
        route("mobile_pos/query_bill_deliver", rows("deliveries", "shopNo", "status"));
        route("mobile_pos/find_bill_delivery_dtl", list("deliveryDtls", "billNo"));
        route("mobile_pos/bill_transfer/list", dated("transfers", "sendOutDate", "sendOutBeginDate", "sendOutEndDate",
                "status", "shopNoFrom", "handoverStatus"));
        route("mobile_pos/bill_transfer/detail/billNo/list", list("transferDtls", "billNo"));
        route("mobile_pos/return/findListByPage", rows("returns", "shopNoFrom", "billStatusList:status"));
        route("mobile_pos/return/findDeliveryReturnDtl", list("returnDtls", "billNo"));
        route("mobile_pos/return/findStatusListByBillNo", list("returns", "billNos:billNo"));
        route("mobile_pos/return/findDefectiveDtl", list("defectives", "shopNoFrom"));
        route("mobile_pos/notice/list", dated("notices", "createTime", "createTimeStart", "createTimeEnd",
                "shopNoFrom", "statusStr:status"));
        route("mobile_pos/notice/preDistributionQuery", list("noticeYds", "billNoSearch:billNo", "shopNoFrom"));
        route("mobile_pos/notice/detail/list", list("noticeDtls", "billNo"));
        route("mobile_pos/sales/bill/receipt/find",
                r -> rows(r.p("entity", "none"), "statusList:status", "status", "storeNo", "billNo", "refBillStatus").handle(r));
        route("mobile_pos/sales/bill/receipt/listForReceiptWork.json", rows("billReceiptDtl", "billNo"));
        route("mobile_pos/sales/bill/receipt/listReceiptByAsn.json", this::receiptsByAsn);
        // uploads of the chain: kept in the store
        route("mobile_pos/sales/orderOffLine/syncOrder", save("saleOrders", true));
        route("mobile_pos/bill_hand_over/save", this::handoverSave);
        route("mobile_pos/edit_check_stk", this::editCheck);
        route("mobile_pos/bill_delivery/edition_and_confirm", this::confirmDelivery);
        route("mobile_pos/bill_delivery/afterwards_confirm", save("deliveryUploads", "true"));
        route("mobile_pos/bill_transfer/modify_confirm/new", this::transferConfirm);
        route("mobile_pos/bill_transfer/modify_confirm_plus/new",
                boxConfirm(this::transferConfirm, "strLstDtlCudPrmDto", "billTransferDtlCudParamsDtos"));
        route("mobile_pos/return/save_confirm", this::confirmReturn);
        route("mobile_pos/notice/confirm", this::noticeConfirm);
        route("mobile_pos/notice/confirm_plus", boxConfirm(this::noticeConfirm, "strLstDtlParamsDtos", "billTransferNtDtlParamsDtos"));
        route("mobile_pos/sales/bill/receipt/uploadReceipt.json", this::uploadReceipt);
        route("mobile_pos/sell_repair_goods/modify_confirm", this::confirmSupply);
        route("mobile_pos/rfid_record/batchAdd", save("rfidRecords", true));
        route("mobile_pos/rfid/batchInsert", this::saveRfidTags);
        // the goods barcode of each tag (rfidsData: JSON array of EPCs) that an upload brought in
        route("mobile_pos/rfid/getRfid", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement epc : JsonParser.parseString(r.p("rfidsData", "[]")).getAsJsonArray()) {
                JsonObject tag = find("rfidTags", "rfid", epc.getAsString()), o = new JsonObject();
                if (tag == null) continue;
                o.add("rfid", tag.get("rfid"));
                o.add("barcode", tag.get("barcode"));
                out.add(o);
            }
            return out;
        });
        // where a shop keeps each size of its goods: the storage (comma-separated places) of its "stock" record
        route("mobile_pos/good_storage/saveOrUpdate", this::saveStorages);
        route("mobile_pos/good_storage/list", r -> {
            JsonObject result = new JsonObject();
            JsonArray sizes = new JsonArray();
            for (JsonObject g : match(r, "goods", "itemCode:code", "brandNo")) sizes.add(place(r.p("shopNo", ""), g, r.p("sizeNo", "")));
            result.add("result", sizes);
            return result;
        });
        route("mobile_pos/good_storage/batch_update_good_storage_info", r -> {
            for (JsonObject s : match(r, "stock", "shopNo")) {
                List<String> places = new ArrayList<>(Arrays.asList(str(s, "storage").split(",")));
                if (places.remove(r.p("storage", "-"))) {
                    if (!places.contains(r.p("targetStorage", ""))) places.add(r.p("targetStorage", ""));
                    s.addProperty("storage", String.join(",", places));
                }
            }
            return true;
        });
        // stock-take bills made on the handheld, and the range of goods they count
        route("mobile_pos/inventory/list/getStoreListDate", r -> str(find("shops", "shopNo", r.p("shopNo", "")), "closeDate"));
        route("mobile_pos/inventory/list/addBillCheckstk", this::addCheck);
        route("mobile_pos/check_inventory_range", this::checkRange);
        route("mobile_pos/item_sync/item_by_barocde/list", this::itemsByBarcode);
        route("mobile_pos/shop_count", r -> coll("shops").size());
        // the shop's RFID white list: tag (rfidEpc) to goods size, kept by who added it
        route("mobile_pos/rfid_white/search/list", r -> {
            JsonObject d = new JsonObject();
            List<JsonObject> tags = new ArrayList<>();
            for (JsonObject o : match(r, "rfidWhite", "shopNo")) if (str(o, "itemCode").contains(r.p("itemCodeLike", ""))) tags.add(o);
            d.add("list", gson.toJsonTree(slice(r, tags, 500)));
            return d;
        });
        route("mobile_pos/rfid_white/batchAdd", this::addWhiteTags);
        route("mobile_pos/rfid_white/batchDel", r -> {
            List<String> epcs = Arrays.asList(r.p("epcs", "").split(","));
            coll("rfidWhite").removeIf(o -> str(o, "shopNo").equals(r.p("shopNo", "")) && epcs.contains(str(o, "rfidEpc")));
            return null;
        });
        route("mobile_pos/rfid_white/clear", r -> {
            coll("rfidWhite").removeIf(o -> str(o, "shopNo").equals(r.p("shopNo", "")));
            return null;
        });
        // stock kept back from dispatch (online warehouse), one record per shop, item and size
        route("mobile_pos/no_dispatch_stock/list", rows("noDispatchStock", "shopNo", "itemCode", "brandNo", "sizeNo"));
        route("mobile_pos/no_dispatch_stock/saveOrUpdate", this::saveNoDispatch);
        route("mobile_pos/no_dispatch_stock/delete", r -> {
            coll("noDispatchStock").removeIf(o -> Arrays.asList(r.p("ids", "-").split(",")).contains(str(o, "id")));
            return returnStatus();
        });
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** The handler now serving {@code path}. */
    public Handler route(String path) {
        return routes.get(path);
    }

    /** The collection {@code name} of the store (created empty when absent). */
    public synchronized List<JsonObject> coll(String name) {
        return store.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /**
     * Appends a record and stamps it with the next {@code timeSeq}, the sync cursor: increasing,
     * and never below the current time in ms, so a cursor the app kept from older data still
     * sees the record.
     */
    public synchronized JsonObject add(String name, JsonObject o) {
        seq = Math.max(seq + 1, System.currentTimeMillis());
        o.addProperty("timeSeq", seq);
        coll(name).add(o);
        return o;
    }

    // ---- dispatch ----

    /** The address that the request being answered came to, for the links a reply gives (files, pictures). */
    final ThreadLocal<String> base = new ThreadLocal<>();

    void exchange(HttpExchange ex) throws IOException {
        base.set((ex instanceof HttpsExchange ? "https" : "http") + "://127.0.0.1:" + ex.getLocalAddress().getPort() + "/");
        String raw = ex.getRequestURI().getRawPath();
        JsonObject file = raw.contains("/files/") ? find("files", "path", raw.substring(raw.indexOf("/files/") + 7)) : null;
        if (file != null) { // a file of the seed (brand logos, app builds), as bytes
            byte[] bytes = Base64.getDecoder().decode(str(file, "base64"));
            ex.getResponseHeaders().set("Content-Type", str(file, "contentType"));
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
            return;
        }
        JsonObject reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            while (!routes.containsKey(path) && path.contains("/")) path = path.substring(path.indexOf('/') + 1);
            Handler h = routes.get(path);
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null) {
                status = 404;
                reply = envelope(404, "no such endpoint: " + ex.getRequestURI().getPath(), null);
            } else {
                synchronized (this) {
                    JsonObject user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer_", ""));
                    if (user == null && !OPEN.contains(path)) throw new Fail(TOKEN_EXPIRED, "登录已失效，请重新登录");
                    reply = envelope(0, "", h.handle(new Req(p, user)));
                    if (BARE.contains(path)) {
                        for (Map.Entry<String, JsonElement> e : reply.remove("data").getAsJsonObject().entrySet()) reply.add(e.getKey(), e.getValue());
                    }
                }
            }
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            reply = envelope(500, "server error: " + e, null);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The form fields of a query string or body. */
    static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        form(raw, p);
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    // ---- generic helpers over the store ----

    /**
     * Records of {@code coll} that match the request: each filter is "field" or "param:field"; when
     * the request carries the parameter, the record's field must equal it or one of its
     * comma-separated values.
     */
    List<JsonObject> match(Req r, String coll, String... filters) {
        Predicate<JsonObject> ok = o -> true;
        for (String f : filters) {
            String[] pf = f.split(":");
            String v = r.p(pf[0], null);
            if (v == null) continue;
            List<String> vals = Arrays.asList(v.split(","));
            String field = pf[pf.length - 1];
            ok = ok.and(o -> o.has(field) && !o.get(field).isJsonNull() && vals.contains(o.get(field).getAsString()));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(coll)) if (ok.test(o)) out.add(o);
        return out;
    }

    /** DataSyncDto: records after the cursor {@code cursorParam}, {@code pageSize} at a time. */
    public Handler sync(String coll, String cursorParam, String... filters) {
        return r -> {
            long cursor = r.p(cursorParam, "0").matches("\\d{1,18}") ? Long.parseLong(r.p(cursorParam, "0")) : 0;
            List<JsonObject> rest = new ArrayList<>();
            for (JsonObject o : match(r, coll, filters)) if (o.get("timeSeq").getAsLong() > cursor) rest.add(o);
            rest.sort((a, b) -> Long.compare(a.get("timeSeq").getAsLong(), b.get("timeSeq").getAsLong()));
            List<JsonObject> page = rest.subList(0, Math.min(rest.size(), r.i("pageSize", 100)));
            JsonObject d = new JsonObject();
            d.add("result", gson.toJsonTree(page));
            d.addProperty("totalCount", rest.size());
            d.addProperty("lastSyncId", page.isEmpty() ? "" + cursor : page.get(page.size() - 1).get("timeSeq").getAsString());
            d.addProperty("hasNext", page.size() < rest.size());
            return d;
        };
    }

    List<JsonObject> slice(Req r, List<JsonObject> all, int defSize) {
        int size = r.i("pageSize", defSize), from = Math.max(0, (r.i("pageNo", 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    /** PagingDto {list, total} by pageNo (from 1) and pageSize. */
    public Handler page(String coll, String... filters) {
        return r -> {
            List<JsonObject> all = match(r, coll, filters);
            JsonObject d = new JsonObject();
            d.add("list", gson.toJsonTree(slice(r, all, 20)));
            d.addProperty("total", all.size());
            return d;
        };
    }

    /** {total, result} by pageNo (from 1) and pageSize. */
    public Handler rows(String coll, String... filters) {
        return r -> {
            List<JsonObject> all = match(r, coll, filters);
            JsonObject d = new JsonObject();
            d.addProperty("total", all.size());
            d.add("result", gson.toJsonTree(slice(r, all, 100)));
            return d;
        };
    }

    /** The matching records as the {@code data} array. */
    public Handler list(String coll, String... filters) {
        return r -> match(r, coll, filters);
    }

    /** Stores the request's parameters as a record of {@code coll}; {@code data} = {@code reply}. */
    public Handler save(String coll, Object reply) {
        return r -> {
            JsonObject o = gson.toJsonTree(r.p).getAsJsonObject();
            if (r.user != null) o.addProperty("uploadUser", r.user.get("username").getAsString());
            add(coll, o);
            return reply;
        };
    }

    JsonObject find(String coll, String field, String value) {
        for (JsonObject o : coll(coll)) if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        return null;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    // ---- endpoint handlers ----

    Object login(Req r) throws Fail {
        JsonObject u = find("users", "username", r.p("username", ""));
        if (u == null || !str(u, "password").equals(r.p("password", null))) throw new Fail(-3, "用户名或密码错误");
        JsonObject shop = find("shops", "shopNo", str(u, "shopNo"));
        if (shop == null) throw new Fail(-1, "用户未绑定门店");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        if (!r.p("devCode", "").isEmpty()) {
            JsonObject dev = find("devices", "devCode", r.p("devCode", ""));
            if (dev == null) dev = add("devices", new JsonObject());
            for (String k : new String[]{"devCode", "devName", "devType", "devModel", "devOs"}) dev.addProperty(k, r.p(k, ""));
            dev.addProperty("devStatus", "1");
            dev.addProperty("orgName", str(shop, "shopName"));
        }
        JsonObject au = new JsonObject();
        for (String k : new String[]{"shopNo", "storeNo", "shopName", "storeShortName", "organTypeNo", "regionNo", "shopTel",
                "companyName", "companyNo", "shardingFlag", "isShopEvacuate"}) au.add(k, shop.get(k));
        au.add("shopAddress", shop.get("address"));
        au.add("userId", u.get("userId"));
        au.add("userName", u.get("userName"));
        au.addProperty("currentTime", System.currentTimeMillis());
        JsonObject d = new JsonObject();
        d.addProperty("jwtToken", token);
        // the logo: the first file of the seed made for the shop or for one of its brands
        String logo = "";
        for (JsonObject f : coll("files")) {
            boolean mine = str(f, "shopNo").equals(str(shop, "shopNo"));
            for (JsonObject b : coll("shopBrands")) mine |= str(b, "shopNo").equals(str(shop, "shopNo")) && str(b, "brandNo").equals(str(f, "brandNo"));
            if (mine && logo.isEmpty()) logo = base.get() + "files/" + str(f, "path");
        }
        d.addProperty("shopLogoPath", logo);
        d.add("authorityUser", au);
        d.add("shopAssistantList", gson.toJsonTree(match(new Req(Map.of("shopNo", str(u, "shopNo")), u), "shopAssistants", "shopNo")));
        d.add("authorityUserModuleDtoList", gson.toJsonTree(coll("modules")));
        return d;
    }

    /**
     * Keeps the upload and marks the delivery received (9): each uploaded line's checkQty goes onto
     * the stored line of its id (a line off the bill is added), their sum is the bill's
     * checkTotalQty; a bill the server no longer has answers 210010.
     */
    Object confirmDelivery(Req r) throws Exception {
        JsonObject bill = find("deliveries", "billNo", r.p("billNo", ""));
        if (bill == null) throw new Fail(210010, "单据已被删除");
        bill.addProperty("status", 9);
        for (JsonElement e : JsonParser.parseString(r.p("strListBillDeliveryDtlParamsDto", "[]")).getAsJsonArray()) {
            JsonObject line = find("deliveryDtls", "id", str(e.getAsJsonObject(), "id"));
            if (line == null) line = add("deliveryDtls", e.getAsJsonObject());
            line.addProperty("checkQty", (int) num(e.getAsJsonObject(), "checkQty"));
        }
        int checked = 0;
        for (JsonObject l : coll("deliveryDtls")) if (str(l, "billNo").equals(str(bill, "billNo"))) checked += (int) num(l, "checkQty");
        bill.addProperty("checkTotalQty", checked);
        return save("deliveryUploads", "true").handle(r);
    }

    static String now() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(java.time.LocalDateTime.now());
    }

    /** Stock of the shop's goods whose code is searchKey, per brand: [{brandNo, items: stock records}]. */
    Object goodsStock(Req r) {
        JsonObject byBrand = new JsonObject();
        for (JsonObject s : match(r, "stock", "shopNo", "searchKey:itemCode")) {
            if (!byBrand.has(str(s, "brandNo"))) byBrand.add(str(s, "brandNo"), new JsonArray());
            byBrand.getAsJsonArray(str(s, "brandNo")).add(s);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : byBrand.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("brandNo", e.getKey());
            o.add("items", e.getValue());
            out.add(o);
        }
        return out;
    }

    /** Keeps a supply bill as confirmed (status 1 filed, 2 supplied) with its lines and the upload; data = true. */
    Object confirmSupply(Req r) throws Exception {
        String billNo = r.p("billNo", "-");
        JsonObject bill = find("supplyBills", "billNo", billNo);
        if (bill == null) {
            bill = add("supplyBills", new JsonObject());
            bill.addProperty("id", "SB" + bill.get("timeSeq").getAsString());
            bill.addProperty("createTime", now());
        }
        for (String k : new String[]{"billNo", "shopNo", "remark", "assistantName", "assistantNo", "assistantId", "auditorName",
                "auditorNo", "auditorId"}) bill.addProperty(k, r.p(k, ""));
        bill.addProperty("status", r.i("status", 1));
        coll("supplyDtls").removeIf(d -> str(d, "billNo").equals(billNo));
        int qtys = 0;
        for (JsonElement d : JsonParser.parseString(r.p("sellRepairGoodsDtlListStr", "[]")).getAsJsonArray()) {
            qtys += d.getAsJsonObject().get("qty").getAsInt();
            add("supplyDtls", d.getAsJsonObject());
        }
        bill.addProperty("qtys", qtys);
        return save("supplyUploads", true).handle(r);
    }

    /** A new out-of-factory bill with its lines (insertedList), submitted for audit (4); data = its bill number. */
    Object saveOutFactory(Req r) {
        JsonObject bill = gson.toJsonTree(r.p).getAsJsonObject();
        bill.remove("insertedList");
        add("outFactoryBills", bill);
        String billNo = "TC" + r.p("storeNoFrom", "") + bill.get("timeSeq").getAsString();
        bill.addProperty("billNo", billNo);
        bill.addProperty("status", 4);
        bill.addProperty("applyDate", LocalDate.now().toString());
        bill.addProperty("submitTime", now());
        int qty = 0;
        for (JsonElement e : JsonParser.parseString(r.p("insertedList", "[]")).getAsJsonArray()) {
            e.getAsJsonObject().addProperty("billNo", billNo);
            qty += e.getAsJsonObject().get("qty").getAsInt();
            add("outFactoryDtls", e.getAsJsonObject());
        }
        bill.addProperty("qtyTotal", qty);
        return billNo;
    }

    /**
     * One out-of-factory label per line of the bill: the line with its QR text (bill, goods code and
     * size), the supplier (the bill's order unit), the ship-from shop's name and address.
     */
    Object outFactoryLabels(Req r) throws Fail {
        JsonObject bill = find("outFactoryBills", "billNo", r.p("billNo", "-"));
        if (bill == null) throw new Fail(-1, "单据不存在");
        JsonObject shop = find("shops", "shopNo", str(bill, "storeNoFrom")), unit = find("orderUnits", "orderUnitNo", str(bill, "orderUnitNo"));
        JsonArray out = new JsonArray();
        for (JsonObject line : match(r, "outFactoryDtls", "billNo")) {
            JsonObject o = line.deepCopy();
            o.addProperty("qrCode", str(bill, "billNo") + "," + str(line, "itemCode") + "," + str(line, "sizeNo"));
            o.addProperty("supplierName", unit == null ? str(bill, "orderUnitName") : str(unit, "name"));
            o.addProperty("storeNameForm", shop == null ? str(bill, "storeNameFrom") : str(shop, "shopName"));
            o.addProperty("shopAddress", shop == null ? "" : str(shop, "address"));
            out.add(o);
        }
        return out;
    }

    /** Moves an out-of-factory bill: submitted again (4), sent with its express number (42) or deleted (-1); data = true. */
    Handler outFactory(int status) {
        return r -> {
            JsonObject bill = find("outFactoryBills", "billNo", r.p("billNo", "-"));
            if (bill == null) throw new Fail(-1, "单据不存在");
            if (status < 0) coll("outFactoryBills").remove(bill);
            bill.addProperty("status", status);
            if (status == 4) bill.addProperty("submitTime", now());
            if (status == 42) bill.addProperty("expressCode", r.p("expressCode", ""));
            return true;
        };
    }

    /** The supplier business type of each goods in itemNos: bizType "0" own factory, "1" outside factory. */
    Object itemBizTypes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : match(r, "goods", "itemNos:itemNo")) {
            JsonObject o = new JsonObject();
            o.add("itemNo", g.get("itemNo"));
            o.addProperty("bizType", str(g, "bizType"));
            out.add(o);
        }
        return out;
    }

    /** Goods-taking notices of the shop, {total, result, pictureServerHost}. */
    Object takeGoodsList(Req r) throws Exception {
        JsonObject d = (JsonObject) rows("takeGoodsNotices", "shopNo", "status", "billNo").handle(r);
        d.addProperty("pictureServerHost", base.get());
        return d;
    }

    /** Files a goods-taking notice as pending (1), its counts as numbers (blank 0); its photos are kept as numbered image names; data = true. */
    Object takeGoodsConfirm(Req r) {
        JsonObject o = gson.toJsonTree(r.p).getAsJsonObject();
        for (String k : new String[] {"billQty", "goodsQty", "boxQty", "packageQty", "bundleQty", "otherQty", "shopOutStatus"}) o.addProperty(k, r.i(k, 0));
        StringBuilder images = new StringBuilder();
        int photos = JsonParser.parseString(r.p("imageUrl", "[]")).getAsJsonArray().size();
        for (int i = 1; i <= photos; i++) images.append(i > 1 ? "," : "").append("nt/").append(r.p("billNo", "")).append('-').append(i).append(".jpg");
        o.addProperty("imageUrl", images.toString());
        o.addProperty("status", 1);
        o.addProperty("createTime", now());
        add("takeGoodsNotices", o);
        return true;
    }

    /** Keeps an uploaded sale-type change bill with its lines (transformDtl) as detailList; data = true. */
    Object confirmTransform(Req r) {
        JsonObject o = gson.toJsonTree(r.p).getAsJsonObject();
        o.remove("transformDtl");
        o.add("detailList", JsonParser.parseString(r.p("transformDtl", "[]")));
        add("transforms", o);
        return true;
    }

    /**
     * Keeps the receipt, adds what each of its lines received (stockInQty) onto its ASN's line of the
     * same item, size and box (receiptQty) and moves its ASN to the receipt's outcome: 50 partly
     * received, 100 finished.
     */
    Object uploadReceipt(Req r) throws Exception {
        JsonObject receipt = JsonParser.parseString(r.p("billStr", "{}")).getAsJsonObject();
        JsonObject asn = find("billAsn", "billNo", str(receipt, "refBillNo"));
        if (asn != null) asn.add("status", receipt.get("partialOrOver"));
        for (JsonElement e : JsonParser.parseString(r.p("dataStr", "[]")).getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            for (JsonObject a : coll("billAsnDtl")) {
                if (str(a, "billNo").equals(str(receipt, "refBillNo")) && str(a, "itemNo").equals(str(l, "itemNo"))
                        && str(a, "sizeNo").equals(str(l, "sizeNo")) && str(a, "boxNo").equals(str(l, "boxNo"))) {
                    a.addProperty("receiptQty", (int) (num(a, "receiptQty") + num(l, "stockInQty")));
                }
            }
        }
        return save("receiptUploads", true).handle(r);
    }

    /**
     * One row per line of the ASN billNo: its ASN quantity (asnQty) and what its receipts received,
     * in the server's counts (as the app's download reads them back): receiptQty and stockInQty
     * both the received count.
     */
    Object receiptsByAsn(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject a : coll("billAsnDtl")) {
            if (!str(a, "billNo").equals(r.p("billNo", "-"))) continue;
            JsonObject line = a.deepCopy();
            line.add("asnQty", a.get("sendOutQty"));
            line.addProperty("receiptQty", (int) num(a, "receiptQty"));
            line.addProperty("stockInQty", (int) num(a, "receiptQty"));
            out.add(line);
        }
        return out;
    }

    /**
     * Keeps the confirmed return and lists it with its lines, their sum as its sendOutTotalQty, for the online return queries;
     * a bill already held takes the uploaded status and lines in place of its own.
     */
    Object confirmReturn(Req r) throws Exception {
        JsonObject bill = JsonParser.parseString(r.p("returnDtoStr", "{}")).getAsJsonObject(), held = find("returns", "billNo", str(bill, "billNo"));
        if (held == null) add("returns", bill);
        else held.add("status", bill.get("status"));
        coll("returnDtls").removeIf(l -> str(l, "billNo").equals(str(bill, "billNo")));
        for (JsonElement d : JsonParser.parseString(r.p("returnDtlDtoStr", "[]")).getAsJsonArray()) add("returnDtls", d.getAsJsonObject());
        int qty = 0;
        for (JsonObject l : coll("returnDtls")) if (str(l, "billNo").equals(str(bill, "billNo"))) qty += (int) num(l, "sendOutQty");
        find("returns", "billNo", str(bill, "billNo")).addProperty("sendOutTotalQty", qty);
        return save("returnUploads", 1).handle(r);
    }

    Object deviceInfo(Req r) {
        JsonObject dev = find("devices", "devCode", r.p("devCode", "-"));
        if (dev != null) return dev;
        JsonObject d = new JsonObject();
        d.addProperty("devCode", r.p("devCode", ""));
        d.addProperty("devStatus", "null");
        return d;
    }

    /**
     * The build that the seed lists for appNo (versions): an upgrade when its version is above
     * currentVer, with its file's address and notes; an app it doesn't list is at the latest. The app's own
     * build (mobile_pos) is named on the HTTPS port, as its update fetches it over HTTPS whichever the setting.
     */
    Object checkVersion(Req r) {
        JsonObject v = find("versions", "appNo", r.p("appNo", "-")), d = new JsonObject();
        boolean newer = v != null && newer(str(v, "version"), r.p("currentVer", ""));
        d.addProperty("isUpgrade", newer ? 1 : 0);
        d.addProperty("latestVersion", newer ? str(v, "version") : r.p("currentVer", ""));
        String at = "mobile_pos".equals(r.p("appNo", "")) ? "https://127.0.0.1:" + httpsPort() + "/" : base.get();
        if (newer) d.addProperty("upadteURL", str(v, "file").isEmpty() ? "" : at + "files/" + str(v, "file"));
        if (newer) d.addProperty("versionDesc", str(v, "notes"));
        d.addProperty("currentTime", System.currentTimeMillis());
        return d;
    }

    /** Whether dotted version a is above b, part by part as numbers (a missing part counts as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    Object shopParams(Req r) {
        boolean region = "1".equals(r.p("flag", ""));
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject(region ? "regionParams" : "shopParams").entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("paramCode", e.getKey());
            v.add(region ? "paramValue" : "defaultValue", e.getValue());
            d.add(e.getKey(), v);
        }
        return d;
    }

    /** Today's figures of the shop from the sales orders uploaded (orderType 0 = sale, else return). */
    Object saleData(Req r) {
        String today = LocalDate.now().toString();
        int saleNumber = 0, saleCount = 0, returnNumber = 0, returnCount = 0;
        double saleAmount = 0, returnAmount = 0;
        for (JsonObject o : match(r, "saleOrders", "shopNo")) {
            String out = str(o, "outDate");
            if (out.matches("\\d{10,}")) out = Instant.ofEpochMilli(Long.parseLong(out)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
            if (!out.startsWith(today)) continue;
            int qty = (int) Math.abs(num(o, "qty"));
            double amount = Math.abs(num(o, "settleAmount"));
            if (str(o, "orderType").matches("0?")) {
                saleNumber++; saleCount += qty; saleAmount += amount;
            } else {
                returnNumber++; returnCount += qty; returnAmount += amount;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("outDate", today);
        d.addProperty("saleNumber", saleNumber);
        d.addProperty("saleCount", saleCount);
        d.addProperty("saleAmount", saleAmount);
        d.addProperty("multiNumber", 0);
        d.addProperty("guestBillAmount", 0);
        d.addProperty("returnNumber", returnNumber);
        d.addProperty("returnCount", returnCount);
        d.addProperty("returnAmount", returnAmount);
        return d;
    }

    static double num(JsonObject o, String field) {
        try {
            return Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Per brand of the shop: how many goods and SKUs the store holds. */
    Object itemSkuQty(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject b : match(r, "shopBrands", "shopNo")) {
            int items = 0, skus = 0;
            for (JsonObject g : coll("goods")) {
                if (!str(g, "brandNo").equals(str(b, "brandNo"))) continue;
                items++;
                for (JsonObject s : coll("skus")) if (str(s, "itemNo").equals(str(g, "itemNo"))) skus++;
            }
            JsonObject o = new JsonObject();
            o.add("brandNo", b.get("brandNo"));
            o.add("brandName", b.get("brandName"));
            o.addProperty("itemQty", items);
            o.addProperty("skuQty", skus);
            out.add(o);
        }
        return out;
    }

    /** MenuBean nodes of the shop's brands. */
    Object brandTree(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject b : match(r, "shopBrands", "shopNo")) out.add(node(str(b, "brandNo"), str(b, "brandName"), "0", 1));
        return out;
    }

    /** MenuBean tree of the categories (parentNo links). */
    Object categoryTree(Req r) {
        return children("", 1);
    }

    JsonArray children(String parentNo, int level) {
        JsonArray out = new JsonArray();
        for (JsonObject c : coll("categories")) {
            if (!str(c, "parentNo").equals(parentNo)) continue;
            JsonObject n = node(str(c, "categoryNo"), str(c, "name"), "1", level);
            JsonArray kids = children(str(c, "categoryNo"), level + 1);
            if (kids.size() > 0) n.add("children", kids);
            out.add(n);
        }
        return out;
    }

    static JsonObject node(String id, String name, String type, int level) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("name", name);
        n.addProperty("type", type);
        n.addProperty("level", level);
        return n;
    }

    /** A new stock-take bill from the handheld's form; data = its bill number. */
    Object addCheck(Req r) {
        String billNo = String.format("PD%s%05d", r.p("shopNo", ""), coll("checks").size() + 1);
        JsonObject o = gson.toJsonTree(r.p).getAsJsonObject();
        o.addProperty("id", "CK" + billNo);
        o.addProperty("billNo", billNo);
        o.addProperty("status", 0);
        o.addProperty("checkType", r.i("checkType", 0));
        o.addProperty("checkMode", r.i("checkMode", 2));
        o.addProperty("checkDate", LocalDate.parse(r.p("checkDate", LocalDate.now().toString()))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        o.addProperty("createTime", System.currentTimeMillis());
        add("checks", o);
        return billNo;
    }

    /**
     * Whether an item may be counted on a bill: its brand must be one of the bill's, and a bill made
     * for chosen goods or categories (itemGroupDto) must hold the item or its category. data = ""
     * when it may, else the reason.
     */
    Object checkRange(Req r) {
        JsonObject bill = find("checks", "billNo", r.p("billNo", "-"));
        if (bill == null) return "no such bill";
        JsonObject goods = find("goods", "itemNo", r.p("itemNo", "-"));
        if (!Arrays.asList(str(bill, "brandNo").split(",")).contains(r.p("brandNo", "-"))) return "brand not on this bill";
        String items = str(bill, "itemGroupDto.itemDtlsStr"), cats = str(bill, "itemGroupDto.strategysStr");
        if (!items.isEmpty() && !items.contains("\"" + r.p("itemNo", "-") + "\"")) return "item not on this bill";
        if (!cats.isEmpty() && (goods == null || !cats.contains(str(goods, "categoryNo")))) return "category not on this bill";
        return "";
    }

    /** A bill's counted rows from the handheld: kept as sent, their quantity added to the bill's realTotalQtys. */
    Object editCheck(Req r) throws Exception {
        save("checkUploads", true).handle(r);
        JsonObject bill = find("checks", "billNo", r.p("billNo", "-"));
        if (bill != null) {
            int sum = (int) num(bill, "realTotalQtys");
            for (JsonElement e : JsonParser.parseString(r.p("strLstBillCheckstkDtlParamsDto", "[]")).getAsJsonArray()) {
                sum += (int) num(e.getAsJsonObject(), "realQty");
            }
            bill.addProperty("realTotalQtys", sum);
        }
        return true;
    }

    /** The goods that own any of the barcodes, each with its SKUs (itemSkuList) and extra barcodes (itemBarcodeSkuDtoList). */
    Object itemsByBarcode(Req r) {
        List<String> codes = Arrays.asList(r.p("barcodeList", "").split(","));
        JsonArray out = new JsonArray();
        for (JsonObject g : coll("goods")) {
            JsonArray skus = new JsonArray(), barcodes = new JsonArray();
            boolean hit = false;
            for (JsonObject s : coll("skus")) {
                if (!str(s, "itemNo").equals(str(g, "itemNo"))) continue;
                skus.add(s);
                hit |= codes.contains(str(s, "barcode"));
                for (JsonObject b : coll("barcodes")) {
                    if (!str(b, "skuId").equals(str(s, "id"))) continue;
                    barcodes.add(b);
                    hit |= codes.contains(str(b, "barcode"));
                }
            }
            if (!hit) continue;
            JsonObject o = g.deepCopy();
            o.add("itemSkuList", skus);
            o.add("itemBarcodeSkuDtoList", barcodes);
            out.add(o);
        }
        return out;
    }

    /** Sets the held-back quantity (unQty) of each item and size sent; data = {returnStatus: true}. */
    Object saveNoDispatch(Req r) {
        for (JsonElement e : JsonParser.parseString(r.p("noDispatchStockItemDtoListStr", "[]")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject(), kept = null;
            for (JsonObject o : match(r, "noDispatchStock", "shopNo")) {
                if (str(o, "itemNo").equals(str(item, "itemNo")) && str(o, "sizeNo").equals(str(item, "sizeNo"))) kept = o;
            }
            if (kept == null) {
                kept = add("noDispatchStock", item);
                kept.addProperty("id", "ND" + kept.get("timeSeq").getAsString());
                kept.addProperty("shopNo", r.p("shopNo", ""));
            }
            kept.add("unQty", item.get("unQty"));
        }
        return returnStatus();
    }

    static JsonObject returnStatus() {
        JsonObject d = new JsonObject();
        d.addProperty("returnStatus", true);
        return d;
    }

    int boxLabels;

    /**
     * Box-mode confirm: keeps the upload in {@code coll} and answers {@code {flag: true, listKey:
     * [{billNo, boxNo, boxSeq}]}}, one entry per box of the lines in {@code linesParam} (billNo: the
     * line's, or for a notice shipment the transfer bill refBillNo); a box the
     * handheld numbered only by its sequence gets a box label (shop number to 6 places, "C", 10 digits).
     */
    Handler boxConfirm(Handler keep, String linesParam, String listKey) {
        return r -> {
            JsonArray lines = JsonParser.parseString(r.p(linesParam, "[]")).getAsJsonArray(), boxes = new JsonArray();
            Map<String, String> labels = new HashMap<>();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                if (!labels.containsKey(str(line, "boxSeq"))) {
                    labels.put(str(line, "boxSeq"), !str(line, "boxNo").matches("\\d*") ? str(line, "boxNo")
                            : String.format("%-6.6s", r.p("shopNoFrom", "")).replace(' ', '0') + "C" + String.format("%010d", ++boxLabels));
                    JsonObject box = new JsonObject();
                    box.addProperty("billNo", str(line, "billNo").isEmpty() ? r.p("refBillNo", "") : str(line, "billNo"));
                    box.add("boxSeq", line.get("boxSeq"));
                    box.addProperty("boxNo", labels.get(str(line, "boxSeq")));
                    boxes.add(box);
                }
                line.addProperty("boxNo", labels.get(str(line, "boxSeq")));
            }
            r.p.put(linesParam, lines.toString());
            keep.handle(r);
            JsonObject d = new JsonObject();
            d.addProperty("flag", true);
            d.add(listKey, boxes);
            return d;
        };
    }

    /**
     * Transfer confirm (one page of lines): keeps the upload in "transferUploads" and books the bill
     * as sent and not handed over (status 1, handoverStatus 0) in "transfers", its lines in
     * "transferDtls", where the transfer list and detail queries and the handover read them.
     */
    Object transferConfirm(Req r) throws Exception {
        save("transferUploads", true).handle(r);
        JsonObject head = JsonParser.parseString(r.p("strLstbTCudPrmsDto", "[{}]")).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject bill = find("transfers", "billNo", r.p("billNo", ""));
        if (bill == null) bill = add("transfers", new JsonObject());
        for (Map.Entry<String, JsonElement> e : head.entrySet()) bill.add(e.getKey(), e.getValue());
        if (str(head, "sendOutDate").matches("\\d{4}-\\d\\d-\\d\\d")) bill.addProperty("sendOutDate",
                LocalDate.parse(str(head, "sendOutDate")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        bill.addProperty("status", 1);
        bill.addProperty("handoverStatus", 0);
        int qty = 0;
        for (JsonElement e : JsonParser.parseString(r.p("strLstDtlCudPrmDto", "[]")).getAsJsonArray()) add("transferDtls", e.getAsJsonObject());
        for (JsonObject l : coll("transferDtls")) if (str(l, "billNo").equals(str(bill, "billNo"))) qty += (int) num(l, "sendOutQty");
        bill.addProperty("sendOutQtys", qty);
        return true;
    }

    /**
     * {total, result} of coll by the filters, by searchKey (part of the bill number) and by a
     * fromParam..toParam range of days (yyyy-MM-dd) of the epoch-ms field dateField.
     */
    public Handler dated(String coll, String dateField, String fromParam, String toParam, String... filters) {
        return r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject o : match(r, coll, filters)) {
                String day = str(o, dateField).matches("\\d+")
                        ? Instant.ofEpochMilli(Long.parseLong(str(o, dateField))).atZone(ZoneId.systemDefault()).toLocalDate().toString() : "";
                if (str(o, "billNo").contains(r.p("searchKey", "")) && day.compareTo(r.p(fromParam, "")) >= 0
                        && day.compareTo(r.p(toParam, "9")) <= 0) all.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("total", all.size());
            d.add("result", gson.toJsonTree(slice(r, all, 100)));
            return d;
        };
    }

    /** Keeps the handover in "handovers" and marks the transfer bills it hands over (handoverStatus 1). */
    Object handoverSave(Req r) throws Exception {
        save("handovers", true).handle(r);
        for (JsonElement e : JsonParser.parseString(r.p("strBillDtlList", "[]")).getAsJsonArray()) {
            JsonObject bill = find("transfers", "billNo", str(e.getAsJsonObject(), "refBillNo"));
            if (bill != null) bill.addProperty("handoverStatus", 1);
        }
        return true;
    }

    /**
     * Shipment of a notice (billNo) under a transfer bill (refBillNo): keeps the upload in
     * "noticeUploads", adds each line's sendQty to the notice line (noticeDtls, by id) and closes
     * the notice (status 1) once every line is sent or has a reason.
     */
    Object noticeConfirm(Req r) throws Exception {
        save("noticeUploads", true).handle(r);
        for (JsonElement e : JsonParser.parseString(r.p("strLstDtlParamsDtos", "[]")).getAsJsonArray()) {
            JsonObject line = find("noticeDtls", "id", str(e.getAsJsonObject(), "id"));
            if (line == null) continue;
            line.addProperty("sendQty", (int) (num(line, "sendQty") + num(e.getAsJsonObject(), "sendQty")));
            if (!str(e.getAsJsonObject(), "reason").isEmpty()) line.add("diffReason", e.getAsJsonObject().get("reason"));
        }
        boolean done = true;
        for (JsonObject l : coll("noticeDtls")) {
            if (str(l, "billNo").equals(r.p("billNo", "")) && num(l, "sendQty") < num(l, "qty") && str(l, "diffReason").isEmpty()) done = false;
        }
        JsonObject notice = find("notices", "billNo", r.p("billNo", ""));
        if (notice != null && done) notice.addProperty("status", 1);
        return true;
    }

    /** The stock record of a shop's goods in one size, or a new one with no stock and no place (kept only when keep). */
    JsonObject stockOf(String shopNo, JsonObject goods, String sizeNo, boolean keep) {
        for (JsonObject s : coll("stock")) {
            if (str(s, "shopNo").equals(shopNo) && str(s, "itemCode").equals(str(goods, "code")) && str(s, "sizeNo").equals(sizeNo)) return s;
        }
        JsonObject s = new JsonObject();
        s.addProperty("shopNo", shopNo);
        s.addProperty("itemCode", str(goods, "code"));
        s.addProperty("brandNo", str(goods, "brandNo"));
        s.addProperty("sizeNo", sizeNo);
        s.addProperty("availableQty", 0);
        s.addProperty("storage", "");
        return keep ? add("stock", s) : s;
    }

    /** One size of a goods item with its stock and storage, as the location screens read it. */
    JsonObject place(String shopNo, JsonObject goods, String sizeNo) {
        JsonObject stock = stockOf(shopNo, goods, sizeNo, false), o = new JsonObject();
        for (String k : new String[] {"itemNo", "brandName", "categoryNo", "sizeKind", "colorNo", "colorName"}) o.add(k, goods.get(k));
        o.add("itemCode", goods.get("code"));
        o.add("itemName", goods.get("name"));
        o.add("brandCode", goods.get("brandNo"));
        o.addProperty("sizeNo", sizeNo);
        o.add("availableQty", stock.get("availableQty"));
        o.add("storage", stock.get("storage"));
        return o;
    }

    /**
     * Storage places of goods: by itemCode, each matching item with all its sizes (data = [LocationBean]);
     * by goodStorageKey, the sizes kept at that place, a page of items (data = {total, result: [LocationBean]}).
     */
    Object goodsPlaces(Req r) {
        String shopNo = r.p("shopNo", ""), key = r.p("goodStorageKey", "");
        JsonArray out = new JsonArray();
        for (JsonObject g : coll("goods")) {
            if (key.isEmpty() && !str(g, "code").equals(r.p("itemCode", "-"))) continue;
            JsonArray items = new JsonArray();
            for (JsonObject s : coll("skus")) {
                if (!str(s, "itemNo").equals(str(g, "itemNo"))) continue;
                JsonObject p = place(shopNo, g, str(s, "sizeNo"));
                if (key.isEmpty() || Arrays.asList(str(p, "storage").split(",")).contains(key)) items.add(p);
            }
            if (!key.isEmpty() && items.size() == 0) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"itemNo", "brandName", "colorName"}) o.add(k, g.get(k));
            o.add("itemCode", g.get("code"));
            o.add("itemName", g.get("name"));
            o.add("items", items);
            out.add(o);
        }
        if (key.isEmpty()) return out;
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : out) all.add(e.getAsJsonObject());
        JsonObject d = new JsonObject();
        d.addProperty("total", all.size());
        d.add("result", gson.toJsonTree(slice(r, all, 10)));
        return d;
    }

    /** New storage of goods sizes (goodStorageDtoListSrt); data = true. */
    Object saveStorages(Req r) {
        for (JsonElement e : JsonParser.parseString(r.p("goodStorageDtoListSrt", "[]")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject(), goods = find("goods", "itemNo", str(o, "itemNo"));
            if (goods == null) continue;
            stockOf(str(o, "shopNo"), goods, str(o, "sizeNo"), true).addProperty("storage", str(o, "storage").trim());
        }
        return true;
    }

    /**
     * RFID scan records of the bills (saveListStr; the HTTPS upload sends data, tags as parsedDetail),
     * each kept in "rfidTags" with the uploader's shop; data = true.
     */
    Object saveRfidTags(Req r) {
        for (JsonElement e : JsonParser.parseString(r.p("saveListStr", r.p("data", "[]"))).getAsJsonArray()) {
            JsonObject tag = e.getAsJsonObject();
            if (str(tag, "shopNo").isEmpty()) tag.add("shopNo", r.user.get("shopNo"));
            add("rfidTags", tag);
        }
        return true;
    }

    /** Tags (addListStr) added to the shop's white list with their goods' names and size; a tag already listed is moved. */
    Object addWhiteTags(Req r) {
        for (JsonElement e : JsonParser.parseString(r.p("addListStr", "[]")).getAsJsonArray()) {
            JsonObject tag = e.getAsJsonObject(), goods = find("goods", "itemNo", str(tag, "itemNo")), sku = find("skus", "id", str(tag, "skuId"));
            coll("rfidWhite").removeIf(o -> str(o, "rfidEpc").equals(str(tag, "rfidEpc")));
            tag.addProperty("shopNo", r.p("shopNo", ""));
            if (goods != null) for (String k : new String[] {"name:itemName", "brandName:brandName", "colorName:colorName"}) tag.add(k.split(":")[1], goods.get(k.split(":")[0]));
            if (sku != null) tag.add("sizeNo", sku.get("sizeNo"));
            tag.addProperty("billTypeName", "add");
            tag.addProperty("updateUser", r.p("userName", ""));
            tag.addProperty("updateTime", LocalDate.now().toString());
            add("rfidWhite", tag);
        }
        return null;
    }
}
