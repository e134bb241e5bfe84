// Stand-in for brigadier's Suggestions (not the real library): the completions offered for a command.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
