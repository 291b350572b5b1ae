// Stand-in replacement for the app's servers (which can't be had here), for local runs and tests only.
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The data files under stubs/data, read once at start: rows (sports, users, addresses), record
 * templates, topic routes, page files and HTTP answer templates. Only user rows change later
 * (balance, PIN), in memory.
 */
final class StubData {
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

    final Properties settings = new Properties();
    final Properties templates = new Properties();
    final List<Map<String, String>> rows = new ArrayList<>();
    private final List<String[]> topicRoutes = new ArrayList<>();
    private final List<String[]> pathRoutes = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();

    StubData(Path dir) throws IOException {
        load(settings, dir.resolve("server.properties"));
        load(templates, dir.resolve("templates.properties"));
        for (String name : List.of("sports.txt", "users.txt", "addresses.txt")) {
            for (String line : lines(dir.resolve(name))) {
                String[] parts = line.split("\\|");
                Map<String, String> row = new LinkedHashMap<>();
                row.put("kind", parts[0].trim());
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
                rows.add(row);
            }
        }
        for (String line : lines(dir.resolve("routes.txt"))) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 3) (p[0].equals("path") ? pathRoutes : topicRoutes).add(new String[] {p[1], p[2]});
        }
        for (String sub : List.of("pages", "http")) {
            Path root = dir.resolve(sub);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    // Leading "//" lines are the files' own comments and are not served.
                    String text = Files.readString(f).replaceFirst("\\A(?:[ \\t]*//[^\\n]*\\n)+", "");
                    files.put(sub + "/" + root.relativize(f).toString().replace('\\', '/'), text);
                }
            }
        }
    }

    private static void load(Properties p, Path file) throws IOException {
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { p.load(r); }
    }

    /** Lines of a text file without blank lines and "//" comments. */
    private static List<String> lines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String l : Files.readAllLines(file)) if (!l.isBlank() && !l.trim().startsWith("//")) out.add(l);
        return out;
    }

    String setting(String key, String def) { return settings.getProperty(key, def); }

    List<Map<String, String>> rows(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (kind.equals(r.get("kind"))) out.add(r);
        return out;
    }

    /** A user row by user name or e-mail, ignoring case. */
    Map<String, String> user(String nameOrEmail) {
        if (nameOrEmail == null || nameOrEmail.isEmpty()) return null;
        for (Map<String, String> u : rows("user")) {
            if (nameOrEmail.equalsIgnoreCase(u.get("name")) || nameOrEmail.equalsIgnoreCase(u.get("email"))) return u;
        }
        return null;
    }

    /** Replaces ${name} with vars' value (empty when unknown). */
    static String expand(String text, Map<String, String> vars) {
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(vars.getOrDefault(m.group(1), "")));
        return m.appendTail(sb).toString();
    }

    /** The HTTP answer template for a path ("http/<path>.json|.html|.txt"), or null. */
    String[] httpFile(String path) {
        String p = path.toLowerCase().replaceAll("^/+|/+$", "");
        if (p.isEmpty()) p = "index";
        if (p.contains("..")) return null;
        for (String ext : List.of(".json", ".html", ".txt")) {
            String text = files.get("http/" + p + ext);
            if (text != null) return new String[] {ext, text};
        }
        return null;
    }

    /** Renders an HTTP answer template: .txt files as stem text, others with variables only. */
    String renderHttp(String[] file, Map<String, String> vars) {
        return file[0].equals(".txt") ? renderRecords(file[1], vars) : expand(file[1], vars);
    }

    /** The default topic of a page path (routes.txt "path" lines), or null. */
    String pathTopic(String path) {
        for (String[] r : pathRoutes) if (match(r[0].toLowerCase(), path.toLowerCase()) != null) return r[1];
        return null;
    }

    /** The stem text for a topic from its page file, or null when no route names the topic. */
    String renderTopic(String topic, Map<String, String> vars) {
        for (String[] r : topicRoutes) {
            String middle = match(r[0], topic);
            if (middle == null) continue;
            String page = files.get("pages/" + r[1]);
            if (page == null) return null;
            Map<String, String> v = new HashMap<>(vars);
            v.put("topic", topic);
            v.put("match", middle);
            return renderRecords(page, v);
        }
        return null;
    }

    /** Matches a pattern with at most one '*'; returns what the '*' stood for, or null. */
    private static String match(String pattern, String s) {
        int star = pattern.indexOf('*');
        if (star < 0) return pattern.equals(s) ? "" : null;
        String pre = pattern.substring(0, star), post = pattern.substring(star + 1);
        if (s.length() < pre.length() + post.length() || !s.startsWith(pre) || !s.endsWith(post)) return null;
        return s.substring(pre.length(), s.length() - post.length());
    }

    /**
     * Renders a page of stem text: lines are joined without separators, "//" lines are comments,
     * "@break" separates messages (0x08), "@each kind [filters] [as=template]" renders the matching
     * rows and "@tree kind [filters] [as=template]" renders them with all their descendants (a row
     * is the child of another when it has a field named after the other's kind holding its id).
     * Filters: field=value (equal), field~value (contains, ignoring case), *~value (any field).
     */
    String renderRecords(String page, Map<String, String> vars) {
        StringBuilder sb = new StringBuilder();
        for (String raw : page.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("//")) continue;
            if (line.equals("@break")) { sb.append('\b'); continue; }
            if (!line.startsWith("@each ") && !line.startsWith("@tree ")) { sb.append(expand(line, vars)); continue; }
            String[] words = line.split("\\s+");
            String template = words[1];
            List<String[]> filters = new ArrayList<>();
            for (int i = 2; i < words.length; i++) {
                String w = expand(words[i], vars);
                if (w.startsWith("as=")) { template = w.substring(3); continue; }
                int at = w.indexOf('=') > 0 ? w.indexOf('=') : w.indexOf('~');
                if (at > 0) filters.add(new String[] {w.substring(0, at), w.substring(at, at + 1), w.substring(at + 1)});
            }
            for (Map<String, String> row : rows(words[1])) {
                if (matches(row, filters)) render(row, template, words[0].equals("@tree"), vars, sb);
            }
        }
        return sb.toString();
    }

    private static boolean matches(Map<String, String> row, List<String[]> filters) {
        for (String[] f : filters) {
            boolean ok = false;
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (!f[0].equals("*") && !f[0].equals(e.getKey())) continue;
                ok |= f[1].equals("=") ? e.getValue().equals(f[2]) : e.getValue().toLowerCase().contains(f[2].toLowerCase());
            }
            if (!ok) return false;
        }
        return true;
    }

    private void render(Map<String, String> row, String template, boolean tree, Map<String, String> vars, StringBuilder sb) {
        Map<String, String> v = new HashMap<>(vars);
        v.putAll(row);
        sb.append(expand(templates.getProperty(template, ""), v));
        if (!tree) return;
        for (Map<String, String> child : rows) {
            if (row.get("id") != null && row.get("id").equals(child.get(row.get("kind")))) {
                render(child, child.get("kind"), true, vars, sb);
            }
        }
    }
}
