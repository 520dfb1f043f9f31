/*
 * Catalog of the stand-in backend (see StandInServer): a stand-in for the app's real backend data.
 * It reads catalog.json and computes the answer element of each API method from it: category
 * tree, home widgets, item lists filtered by tag set, query and price range, sorted and paged,
 * with their filter blocks, suggestions, similar items, share texts and tag sets from URLs.
 * Tags: categories match all given category tags (an item carries its category and its
 * ancestors); colour, brand, shop and sale tags match any tag of the same kind.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Catalog {

    static class Node {
        int tag;
        String title;
        Node[] entries;
        JsonArray banner;
        transient Node parent;
    }

    static class Ref {
        int tag;
        int cat;
        String key;
        String title;
        String hex;
        String color;
        float rating;
        float cpc;
        String shipping;
        String delivery;
        String[] payments;
    }

    static class Rec {
        long id;
        String title;
        int cat;
        int brand;
        int shop;
        double price;
        double old;
        int[] colors;
        String sizes;
        String material;
        int clicks;
        transient Set<Integer> tags;
        transient String text;
    }

    /** A parsed filter: category tags, tags per kind, query words and price bounds. */
    static class Filter {
        final Set<Integer> cats = new LinkedHashSet<>();
        final Map<String, Set<Integer>> kinds = new LinkedHashMap<>();
        boolean unknownTag;
        String query;
        String[] words = new String[0];
        Integer from;
        Integer to;
    }

    private static final String CAT = "cat", COLOR = "color", BRAND = "brand", SHOP = "shop", SALE = "sale",
            PRICE = "price";

    long version;
    String site;
    String currency;
    String currencyCode;
    Map<String, Integer> tabPositions;
    Node[] tree;
    Ref[] colors, brands, shops, paymentTypes, labels, sortTypes;
    JsonArray home, imprint;
    Rec[] items;

    private transient Map<Integer, Node> cats;
    private transient Map<Integer, Ref> refs;
    private transient Map<Integer, String> kindOf;
    private transient Map<Long, Rec> byId;
    private transient int saleTag;

    static Catalog load(String path) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            Catalog c = new Gson().fromJson(in, Catalog.class);
            c.index();
            return c;
        }
    }

    private void index() {
        cats = new LinkedHashMap<>();
        refs = new HashMap<>();
        kindOf = new HashMap<>();
        byId = new LinkedHashMap<>();
        indexNodes(tree, null);
        for (Ref r : colors) put(r, COLOR);
        for (Ref r : brands) put(r, BRAND);
        for (Ref r : shops) put(r, SHOP);
        for (Ref r : labels) {
            if (r.tag != 0) {
                saleTag = r.tag;
                put(r, SALE);
            }
        }
        for (Rec r : items) {
            r.tags = new HashSet<>();
            StringBuilder text = new StringBuilder(r.title).append(' ').append(refs.get(r.brand).title);
            for (Node n = cats.get(r.cat); n != null; n = n.parent) {
                r.tags.add(n.tag);
                text.append(' ').append(n.title);
            }
            r.tags.add(r.brand);
            r.tags.add(r.shop);
            for (int c : r.colors) {
                r.tags.add(c);
                text.append(' ').append(refs.get(c).title);
            }
            if (r.old > r.price) {
                r.tags.add(saleTag);
            }
            r.text = text.toString().toLowerCase(Locale.ROOT);
            byId.put(r.id, r);
        }
    }

    private void indexNodes(Node[] nodes, Node parent) {
        if (nodes == null) return;
        for (Node n : nodes) {
            n.parent = parent;
            cats.put(n.tag, n);
            kindOf.put(n.tag, CAT);
            indexNodes(n.entries, n);
        }
    }

    private void put(Ref r, String kind) {
        refs.put(r.tag, r);
        kindOf.put(r.tag, kind);
    }

    // ---- filtering ------------------------------------------------------------------------------

    Filter filter(int[] tagSet, String query, Integer from, Integer to) {
        Filter f = new Filter();
        for (int tag : tagSet) {
            String kind = kindOf.get(tag);
            if (kind == null) {
                f.unknownTag = true;
            } else if (CAT.equals(kind)) {
                f.cats.add(tag);
            } else {
                f.kinds.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(tag);
            }
        }
        if (query != null && !query.trim().isEmpty()) {
            f.query = query.trim();
            f.words = f.query.toLowerCase(Locale.ROOT).split("\\s+");
        }
        f.from = from;
        f.to = to;
        return f;
    }

    /** Whether the item passes the filter, leaving out the constraint of kind skip (may be null). */
    private boolean matches(Rec r, Filter f, String skip) {
        if (f.unknownTag) return false;
        if (!CAT.equals(skip) && !r.tags.containsAll(f.cats)) return false;
        for (Map.Entry<String, Set<Integer>> e : f.kinds.entrySet()) {
            if (!e.getKey().equals(skip) && Collections.disjoint(r.tags, e.getValue())) return false;
        }
        for (String w : f.words) {
            if (!r.text.contains(w)) return false;
        }
        if (!PRICE.equals(skip)) {
            if (f.from != null && r.price < f.from) return false;
            if (f.to != null && r.price > f.to) return false;
        }
        return true;
    }

    private List<Rec> select(Filter f, String skip) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : items) {
            if (matches(r, f, skip)) out.add(r);
        }
        return out;
    }

    /** The deepest of the filter's category tags, or null. */
    private Node deepest(Filter f) {
        Node best = null;
        for (int tag : f.cats) {
            Node n = cats.get(tag);
            if (best == null || depth(n) > depth(best)) best = n;
        }
        return best;
    }

    private static int depth(Node n) {
        int d = 0;
        for (Node p = n.parent; p != null; p = p.parent) d++;
        return d;
    }

    private static List<Node> path(Node n) {
        List<Node> path = new ArrayList<>();
        for (Node p = n; p != null; p = p.parent) path.add(0, p);
        return path;
    }

    // ---- API answers ----------------------------------------------------------------------------

    JsonObject itemsByFilter(int offset, int pageSize, int[] tagSet, String query, Integer from, Integer to,
            String sortType) {
        Filter f = filter(tagSet, query, from, to);
        List<Rec> found = select(f, null);
        String sort = sortType;
        if (sort == null || !Arrays.stream(sortTypes).anyMatch(s -> s.key.equals(sortType))) {
            sort = sortTypes[0].key;
        }
        sort(found, sort);
        Node cat = deepest(f);
        String title = f.query;
        if (title == null && cat != null) title = cat.title;
        if (title == null && !f.kinds.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Set<Integer> tags : f.kinds.values()) {
                for (int tag : tags) names.add(refs.get(tag).title);
            }
            title = String.join(", ", names);
        }
        JsonObject out = list(found, offset, pageSize, title != null ? title : "All items");
        if (f.query != null) out.addProperty("query", f.query);
        JsonArray base = new JsonArray();
        Set<Integer> done = new HashSet<>();
        if (cat != null) {
            for (Node n : path(cat)) {
                base.add(tag(n.tag, n.title));
                done.add(n.tag);
            }
        }
        for (int t : f.cats) {
            if (done.add(t)) base.add(tag(t, cats.get(t).title));
        }
        out.add("baseTagSet", base);
        JsonObject filterData = new JsonObject();
        filterData.add("filterBlocks", filterBlocks(f, cat));
        JsonArray sorts = new JsonArray();
        for (Ref s : sortTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("title", s.title);
            o.addProperty("value", s.key);
            o.addProperty("isSelected", s.key.equals(sort));
            sorts.add(o);
        }
        filterData.add("sortTypes", sorts);
        out.add("filterData", filterData);
        out.add("trackingData", trackingData(cat));
        return out;
    }

    private void sort(List<Rec> list, String sort) {
        if ("price_asc".equals(sort)) {
            list.sort(Comparator.comparingDouble(r -> r.price));
        } else if ("price_desc".equals(sort)) {
            list.sort(Comparator.comparingDouble((Rec r) -> r.price).reversed());
        } else if ("newest".equals(sort)) {
            list.sort(Comparator.comparingLong((Rec r) -> r.id).reversed());
        }
    }

    private JsonArray filterBlocks(Filter f, Node cat) {
        JsonArray blocks = new JsonArray();
        // Category block: children of the deepest category, or its siblings when it is a leaf.
        List<Rec> inCats = select(f, CAT);
        Node[] options = cat == null ? tree : cat.entries != null ? cat.entries
                : cat.parent != null ? cat.parent.entries : tree;
        JsonArray values = new JsonArray();
        for (Node n : options) {
            boolean selected = cat == n;
            if (selected || inCats.stream().anyMatch(r -> r.tags.contains(n.tag))) {
                values.add(entry(n.title, n.tag, selected, null));
            }
        }
        if (values.size() > 0) {
            JsonObject b = block("sub_style", "list", "Category", true, values);
            b.addProperty("preventDeselection", true);
            blocks.add(b);
        }
        List<Rec> priced = select(f, PRICE);
        if (!priced.isEmpty()) {
            int min = (int) Math.floor(priced.stream().mapToDouble(r -> r.price).min().getAsDouble());
            int max = (int) Math.ceil(priced.stream().mapToDouble(r -> r.price).max().getAsDouble());
            JsonObject range = new JsonObject();
            range.addProperty("from", f.from != null ? f.from : min);
            range.addProperty("to", f.to != null ? f.to : max);
            range.addProperty("minFromValue", min);
            range.addProperty("maxToValue", max);
            range.addProperty("currency", currency);
            JsonArray sale = new JsonArray();
            boolean saleSelected = f.kinds.containsKey(SALE);
            if (saleSelected || select(f, SALE).stream().anyMatch(r -> r.tags.contains(saleTag))) {
                sale.add(entry(refs.get(saleTag).title, saleTag, saleSelected, null));
            }
            JsonObject b = block(PRICE, PRICE, "Price", false, sale);
            b.add("priceRange", range);
            blocks.add(b);
        }
        facet(blocks, f, COLOR, "color", "Colour", colors);
        facet(blocks, f, BRAND, "list", "Brand", brands);
        facet(blocks, f, SHOP, "list", "Shop", shops);
        return blocks;
    }

    /** A block of the kind's tags among the items that pass all other constraints. */
    private void facet(JsonArray blocks, Filter f, String kind, String template, String title, Ref[] all) {
        List<Rec> pool = select(f, kind);
        Set<Integer> selected = f.kinds.getOrDefault(kind, Collections.emptySet());
        List<Ref> shown = new ArrayList<>();
        for (Ref r : all) {
            if (selected.contains(r.tag) || count(pool, r.tag) > 0) shown.add(r);
        }
        if (!COLOR.equals(kind)) {
            shown.sort(Comparator.comparingInt((Ref r) -> -count(pool, r.tag)).thenComparing(r -> r.title));
        }
        JsonArray values = new JsonArray();
        for (Ref r : shown) {
            values.add(entry(r.title, r.tag, selected.contains(r.tag), r.hex));
        }
        if (values.size() == 0) return;
        JsonObject b = block(kind, template, title, false, values);
        b.addProperty("supportMultiSelection", true);
        if (!COLOR.equals(kind)) {
            JsonObject decorator = new JsonObject();
            decorator.addProperty("listTitle", "Popular " + title.toLowerCase(Locale.ROOT) + "s");
            decorator.addProperty("searchTitle", "Search " + title.toLowerCase(Locale.ROOT));
            decorator.addProperty("searchPlaceholder", title + " name");
            b.add("searchDecorator", decorator);
        }
        blocks.add(b);
    }

    private static int count(List<Rec> pool, int tag) {
        int n = 0;
        for (Rec r : pool) {
            if (r.tags.contains(tag)) n++;
        }
        return n;
    }

    private static JsonObject block(String type, String template, String title, boolean style, JsonArray values) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("template", template);
        b.addProperty("title", title);
        b.addProperty("isFilterStyle", style);
        b.addProperty("expandedByDefault", true);
        b.add("values", values);
        return b;
    }

    private static JsonObject entry(String title, int tag, boolean selected, String hex) {
        JsonObject e = new JsonObject();
        e.addProperty("title", title);
        e.add("tagSet", ints(tag));
        e.addProperty("isSelected", selected);
        if (hex != null) {
            e.addProperty("colorPattern", "single");
            JsonArray values = new JsonArray();
            values.add(hex);
            e.add("colorValues", values);
        }
        return e;
    }

    private JsonObject trackingData(Node cat) {
        JsonObject t = new JsonObject();
        if (cat != null) {
            List<Node> path = path(cat);
            Node category = path.get(Math.min(1, path.size() - 1));
            t.addProperty("genderName", path.get(0).title);
            t.addProperty("categoryName", category.title);
            t.addProperty("categoryId", String.valueOf(category.tag));
            t.addProperty("styleName", cat.title);
            t.addProperty("styleId", String.valueOf(cat.tag));
        }
        return t;
    }

    JsonObject itemsByIds(int offset, int pageSize, long[] ids) {
        List<Rec> found = new ArrayList<>();
        JsonArray notFound = new JsonArray();
        for (long id : ids) {
            Rec r = byId.get(id);
            if (r != null) {
                found.add(r);
            } else {
                notFound.add(id);
            }
        }
        JsonObject out = list(found, offset, pageSize, "Favorites");
        out.add("notFoundItemIds", notFound);
        return out;
    }

    JsonObject itemById(long id) {
        return item(rec(id));
    }

    private Rec rec(long id) {
        Rec r = byId.get(id);
        if (r == null) throw new IllegalArgumentException("Unknown item id: " + id);
        return r;
    }

    /** Items of the same top category, most alike first: same category, brand, colours, price. */
    JsonObject similar(long id, int offset, int pageSize, Integer from, Integer to) {
        Rec item = rec(id);
        int top = path(cats.get(item.cat)).get(0).tag;
        List<Rec> found = new ArrayList<>();
        Map<Rec, Integer> score = new HashMap<>();
        for (Rec r : items) {
            if (r == item || !r.tags.contains(top)) continue;
            if ((from != null && r.price < from) || (to != null && r.price > to)) continue;
            int s = r.cat == item.cat ? 4 : 0;
            if (r.brand == item.brand) s++;
            for (int c : item.colors) {
                if (r.tags.contains(c)) s++;
            }
            score.put(r, s);
            found.add(r);
        }
        found.sort(Comparator.comparingInt((Rec r) -> -score.get(r))
                .thenComparingDouble(r -> Math.abs(r.price - item.price)));
        return list(found, offset, pageSize, "Similar items");
    }

    /** Items of any of the tag sets (all items for null), most clicked first. */
    JsonObject mostWanted(int offset, int pageSize, List<int[]> tagSets) {
        List<Rec> found = new ArrayList<>();
        for (Rec r : items) {
            boolean in = tagSets == null;
            for (int i = 0; !in && i < tagSets.size(); i++) {
                in = matches(r, filter(tagSets.get(i), null, null, null), null);
            }
            if (in) found.add(r);
        }
        found.sort(Comparator.comparingInt((Rec r) -> -r.clicks));
        return list(found, offset, pageSize, "Most wanted");
    }

    /** Shops by the clicks of their items, as list entries in the item shape. */
    JsonObject mostWantedShops(int offset, int pageSize) {
        List<Ref> list = new ArrayList<>(Arrays.asList(shops));
        list.sort(Comparator.comparingInt((Ref s) -> -clicks(s.tag)));
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(list.size(), offset + pageSize); i++) {
            Ref s = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", s.tag);
            o.addProperty("title", s.title);
            o.addProperty("imageUrl", img("shop-" + s.tag));
            o.addProperty("shopName", s.title);
            o.addProperty("shopTagId", s.tag);
            o.addProperty("shopRating", s.rating);
            o.addProperty("shopUrl", site + "/shop/" + slug(s.title));
            page.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", list.size());
        out.addProperty("totalShopsCount", list.size());
        out.addProperty("title", "Most wanted shops");
        out.add("pagedResult", page);
        return out;
    }

    private int clicks(int tag) {
        int n = 0;
        for (Rec r : items) {
            if (r.tags.contains(tag)) n += r.clicks;
        }
        return n;
    }

    /** Categories, brands, shops and colours whose name holds the query. */
    JsonObject suggestions(String query, int offset, int pageSize) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Node n : cats.values()) {
                if (n.title.toLowerCase(Locale.ROOT).contains(q)) {
                    List<String> parents = new ArrayList<>();
                    for (Node p : path(n).subList(0, depth(n))) parents.add(p.title);
                    found.add(suggestion(n.title, parents.isEmpty() ? "Category" : String.join(" > ", parents), n.tag));
                }
            }
            addSuggestions(found, q, brands, "Brand");
            addSuggestions(found, q, shops, "Shop");
            addSuggestions(found, q, colors, "Colour");
        }
        return suggestionList(found, offset, pageSize, query);
    }

    private void addSuggestions(List<JsonObject> found, String q, Ref[] refs, String type) {
        for (Ref r : refs) {
            if (r.title.toLowerCase(Locale.ROOT).contains(q)) found.add(suggestion(r.title, type, r.tag));
        }
    }

    /** Values of one filter block type whose name holds the query, among the current items. */
    JsonObject filterSuggestions(String type, int pageSize, int[] tagSet, String query, Integer from, Integer to) {
        String kind = "brand".equals(type) ? BRAND : "shop".equals(type) ? SHOP : "color".equals(type) ? COLOR : null;
        List<JsonObject> found = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (kind != null) {
            List<Rec> pool = select(filter(tagSet, null, from, to), kind);
            Ref[] all = BRAND.equals(kind) ? brands : SHOP.equals(kind) ? shops : colors;
            List<Ref> hits = new ArrayList<>();
            for (Ref r : all) {
                if (r.title.toLowerCase(Locale.ROOT).contains(q) && count(pool, r.tag) > 0) hits.add(r);
            }
            hits.sort(Comparator.comparingInt((Ref r) -> -count(pool, r.tag)));
            for (Ref r : hits) found.add(suggestion(r.title, type, r.tag));
        }
        return suggestionList(found, 0, pageSize, query);
    }

    private static JsonObject suggestion(String title, String type, int tag) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("type", type);
        s.add("tagSet", ints(tag));
        return s;
    }

    private static JsonObject suggestionList(List<JsonObject> found, int offset, int pageSize, String query) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(found.size(), offset + pageSize); i++) {
            page.add(found.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", found.size());
        if (query != null) out.addProperty("query", query);
        out.add("pagedResult", page);
        return out;
    }

    JsonObject structure() {
        JsonObject out = new JsonObject();
        JsonObject tabs = new JsonObject();
        tabs.addProperty("male", tabPositions.get("male"));
        tabs.addProperty("female", tabPositions.get("female"));
        out.add("tabPositions", tabs);
        out.add("tree", categories(tree));
        out.addProperty("version", version);
        return out;
    }

    private JsonArray categories(Node[] nodes) {
        JsonArray out = new JsonArray();
        for (Node n : nodes) {
            JsonObject c = new JsonObject();
            c.addProperty("title", n.title);
            c.addProperty("pageTitle", n.parent == null ? n.title : path(n).get(0).title + " - " + n.title);
            c.addProperty("index", clicks(n.tag));
            c.add("tagSet", ints(n.tag));
            c.addProperty("preferEntries", n.parent == null && n.entries != null);
            c.addProperty("imageUrl", img("cat-" + n.tag));
            c.addProperty("imageDetailUrl", img("cat-" + n.tag + "-detail"));
            if (n.entries != null) c.add("entries", categories(n.entries));
            if (n.banner != null) {
                JsonArray banners = n.banner.deepCopy();
                for (int i = 0; i < banners.size(); i++) {
                    banners.get(i).getAsJsonObject().addProperty("imageUrl", img("banner-" + n.tag + "-" + i));
                }
                c.add("banner", banners);
            }
            out.add(c);
        }
        return out;
    }

    JsonObject homeContent() {
        JsonArray widgets = new JsonArray();
        for (int i = 0; i < home.size(); i++) {
            JsonObject spec = home.get(i).getAsJsonObject();
            String type = spec.get("type").getAsString();
            int count = spec.has("count") ? spec.get("count").getAsInt() : 0;
            JsonObject data = new JsonObject();
            if ("banner_list".equals(type)) {
                JsonArray banners = spec.getAsJsonArray("banners").deepCopy();
                for (int b = 0; b < banners.size(); b++) {
                    banners.get(b).getAsJsonObject().addProperty("imageUrl", img("home-" + i + "-" + b));
                }
                data.add("bannerList", banners);
            } else if ("item_list".equals(type)) {
                data.add("itemList", mostWanted(0, count, null).getAsJsonArray("pagedResult"));
            } else if ("brand_list".equals(type)) {
                List<Ref> list = new ArrayList<>(Arrays.asList(brands));
                list.sort(Comparator.comparingInt((Ref b) -> -clicks(b.tag)));
                JsonArray out = new JsonArray();
                for (Ref b : list.subList(0, Math.min(count, list.size()))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", b.title);
                    o.addProperty("imageUrl", img("brand-" + b.tag));
                    o.add("tagSet", ints(b.tag));
                    out.add(o);
                }
                data.add("brandList", out);
            }
            JsonObject w = new JsonObject();
            w.addProperty("type", type);
            w.add("homeWidgetData", data);
            widgets.add(w);
        }
        JsonObject out = new JsonObject();
        out.add("homeWidgets", widgets);
        return out;
    }

    JsonObject imprint() {
        JsonObject out = new JsonObject();
        out.add("result", imprint.deepCopy());
        return out;
    }

    JsonObject shareContent(long[] ids, boolean skipPromoLinks) {
        List<Rec> found = new ArrayList<>();
        for (long id : ids) {
            found.add(rec(id));
        }
        if (found.isEmpty()) throw new IllegalArgumentException("No items to share");
        String url = found.size() == 1 ? site + "/item/" + found.get(0).id : site + "/items/" + join(ids);
        StringBuilder text = new StringBuilder();
        StringBuilder html = new StringBuilder();
        for (Rec r : found) {
            String line = r.title + " by " + refs.get(r.brand).title + " for " + money(r.price);
            text.append(line).append(": ").append(site).append("/item/").append(r.id).append('\n');
            html.append("<p><a href=\"").append(site).append("/item/").append(r.id).append("\">")
                    .append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</a></p>");
        }
        if (!skipPromoLinks) {
            text.append("Find more at ").append(site);
            html.append("<p>Find more at <a href=\"").append(site).append("\">").append(site).append("</a></p>");
        }
        JsonObject out = new JsonObject();
        out.addProperty("subject", found.size() == 1 ? "Look what I found: " + found.get(0).title
                : "Look what I found: " + found.size() + " items");
        out.addProperty("text", text.toString().trim());
        out.addProperty("url", url);
        out.addProperty("html", html.toString());
        return out;
    }

    private static String join(long[] ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    /** Path segments name categories level by level (e.g. /women/clothing/dresses), then brands,
     * shops or colours (e.g. /men/shoes/kestrel); other segments are passed over. */
    JsonObject tagSetFromUrl(String url) {
        String path = url == null ? "" : url;
        try {
            URI uri = new URI(url);
            if (uri.getRawPath() != null) path = uri.getRawPath();
        } catch (Exception e) {
            // not a URI: read it as a path
        }
        Node[] level = tree;
        Node cat = null;
        List<Integer> other = new ArrayList<>();
        for (String seg : path.split("/")) {
            String s;
            try {
                s = URLDecoder.decode(seg, "UTF-8").toLowerCase(Locale.ROOT);
            } catch (Exception e) {
                s = seg.toLowerCase(Locale.ROOT);
            }
            if (s.isEmpty()) continue;
            Node next = null;
            for (Node n : level == null ? new Node[0] : level) {
                if (slug(n.title).equals(s)) next = n;
            }
            if (next != null) {
                cat = next;
                level = next.entries;
                continue;
            }
            for (Ref[] refList : new Ref[][] {brands, shops, colors}) {
                for (Ref r : refList) {
                    if (slug(r.title).equals(s)) other.add(r.tag);
                }
            }
        }
        JsonArray result = new JsonArray();
        if (cat != null) result.add(cat.tag);
        for (int t : other) result.add(t);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out;
    }

    // ---- item shape -----------------------------------------------------------------------------

    private JsonObject list(List<Rec> found, int offset, int pageSize, String title) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(found.size(), offset + pageSize); i++) {
            page.add(item(found.get(i)));
        }
        Set<Integer> shopTags = new HashSet<>();
        for (Rec r : found) shopTags.add(r.shop);
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", found.size());
        out.addProperty("totalShopsCount", shopTags.size());
        out.addProperty("title", title);
        out.addProperty("directClickout", false);
        out.add("pagedResult", page);
        return out;
    }

    private JsonObject item(Rec r) {
        Ref shop = refs.get(r.shop);
        Ref brand = refs.get(r.brand);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("title", r.title);
        o.addProperty("imageUrl", img("item-" + r.id + "-1-thumb"));
        o.addProperty("imageDetailUrl", img("item-" + r.id + "-1-detail"));
        o.addProperty("price", money(r.price));
        if (r.old > r.price) o.addProperty("priceOld", money(r.old));
        if (r.price >= 100) o.addProperty("installmentPayment", "3 x " + money(Math.ceil(r.price / 3 * 100) / 100));
        o.addProperty("cpcAsFloat", shop.cpc);
        o.addProperty("cpcCurrency", currencyCode);
        JsonArray labelList = new JsonArray();
        for (Ref l : labels) {
            boolean applies = l.tag != 0 ? r.tags.contains(l.tag) : r.tags.contains(l.cat);
            if (applies) {
                JsonObject label = new JsonObject();
                label.addProperty("key", l.key);
                label.addProperty("title", l.tag != 0 ? "-" + Math.round((1 - r.price / r.old) * 100) + "%" : l.title);
                label.addProperty("color", l.color);
                labelList.add(label);
            }
        }
        o.add("labels", labelList);
        o.addProperty("shopName", shop.title);
        o.addProperty("shopUrl", site + "/shop/" + slug(shop.title) + "/item/" + r.id);
        o.addProperty("shopUrlNonMobile", false);
        o.addProperty("shopRating", shop.rating);
        o.addProperty("shopTagId", shop.tag);
        o.addProperty("brandName", brand.title);
        o.addProperty("brandTagId", brand.tag);
        o.addProperty("availableSizes", r.sizes);
        o.addProperty("shippingCosts", shop.shipping);
        o.addProperty("deliveryTime", shop.delivery);
        o.addProperty("materials", r.material);
        JsonArray payments = new JsonArray();
        for (String key : shop.payments) {
            for (Ref p : paymentTypes) {
                if (p.key.equals(key)) {
                    JsonObject pay = new JsonObject();
                    pay.addProperty("title", p.title);
                    pay.addProperty("imageUrl", img("pay-" + p.key));
                    payments.add(pay);
                }
            }
        }
        o.add("paymentTypes", payments);
        o.addProperty("description", r.title + " by " + brand.title + ", made of " + r.material.toLowerCase(Locale.ROOT)
                + ". Sizes: " + r.sizes + ".");
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject im = new JsonObject();
            im.addProperty("thumbnail", img("item-" + r.id + "-" + i + "-thumb"));
            im.addProperty("detail", img("item-" + r.id + "-" + i + "-detail"));
            im.addProperty("original", img("item-" + r.id + "-" + i + "-original"));
            images.add(im);
        }
        o.add("images", images);
        return o;
    }

    private static JsonObject tag(int id, String title) {
        JsonObject t = new JsonObject();
        t.addProperty("tagId", id);
        t.addProperty("title", title);
        return t;
    }

    private static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    private String money(double value) {
        return String.format(Locale.ROOT, "%.2f %s", value, currency);
    }

    private String img(String name) {
        return site + "/img/" + name + ".png";
    }

    static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    // ---- images and pages -----------------------------------------------------------------------

    /** The colour of a named image: an item's colours in turn, else one from the name; null when the
     * name is an unknown item. */
    Integer imageColor(String name) {
        String[] parts = name.split("-");
        if (parts[0].equals("item")) {
            Rec r;
            try {
                r = byId.get(Long.parseLong(parts[1]));
            } catch (RuntimeException e) {
                r = null;
            }
            if (r == null) return null;
            int n = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 1;
            return Integer.parseInt(refs.get(r.colors[(n - 1) % r.colors.length]).hex, 16);
        }
        return java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f) & 0xffffff;
    }

    /** Title and price of an item page (…/item/<id>), or null. */
    String itemPage(String path) {
        String[] parts = path.split("/");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals("item") && parts[i + 1].matches("\\d{1,18}")) {
                Rec r = byId.get(Long.parseLong(parts[i + 1]));
                if (r != null) return r.title + " - " + money(r.price) + " at " + refs.get(r.shop).title;
            }
        }
        return null;
    }

    JsonElement deviceData(long deviceId, JsonObject stats) {
        JsonObject out = new JsonObject();
        out.addProperty("deviceId", deviceId);
        if (stats != null) {
            for (String key : new String[] {"deviceType", "userGender", "appVersion"}) {
                if (stats.has(key)) out.add(key, stats.get(key));
            }
        }
        return out;
    }
}
