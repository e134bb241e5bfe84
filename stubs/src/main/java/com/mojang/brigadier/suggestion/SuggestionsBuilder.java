// Stand-in for brigadier's SuggestionsBuilder (not the real library): collects the completions for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        if (text.equals(remaining) || result.contains(text)) {
            return this;
        }
        result.add(text);
        return this;
    }

    /**
     * Brigadier sorts suggestions case-insensitively when building them; this stub keeps the order
     * they were suggested in.
     */
    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
