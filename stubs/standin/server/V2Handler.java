// Stand-in for the app's V2 server (not served here): login with session keys, system groups and their members,
// products, carts, purchases and audio credits, behind the Basic credentials the messaging server hands out.
package standin.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Directory.Member;
import standin.server.Http.Req;
import standin.server.Http.Res;

/** Replies are {"d":{...}}; responseCode.value 0 means success and 1 an error. */
final class V2Handler implements Http.Handler {

    /** sku, name, price, stock, description. */
    static final Object[][] PRODUCTS = {
            {"AUD-100", "Audio Training Series", 19.99, 50, "Twelve audio lessons on building a team."},
            {"BK-200", "Starter Book", 9.50, 120, "The handbook every new member receives."},
            {"VID-300", "Video Masterclass", 29.00, 0, "A recorded masterclass with the founders."},
    };

    private final Directory dir;
    private final Map<String, Integer> stock = new LinkedHashMap<>();
    private final Map<String, Object[]> carts = new LinkedHashMap<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    private int nextCart = 1;

    V2Handler(StandInServer server) {
        this.dir = server.dir;
        for (Object[] p : PRODUCTS) {
            stock.put((String) p[0], (Integer) p[3]);
        }
    }

    @Override
    public Res handle(Req req) {
        if (!authorized(req)) {
            return Http.json(401, Json.obj("Message", "Authorization has been denied for this request."));
        }
        String method = req.path.replaceAll("/+$", "");
        Map<String, Object> body = Json.asObj(req.json());
        switch (method) {
            case "Login": {
                String user = Json.str(body, "userName");
                Directory.Account account = dir.authenticate(user, Json.str(body, "password"));
                if (account == null) {
                    return d(error("Invalid username or password"));
                }
                List<Object> users = new ArrayList<>();
                for (String id : account.memberIds) {
                    Member m = dir.member(id);
                    users.add(Json.obj("userId", id, "sessionKey", dir.issueSession(id), "firstName", m.firstName, "lastName", m.lastName));
                }
                return d(success(users));
            }
            case "GetAllGroups": {
                Member m = dir.member(req.param("member_id", req.param("ltdUserId")));
                if (m == null) {
                    return d(error("Unknown member"));
                }
                List<Object> groups = new ArrayList<>();
                for (Object[] g : Directory.SYSTEM_GROUPS) {
                    groups.add(Json.obj("groupName", g[1], "groupSize", String.valueOf(dir.systemGroupMembers(m.id, (String) g[1]).size()),
                            "groupType", "System"));
                }
                for (Directory.CustomGroup g : dir.customGroupsOf(m.id)) {
                    groups.add(Json.obj("groupName", g.name, "groupSize", String.valueOf(dir.customGroupMembers(g).size()), "groupType", "Custom"));
                }
                return d(success(groups));
            }
            case "GetUserGroupMembersPaged": {
                Member m = dir.member(req.param("member_id", req.param("ltdUserId")));
                List<Member> all = m == null ? null : dir.systemGroupMembers(m.id, req.param("groupName", ""));
                if (all == null) {
                    return d(error("Unknown member or group"));
                }
                List<Object> list = new ArrayList<>();
                for (Member x : CmlmHandler.page(all, req.intParam("pageNumber", 1), req.intParam("pageSize", 100))) {
                    list.add(Json.obj("member_id", x.id, "user_id", x.id, "first_name", x.firstName, "last_name", x.lastName));
                }
                Map<String, Object> result = success(list);
                result.put("totalCount", all.size());
                return d(result);
            }
            default:
                break;
        }
        String sessionKey = req.param("sessionKey", Json.str(body, "sessionKey"));
        String me = dir.sessionMember(sessionKey);
        if (me == null) {
            return d(error("Your session has expired, please log in again"));
        }
        switch (method) {
            case "GetAllProducts": {
                List<Object> list = new ArrayList<>();
                for (Object[] p : PRODUCTS) {
                    list.add(Json.obj("productName", p[1], "sku", p[0]));
                }
                return d(success(list));
            }
            case "GetProductDetails": {
                Object[] p = product(req.param("sku"));
                if (p == null) {
                    return d(error("Unknown product " + req.param("sku")));
                }
                return d(success(Json.arr(Json.obj("productName", p[1], "sku", p[0], "productPrice", String.valueOf(p[2]),
                        "availability", String.valueOf(stock.get(p[0])), "description", p[4],
                        "imageURL", req.origin() + "/web/products/" + p[0] + ".png",
                        "productLists", Json.arr(Json.obj("productListName", "Catalogue")),
                        "attributes", Json.arr(Json.obj("attributeName", "SKU", "attributeValue", p[0]))))));
            }
            case "GetAvailableAudioCredits":
                return Http.json(Json.obj("d", dir.member(me).audioCredits));
            case "RequestProductPurchase": {
                List<Object> items = Json.asArr(body == null ? null : body.get("productsToPurchase"));
                if (items == null || items.isEmpty()) {
                    return d(error("No products to purchase"));
                }
                Map<String, Object> item = Json.asObj(items.get(0));
                Object[] p = product(Json.str(item, "sku"));
                int quantity = MessagingHandler.parseInt(Json.str(item, "quantity"));
                if (p == null || quantity <= 0) {
                    return d(error("Invalid product or quantity"));
                }
                if (quantity > stock.get(p[0])) {
                    return d(error("Only " + stock.get(p[0]) + " left in stock"));
                }
                double subtotal = cents((Double) p[2] * quantity);
                double tax = cents(subtotal * 0.08);
                String cartId = "CART-" + nextCart++;
                carts.put(cartId, new Object[]{me, p[0], quantity});
                return d(success(Json.arr(Json.obj("cartId", cartId, "subtotal", subtotal, "tax", tax, "shippingFee", 4.99,
                        "processingFee", 1.0, "total", cents(subtotal + tax + 4.99 + 1.0)))));
            }
            case "ConfirmProductPurchase": {
                Object[] cart = carts.get(Json.str(body, "cartId"));
                if (cart == null || !cart[0].equals(me)) {
                    return d(error("Unknown cart"));
                }
                int left = stock.get(cart[1]) - (Integer) cart[2];
                if (left < 0) {
                    return d(error("The product is out of stock"));
                }
                stock.put((String) cart[1], left);
                carts.remove(Json.str(body, "cartId"));
                String orderId = "ORD-" + (orders.size() + 1);
                orders.add(Json.obj("orderId", orderId, "member_id", me, "sku", cart[1], "quantity", cart[2]));
                return d(success(Json.arr(Json.obj("orderId", orderId, "messages", "Order " + orderId + " confirmed"))));
            }
            case "RedeemAudioCredit": {
                Member m = dir.member(me);
                if (m.audioCredits <= 0) {
                    return d(error("No audio credits left"));
                }
                m.audioCredits--;
                return d(success(Json.arr(Json.obj("sku", Json.str(body, "sku"), "creditsLeft", m.audioCredits))));
            }
            default:
                return Http.json(404, Json.obj("Message", "No method " + method));
        }
    }

    /** Basic auth must carry credentials the messaging server's v2_login handed out. */
    private boolean authorized(Req req) {
        String header = req.header("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
            return dir.v2Credentials.contains(decoded);
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static Object[] product(String sku) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(sku)) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> success(List<Object> values) {
        return Json.obj("responseCode", Json.obj("value", 0, "name", "Success"), "returnValueCount", values.size(),
                "returnValue", values, "messages", Json.arr());
    }

    private static Map<String, Object> error(String message) {
        return Json.obj("responseCode", Json.obj("value", 1, "name", "Error"), "returnValueCount", 0,
                "returnValue", Json.arr(Json.obj("messages", message)), "messages", Json.arr(message));
    }

    private static Res d(Map<String, Object> value) {
        return Http.json(Json.obj("d", value));
    }
}
