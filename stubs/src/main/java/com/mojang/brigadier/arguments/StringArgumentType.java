// Stand-in for brigadier's StringArgumentType (not the real library): one unquoted word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected string");
        }
        // Brigadier's word() stops at the first disallowed character and leaves the trailing data
        // to the dispatcher. This stub rejects the whole word.
        for (int i = 0; i < word.length(); i++) {
            if (!isAllowedInUnquotedString(word.charAt(i))) {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
        }
        return word;
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    @Override
    public String toString() {
        return "word()";
    }
}
