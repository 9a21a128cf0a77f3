// Stand-in for AWS SNS (not served here): the query-protocol actions the AWS SDK sends to /sns (CreatePlatformEndpoint,
// Get/SetEndpointAttributes, CreateTopic, Subscribe, Unsubscribe, Publish) with the XML answers it parses; publishing
// records a delivery per device endpoint instead of pushing to a device.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.Http.Req;
import standin.server.Http.Res;

final class SnsHandler implements Http.Handler {

    private static final String NS = "http://sns.amazonaws.com/doc/2010-03-31/";

    static final class Endpoint {
        final String arn;
        final String applicationArn;
        final Map<String, String> attributes = new LinkedHashMap<>();

        Endpoint(String arn, String applicationArn) {
            this.arn = arn;
            this.applicationArn = applicationArn;
        }

        /** member_id of the CustomUserData attribute the app sets, or null. */
        String memberId() {
            String data = attributes.get("CustomUserData");
            if (data == null) {
                return null;
            }
            try {
                String id = Json.str(Json.asObj(Json.parse(data)), "member_id");
                return id == null || id.isEmpty() ? null : id;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        boolean enabled() {
            return !"false".equalsIgnoreCase(attributes.get("Enabled"));
        }
    }

    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Topic ARN to subscription ARNs. */
    final Map<String, Set<String>> topics = new LinkedHashMap<>();
    /** Subscription ARN to {topic, protocol, endpoint}. */
    final Map<String, String[]> subscriptions = new LinkedHashMap<>();
    /** Every message handed to a device endpoint, oldest first. */
    final List<Map<String, Object>> deliveries = new ArrayList<>();

    @Override
    public Res handle(Req req) {
        String action = req.param("Action", "");
        switch (action) {
            case "CreatePlatformEndpoint": {
                String app = req.param("PlatformApplicationArn");
                String token = req.param("Token");
                if (app == null || app.isEmpty() || token == null || token.isEmpty()) {
                    return error(400, "InvalidParameter", "PlatformApplicationArn and Token are required");
                }
                Endpoint endpoint = null;
                for (Endpoint e : endpoints.values()) {
                    if (e.applicationArn.equals(app) && token.equals(e.attributes.get("Token"))) {
                        endpoint = e;
                    }
                }
                if (endpoint == null) {
                    String arn = app.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                    endpoint = new Endpoint(arn, app);
                    endpoint.attributes.put("Token", token);
                    endpoint.attributes.put("Enabled", "true");
                    endpoints.put(arn, endpoint);
                }
                if (req.param("CustomUserData") != null) {
                    endpoint.attributes.put("CustomUserData", req.param("CustomUserData"));
                }
                // An existing endpoint with the same application and token takes any new
                // attributes and keeps its ARN here, while real SNS returns the existing ARN only
                // when the attributes match and otherwise fails with InvalidParameter.
                endpoint.attributes.putAll(attributes(req));
                return result(action, "<EndpointArn>" + Http.xmlEscape(endpoint.arn) + "</EndpointArn>");
            }
            case "SetEndpointAttributes": {
                Endpoint endpoint = endpoints.get(req.param("EndpointArn", ""));
                if (endpoint == null) {
                    return error(404, "NotFound", "Endpoint does not exist");
                }
                endpoint.attributes.putAll(attributes(req));
                return result(action, null);
            }
            case "GetEndpointAttributes": {
                Endpoint endpoint = endpoints.get(req.param("EndpointArn", ""));
                if (endpoint == null) {
                    return error(404, "NotFound", "Endpoint does not exist");
                }
                StringBuilder sb = new StringBuilder("<Attributes>");
                for (Map.Entry<String, String> e : endpoint.attributes.entrySet()) {
                    sb.append("<entry><key>").append(Http.xmlEscape(e.getKey())).append("</key><value>")
                            .append(Http.xmlEscape(e.getValue())).append("</value></entry>");
                }
                return result(action, sb.append("</Attributes>").toString());
            }
            case "CreateTopic": {
                String name = req.param("Name", "");
                if (name.isEmpty()) {
                    return error(400, "InvalidParameter", "Name is required");
                }
                String arn = topicArn(name);
                topics.computeIfAbsent(arn, t -> new LinkedHashSet<>());
                return result(action, "<TopicArn>" + Http.xmlEscape(arn) + "</TopicArn>");
            }
            case "Subscribe": {
                String topic = req.param("TopicArn", "");
                String endpoint = req.param("Endpoint", "");
                if (topic.isEmpty() || endpoint.isEmpty()) {
                    return error(400, "InvalidParameter", "TopicArn and Endpoint are required");
                }
                // A missing Protocol defaults to "application" in this stub, whereas real SNS
                // requires Protocol and rejects a Subscribe without it.
                return result(action, "<SubscriptionArn>" + Http.xmlEscape(subscribe(topic, req.param("Protocol", "application"), endpoint))
                        + "</SubscriptionArn>");
            }
            case "Unsubscribe": {
                if (!unsubscribe(req.param("SubscriptionArn", ""))) {
                    return error(404, "NotFound", "Subscription does not exist");
                }
                return result(action, null);
            }
            case "Publish": {
                String message = req.param("Message");
                if (message == null) {
                    return error(400, "InvalidParameter", "Message is required");
                }
                String target = req.param("TargetArn");
                String topic = req.param("TopicArn");
                if (target != null && !target.isEmpty()) {
                    Endpoint endpoint = endpoints.get(target);
                    if (endpoint == null) {
                        return error(404, "NotFound", "Endpoint does not exist");
                    }
                    if (!endpoint.enabled()) {
                        return error(400, "EndpointDisabled", "Endpoint is disabled");
                    }
                    deliver(endpoint, message, "direct");
                } else if (topic != null && !topic.isEmpty()) {
                    // A topic that was never created is accepted here and reaches no endpoint,
                    // while real SNS answers Publish to an unknown topic with a NotFound error.
                    publishToTopic(topic, message);
                } else {
                    return error(400, "InvalidParameter", "TopicArn or TargetArn is required");
                }
                return result(action, "<MessageId>" + UUID.randomUUID() + "</MessageId>");
            }
            default:
                return error(400, "InvalidAction", "Unsupported action " + action);
        }
    }

    // ---- used by the other stand-in handlers

    String topicArn(String name) {
        // The region is always us-east-1 in this stub, whatever address the request came to,
        // whereas real SNS builds topic ARNs from the region of the endpoint called.
        return "arn:aws:sns:us-east-1:" + StandInServer.AWS_ACCOUNT + ":" + name;
    }

    String subscribe(String topic, String protocol, String endpointArn) {
        Set<String> subs = topics.computeIfAbsent(topic, t -> new LinkedHashSet<>());
        for (String sub : subs) {
            if (subscriptions.get(sub)[2].equals(endpointArn)) {
                return sub;
            }
        }
        String arn = topic + ":" + UUID.randomUUID();
        subs.add(arn);
        subscriptions.put(arn, new String[]{topic, protocol, endpointArn});
        return arn;
    }

    boolean unsubscribe(String subscriptionArn) {
        String[] sub = subscriptions.remove(subscriptionArn);
        if (sub == null) {
            return false;
        }
        Set<String> subs = topics.get(sub[0]);
        if (subs != null) {
            subs.remove(subscriptionArn);
        }
        return true;
    }

    /** Drops every subscription of an endpoint; returns how many. */
    int unsubscribeEndpoint(String endpointArn) {
        List<String> gone = new ArrayList<>();
        for (Map.Entry<String, String[]> e : subscriptions.entrySet()) {
            if (e.getValue()[2].equals(endpointArn)) {
                gone.add(e.getKey());
            }
        }
        for (String arn : gone) {
            unsubscribe(arn);
        }
        return gone.size();
    }

    int publishToTopic(String topic, String message) {
        int count = 0;
        for (String sub : topics.getOrDefault(topic, new LinkedHashSet<>())) {
            Endpoint endpoint = endpoints.get(subscriptions.get(sub)[2]);
            if (endpoint != null && endpoint.enabled()) {
                deliver(endpoint, message, topic);
                count++;
            }
        }
        return count;
    }

    /** Hands a push to every enabled endpoint registered for the member; returns how many. */
    int deliverToMember(String memberId, String message) {
        int count = 0;
        for (Endpoint endpoint : endpoints.values()) {
            if (memberId.equals(endpoint.memberId()) && endpoint.enabled()) {
                deliver(endpoint, message, "member");
                count++;
            }
        }
        return count;
    }

    List<Map<String, Object>> deliveriesFor(String memberId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : deliveries) {
            if (memberId == null || memberId.equals(d.get("member_id"))) {
                list.add(d);
            }
        }
        return list;
    }

    private void deliver(Endpoint endpoint, String message, String via) {
        deliveries.add(Json.obj("endpoint_arn", endpoint.arn, "member_id", endpoint.memberId(), "token", endpoint.attributes.get("Token"),
                "via", via, "message", message, "at", Http.iso(System.currentTimeMillis())));
    }

    private static Map<String, String> attributes(Req req) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 1; ; i++) {
            String key = req.param("Attributes.entry." + i + ".key");
            if (key == null) {
                return map;
            }
            map.put(key, req.param("Attributes.entry." + i + ".value", ""));
        }
    }

    private static Res result(String action, String inner) {
        return Http.xml(200, "<" + action + "Response xmlns=\"" + NS + "\">" + (inner == null ? "" : "<" + action + "Result>" + inner
                + "</" + action + "Result>") + "<ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static Res error(int status, String code, String message) {
        return Http.xml(status, "<ErrorResponse xmlns=\"" + NS + "\"><Error><Type>Sender</Type><Code>" + code + "</Code><Message>"
                + Http.xmlEscape(message) + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }
}
