// Stand-in for the defect tracker the UI scans file their findings in (DefectUtils; the hosts named
// in code are event/Host.BASE_HOST and the URLs of the scans): a small HTTP server on 127.0.0.1
// answering its REST calls at /api/rest?apiCode=... (appKey required). It keeps what it is given:
// the modules and their members (set up on the tracker's side through addModule/addMember),
// the defects created, updated and searched, the attachments uploaded and the calls received.
// Point the app at it with the setting -Dwoodpecker.defect.host=<getUrl()>.
package defecttracker;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class DefectTrackerServer extends NanoHTTPD {
    private final List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, String>> defects = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, List<Long>> attachments = new HashMap<String, List<Long>>();
    private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
    private int nextDefectId = 1;

    private DefectTrackerServer() {
        super("127.0.0.1", 0);
    }

    /** Starts a tracker on a free port of this machine. */
    public static DefectTrackerServer open() {
        DefectTrackerServer server = new DefectTrackerServer();
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("tracker stand-in cannot listen", e);
        }
        return server;
    }

    /** The value for the setting woodpecker.defect.host. */
    public String getUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/api/rest";
    }

    /** Tracker side: a product module (platform "Android" or "iOS", artifactId = bundle name). */
    public synchronized void addModule(int id, String platform, String artifactId) {
        Map<String, Object> module = new LinkedHashMap<String, Object>();
        module.put("id", id);
        module.put("platform", platform);
        module.put("artifactId", artifactId);
        modules.add(module);
    }

    /** Tracker side: a member of a module in a role (e.g. 29 developer, 30 tester, 40 owner). */
    public synchronized void addMember(int moduleId, int roleId, int workNo) {
        Map<String, Object> member = new LinkedHashMap<String, Object>();
        member.put("moduleId", moduleId);
        member.put("roleId", roleId);
        member.put("workNo", workNo);
        members.add(member);
    }

    /** Tracker side: a defect filed earlier (fields as defect.create takes them); its id. */
    public synchronized String addDefect(Map<String, String> fields) {
        String id = String.valueOf(nextDefectId++);
        Map<String, String> defect = new LinkedHashMap<String, String>(fields);
        defect.put("defectId", id);
        defects.put(id, defect);
        return id;
    }

    /** The defects the tracker keeps, in filing order (copies). */
    public synchronized List<Map<String, String>> getDefects() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : defects.values()) {
            copy.add(new LinkedHashMap<String, String>(d));
        }
        return copy;
    }

    /** The defect kept under this title (a copy), or null. */
    public synchronized Map<String, String> findDefect(String title) {
        for (Map<String, String> d : defects.values()) {
            if (title.equals(d.get("title"))) {
                return new LinkedHashMap<String, String>(d);
            }
        }
        return null;
    }

    /** Waits up to five seconds for a defect under this title (the app files in the background). */
    public Map<String, String> awaitDefect(String title) throws InterruptedException {
        for (int i = 0; i < 100 && findDefect(title) == null; i++) {
            Thread.sleep(50);
        }
        return findDefect(title);
    }

    /** The sizes in bytes of the files attached to a defect. */
    public synchronized List<Long> getAttachments(String defectId) {
        List<Long> list = attachments.get(defectId);
        return list == null ? new ArrayList<Long>() : new ArrayList<Long>(list);
    }

    /** The calls received, in order: their parameters (apiCode included). */
    public synchronized List<Map<String, String>> getCalls() {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : calls) {
            copy.add(new LinkedHashMap<String, String>(c));
        }
        return copy;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<String, String>();
        try {
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(files);
            }
        } catch (Exception e) {
            return answer(Response.Status.BAD_REQUEST, error("unreadable request: " + e));
        }
        Map<String, String> params = session.getParms();
        if (!"/api/rest".equals(session.getUri())) {
            return answer(Response.Status.NOT_FOUND, error("no such path " + session.getUri()));
        }
        if (isEmpty(params.get("appKey"))) {
            return answer(Response.Status.FORBIDDEN, error("appKey missing"));
        }
        String api = params.get("apiCode");
        synchronized (this) {
            calls.add(new LinkedHashMap<String, String>(params));
            if ("defect.search".equals(api)) {
                List<Object> found = new ArrayList<Object>();
                for (Map<String, String> d : defects.values()) {
                    if (d.get("title") != null && d.get("title").equals(params.get("title"))) {
                        found.add(d);
                    }
                }
                return answer(Response.Status.OK, resultList(found));
            } else if ("product.searchmodule".equals(api)) {
                List<Object> found = new ArrayList<Object>();
                for (Map<String, Object> m : modules) {
                    if (!isEmpty(params.get("artifactId")) && String.valueOf(m.get("artifactId")).contains(params.get("artifactId"))) {
                        found.add(m);
                    }
                }
                return answer(Response.Status.OK, resultList(found));
            } else if ("searchMemberList".equals(api)) {
                List<Object> found = new ArrayList<Object>();
                for (Map<String, Object> m : members) {
                    if (String.valueOf(m.get("moduleId")).equals(params.get("moduleId"))) {
                        found.add(m);
                    }
                }
                return answer(Response.Status.OK, resultList(found));
            } else if ("defect.create".equals(api)) {
                if (isEmpty(params.get("title"))) {
                    return answer(Response.Status.BAD_REQUEST, error("title missing"));
                }
                Map<String, String> fields = new LinkedHashMap<String, String>(params);
                fields.remove("apiCode");
                fields.remove("appKey");
                String id = addDefect(fields);
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("defect", defects.get(id));
                return answer(Response.Status.OK, reply);
            } else if ("defect.updateStatus".equals(api) || "defect.updateAssignerOrTester".equals(api)) {
                Map<String, String> defect = defects.get(params.get("defectId"));
                if (defect == null) {
                    return answer(Response.Status.NOT_FOUND, error("no defect " + params.get("defectId")));
                }
                for (String key : new String[]{"statusId", "assignerWorkNo", "testerWorkNo"}) {
                    if (params.containsKey(key)) {
                        defect.put(key, params.get(key));
                    }
                }
                Map<String, Object> reply = new HashMap<String, Object>();
                reply.put("defect", defect);
                return answer(Response.Status.OK, reply);
            } else if ("attachment.upload".equals(api)) {
                String id = params.get("defectId");
                if (!defects.containsKey(id) || files.get("file") == null) {
                    return answer(Response.Status.BAD_REQUEST, error("defectId and file needed"));
                }
                List<Long> list = attachments.get(id);
                if (list == null) {
                    list = new ArrayList<Long>();
                    attachments.put(id, list);
                }
                list.add(new File(files.get("file")).length());
                return answer(Response.Status.OK, new HashMap<String, Object>());
            }
        }
        return answer(Response.Status.BAD_REQUEST, error("unknown apiCode " + api));
    }

    private static Map<String, Object> resultList(List<Object> list) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("resultList", list);
        Map<String, Object> resultMes = new HashMap<String, Object>();
        resultMes.put("result", result);
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("resultMes", resultMes);
        return reply;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("error", message);
        return reply;
    }

    private static Response answer(Response.Status status, Map<String, Object> body) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", JSON.toJSONString(body));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
