// Stand-in for the template server: answers template requests from its data file (tcs/templates.txt on the class path).
package tcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norlezo.SceneBundle;
import norlezo.SceneData;
import norlezo.SceneItem;
import norlezo.PhoneStyleInfo;
import norlezo.SceneListResponse;
import norlezo.SceneRecord;
import norlezo.SceneSettings;

/**
 * A request (SceneData) holds one SceneSettings per sender number: label = number, version = the version that the phone
 * holds. The answer (SceneListResponse) holds, for each number known to the data, a SceneBundle (phoneNum = number,
 * styleInfoList = PhoneStyleInfo rows of template id, style id and version) of the templates newer than that
 * version, those SMS templates (SceneItem) and their styles (SceneRecord); nothing for numbers that are up to date.
 */
public final class TemplateServer {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BAD_REQUEST = 1;

    private static TemplateServer instance;

    private final Map<Integer, SceneRecord> styles = new LinkedHashMap<Integer, SceneRecord>();
    private final Map<Integer, SceneItem> templates = new LinkedHashMap<Integer, SceneItem>();
    private final Map<String, List<PhoneStyleInfo>> numbers = new LinkedHashMap<String, List<PhoneStyleInfo>>();

    public static synchronized TemplateServer getInstance() {
        if (instance == null) {
            InputStream in = TemplateServer.class.getResourceAsStream("templates.txt");
            if (in == null) {
                throw new IllegalStateException("tcs/templates.txt is not on the class path");
            }
            try {
                instance = new TemplateServer(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read tcs/templates.txt", e);
            }
        }
        return instance;
    }

    TemplateServer(Reader data) throws IOException {
        load(new BufferedReader(data));
    }

    public byte[] handle(byte[] request) {
        SceneListResponse response = new SceneListResponse();
        SceneData query;
        try {
            query = (SceneData) StructCodec.decode(request, new SceneData(), true);
        } catch (RuntimeException e) {
            response.result = RESULT_BAD_REQUEST;
            return StructCodec.encode(response);
        }
        response.result = RESULT_OK;
        response.phoneTemplates = new ArrayList<SceneBundle>();
        response.smsTemplates = new ArrayList<SceneItem>();
        response.styles = new ArrayList<SceneRecord>();
        Set<Integer> templateIds = new LinkedHashSet<Integer>();
        Set<Integer> styleIds = new LinkedHashSet<Integer>();
        if (query.items != null) {
            for (SceneSettings settings : query.items) {
                List<PhoneStyleInfo> rows = numbers.get(settings.label);
                if (rows == null) {
                    continue;
                }
                SceneBundle bundle = new SceneBundle();
                bundle.phoneNum = settings.label;
                bundle.styleInfoList = new ArrayList<PhoneStyleInfo>();
                for (PhoneStyleInfo row : rows) {
                    if (row.version > settings.version) {
                        bundle.styleInfoList.add(row);
                        templateIds.add(row.templateId);
                        if (row.styleId != 0) {
                            styleIds.add(row.styleId);
                        }
                    }
                }
                if (!bundle.styleInfoList.isEmpty()) {
                    response.phoneTemplates.add(bundle);
                }
            }
        }
        for (int id : templateIds) {
            SceneItem template = templates.get(id);
            response.smsTemplates.add(template);
            styleIds.add(template.defaultStyleId);
        }
        for (int id : styleIds) {
            response.styles.add(styles.get(id));
        }
        return StructCodec.encode(response);
    }

    // Blocks "[style <id>]", "[template <id>]", "[number <sender>]", each followed by "key = value" lines.
    private void load(BufferedReader reader) throws IOException {
        String kind = null;
        Object current = null;
        String line;
        int lineNo = 0;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] head = line.substring(1, line.length() - 1).trim().split("\\s+");
                if (head.length != 2) {
                    throw error(lineNo, "bad block header");
                }
                kind = head[0];
                if ("style".equals(kind)) {
                    SceneRecord style = new SceneRecord();
                    style.id = parseInt(head[1], lineNo);
                    styles.put(style.id, style);
                    current = style;
                } else if ("template".equals(kind)) {
                    SceneItem template = new SceneItem();
                    template.id = parseInt(head[1], lineNo);
                    templates.put(template.id, template);
                    current = template;
                } else if ("number".equals(kind)) {
                    List<PhoneStyleInfo> rows = new ArrayList<PhoneStyleInfo>();
                    numbers.put(head[1], rows);
                    current = rows;
                } else {
                    throw error(lineNo, "unknown block " + kind);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq <= 0) {
                throw error(lineNo, "expected key = value inside a block");
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (current instanceof SceneRecord) {
                setStyleField((SceneRecord) current, key, value, lineNo);
            } else if (current instanceof SceneItem) {
                setTemplateField((SceneItem) current, key, value, lineNo);
            } else {
                if (!"template".equals(key)) {
                    throw error(lineNo, "unknown key " + key);
                }
                String[] parts = value.split("\\s+");
                if (parts.length != 3) {
                    throw error(lineNo, "expected: template = <template id> <style id> <version>");
                }
                PhoneStyleInfo row = new PhoneStyleInfo();
                row.templateId = parseInt(parts[0], lineNo);
                row.styleId = parseInt(parts[1], lineNo);
                row.version = parseInt(parts[2], lineNo);
                @SuppressWarnings("unchecked")
                List<PhoneStyleInfo> rows = (List<PhoneStyleInfo>) current;
                rows.add(row);
            }
        }
        check();
    }

    private void setStyleField(SceneRecord style, String key, String value, int lineNo) {
        if ("type".equals(key)) {
            style.type = parseInt(value, lineNo);
        } else if ("start".equals(key)) {
            style.startTime = parseInt(value, lineNo);
        } else if ("end".equals(key)) {
            style.endTime = parseInt(value, lineNo);
        } else if ("content".equals(key)) {
            style.payload = value;
        } else {
            throw error(lineNo, "unknown style key " + key);
        }
    }

    private void setTemplateField(SceneItem template, String key, String value, int lineNo) {
        if ("type".equals(key)) {
            template.type = parseInt(value, lineNo);
        } else if ("status".equals(key)) {
            template.status = parseInt(value, lineNo);
        } else if ("style".equals(key)) {
            template.defaultStyleId = parseInt(value, lineNo);
        } else if ("prior".equals(key)) {
            template.flags = parseInt(value, lineNo);
        } else if ("category".equals(key)) {
            template.categoryId = parseInt(value, lineNo);
        } else if ("content".equals(key)) {
            template.template = value;
        } else if ("info".equals(key)) {
            template.info = value;
        } else {
            throw error(lineNo, "unknown template key " + key);
        }
    }

    private void check() {
        for (SceneItem template : templates.values()) {
            if (!styles.containsKey(template.defaultStyleId)) {
                throw new IllegalStateException("template " + template.id + ": no style " + template.defaultStyleId);
            }
        }
        for (Map.Entry<String, List<PhoneStyleInfo>> entry : numbers.entrySet()) {
            for (PhoneStyleInfo row : entry.getValue()) {
                if (!templates.containsKey(row.templateId) || (row.styleId != 0 && !styles.containsKey(row.styleId))) {
                    throw new IllegalStateException("number " + entry.getKey() + ": unknown template or style");
                }
            }
        }
    }

    private static int parseInt(String value, int lineNo) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw error(lineNo, "not a number: " + value);
        }
    }

    private static IllegalStateException error(int lineNo, String message) {
        return new IllegalStateException("templates.txt line " + lineNo + ": " + message);
    }
}
