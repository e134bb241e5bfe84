// Stand-in for Minecraft's MutableComponent (not the real game): a literal or translatable text, its style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    @Nullable
    private static volatile Map<String, String> translations;

    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings;
    private Style style;

    private MutableComponent(@Nullable String text, @Nullable String key, Object[] args, List<Component> siblings, Style style) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], new ArrayList<>(), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args, new ArrayList<>(), Style.EMPTY);
    }

    // The language table used by translatable texts (key -> pattern); unknown keys show the key itself.
    public static void setTranslations(Map<String, String> table) {
        translations = Map.copyOf(new HashMap<>(table));
    }

    // Every assets/<namespace>/lang/en_us.json in the class path folders, read once on the first translation.
    private static Map<String, String> translations() {
        if (translations == null) {
            Map<String, String> table = new HashMap<>();
            try {
                for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    if (!"file".equals(url.getProtocol())) continue;
                    try (var namespaces = Files.list(Path.of(url.toURI()))) {
                        for (Path file : namespaces.map(n -> n.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                                table.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            setTranslations(table);
        }
        return translations;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        this.style = op.apply(style);
        return this;
    }

    /**
     * Only colours and italic take effect here, through Style.applyFormat; Minecraft's withStyle
     * also applies bold, underline and the other formats.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(text, key, args, new ArrayList<>(siblings), style);
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentsString());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    private String contentsString() {
        if (key == null) {
            return text;
        }
        return format(translations().getOrDefault(key, key));
    }

    // %s and %n$s take the arguments in turn or by index, %% is a percent sign; any other form shows the pattern as is.
    private String format(String pattern) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = FORMAT_PATTERN.matcher(pattern);
        int implicitIndex = 0;
        int last = 0;
        while (matcher.find(last)) {
            String between = pattern.substring(last, matcher.start());
            if (between.indexOf('%') != -1) {
                return pattern;
            }
            sb.append(between);
            String type = matcher.group(2);
            String whole = pattern.substring(matcher.start(), matcher.end());
            if ("%".equals(type) && "%%".equals(whole)) {
                sb.append('%');
            } else if ("s".equals(type)) {
                String index = matcher.group(1);
                int argIndex = index != null ? Integer.parseInt(index) - 1 : implicitIndex++;
                if (argIndex < 0 || argIndex >= args.length) {
                    return pattern;
                }
                Object arg = args[argIndex];
                sb.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                return pattern;
            }
            last = matcher.end();
            if (last >= pattern.length()) {
                break;
            }
        }
        String rest = pattern.substring(Math.min(last, pattern.length()));
        if (rest.indexOf('%') != -1) {
            return pattern;
        }
        return sb.append(rest).toString();
    }

    @Override
    public String toString() {
        String contents = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return contents + "[style=" + style + ", siblings=" + siblings + "]";
    }
}
